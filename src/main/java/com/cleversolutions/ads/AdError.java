/*
 * An ad error pairs a code with an optional message; when no message is given, getMessage derives
 * the text from the code. The shared constants cover the common load results.
 */
package com.cleversolutions.ads;

/**
 * The error of an ad load or show: a code and a message. A code given without a message gets the
 * message of its code.
 */
public class AdError {
    public static final AdError NOT_READY = new AdError(1);
    public static final AdError NO_CONNECTION = new AdError(2);
    public static final AdError NO_FILL = new AdError(3);
    public static final AdError EXPIRED = new AdError(4);
    public static final AdError REACHED_CAP = new AdError(6);

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public AdError(int code) {
        this(code, null);
    }

    public AdError(String message) {
        this(0, message);
    }

    public int getCode() {
        return code;
    }

    /**
     * A given message always wins. Otherwise the code picks the text: new AdError(13) gives "No
     * activity to show the ad" although no constant uses 13, and new AdError(7) gives "Internal
     * error 7".
     */
    public String getMessage() {
        if (message != null) return message;
        switch (code) {
            case 1: return "Ad are not ready";
            case 2: return "No internet connection detected";
            case 3: return "No Fill";
            case 4: return "Ad expired";
            case 6: return "Reached cap for user";
            case 13: return "No activity to show the ad";
            default: return "Internal error " + code;
        }
    }

    @Override
    public String toString() {
        // Printing an error shows its message, derived as above.
        return getMessage();
    }
}
