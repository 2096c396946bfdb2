package com.share.shareapp.music.enums;

/**
 * Play order; the value is what PlayModeStore saves and the mode icon's drawable level.
 */
public enum PlayMode {
    LOOP(0),
    SHUFFLE(1),
    SINGLE(2);

    private final int value;

    PlayMode(int value) {
        this.value = value;
    }

    /**
     * An unknown value gives LOOP.
     */
    public static PlayMode fromValue(int value) {
        for (PlayMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return LOOP;
    }

    public int getValue() {
        return value;
    }
}
