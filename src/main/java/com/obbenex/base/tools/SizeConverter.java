package com.obbenex.base.tools;

import java.util.Locale;

/**
 * Turns a byte count into a readable size such as "512B", "1.5KB" or "10MB", trailing zeros
 * trimmed.
 */
public enum SizeConverter {
    BTrim, ArbitraryTrim;

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public String convert(float size) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size = size / 1024;
            unit++;
        }
        String text = String.format(Locale.US, "%.2f", size);
        text = text.replaceAll("\\.?0+$", "");
        return text + UNITS[unit];
    }
}
