/*
 * Holds the size of a banner request as five immutable values.
 */
package com.cleversolutions.ads;

/**
 * The size of a banner request: its kind (0 banner, 1 large, 2 medium rectangle, 3 thin), its
 * width and height in dp, and whether it is adaptive or inline.
 */
public final class AdSize {
    private final int kind;
    private final int width;
    private final int height;
    private final boolean adaptive;
    private final boolean inline;

    /**
     * The values are stored as given, with no checks; AdRequest.isCompatible compares only the
     * kind.
     */
    public AdSize(int kind, int width, int height, boolean adaptive, boolean inline) {
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.adaptive = adaptive;
        this.inline = inline;
    }

    public int getKind() {
        return kind;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public boolean isInline() {
        return inline;
    }
}
