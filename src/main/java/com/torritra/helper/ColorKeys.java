package com.torritra.helper;

/**
 * The preference keys under which the event's colours are stored, by colour number. A number
 * with no stored colour of its own gives null, and the caller's default colour applies.
 */
public class ColorKeys {

    private static final String[] KEYS = {
            Utility.THEME_COLOR,
            Utility.PRIMARY_COLOR,
            Utility.KEY_SECONDARY_COLOR,
            Utility.STATUS_BAR_COLOR
    };

    public static String getKey(int colorNumber) {
        if (colorNumber < 0 || colorNumber >= KEYS.length) {
            return null;
        }
        return KEYS[colorNumber];
    }
}
