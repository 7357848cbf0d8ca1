package com.cynonia.util;

public class Validator {

    public static boolean isBlankOrNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True when value lies between min and max, both included.
     */
    public static boolean isInRange(int value, int min, int max) {
        return value >= min && value <= max;
    }
}
