/* Stand-in for the LevelPlay SDK (its served release lacks members this project calls): only those members. */
package com.unity3d.mediation;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50, "BANNER", false, null);
    public static final LevelPlayAdSize LARGE = new LevelPlayAdSize(320, 90, "LARGE", false, null);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize(300, 250, "MEDIUM_RECTANGLE", false, null);

    private final int width;
    private final int height;
    private final String description;
    private final boolean isAdaptive;
    private final LevelPlayAdSize fallbackSize;

    public LevelPlayAdSize(int width, int height, String description, boolean isAdaptive,
                           LevelPlayAdSize fallbackSize) {
        this.width = width;
        this.height = height;
        this.description = description;
        this.isAdaptive = isAdaptive;
        this.fallbackSize = fallbackSize;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public String getDescription() { return description; }

    public boolean isAdaptive() { return isAdaptive; }

    public LevelPlayAdSize getFallbackSize() { return fallbackSize; }
}
