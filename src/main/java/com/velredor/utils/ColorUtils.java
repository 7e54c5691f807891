/*
 * Builds ARGB colours by turning int colours into two-digit hex channel strings and parsing the
 * rebuilt "#AARRGGBB" text with Color.parseColor. changeAlpha keeps the RGB channels and replaces
 * alpha; changeColor blends every channel, alpha included, linearly between two colours.
 */
package com.velredor.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    public static int changeAlpha(int color, float fraction) {
        // For example, fraction 0.5 gives (int) 127.5 = 127, written as 7f.
        int alpha = (int) (255.0f * fraction);

        int[] _color = getColorTones(color);
        String _colors = getColorTonesString(_color);
        if (TextUtils.isEmpty(_colors))
            return color;

        String s = "#" + convertHexString(alpha) + _colors;
        return Color.parseColor(s);
    }

    public static int changeColor(int color1, int color2, float fraction) {
        // At or above 1 the target colour is returned exactly, and below 0.01 the start colour,
        // with no parsing.
        if (fraction >= 1.0f)
            return color2;
        if (fraction < 0.01f)
            return color1;

        try {
            int[] tones1 = getAlphaColorTones(color1);
            int[] tones2 = getAlphaColorTones(color2);

            int[] tone = new int[4];
            String s = "#";
            for (int i = 0; i < tone.length; i++) {
                // Example: channels 0x00 and 0xff at fraction 0.5 give (int) (0 + 255 * 0.5) =
                // 127.
                tone[i] = (int) (tones1[i] + (tones2[i] - tones1[i]) * fraction);
                s += convertHexString(tone[i]);
            }

            return Color.parseColor(s);
        } catch (Exception e) {
            return color1;
        }
    }

    private static String getColorTonesString(int[] tones) {
        String s = "";
        for (int i = 0; i < tones.length; i++) {
            s += convertHexString(tones[i]);
        }
        return s;
    }

    private static String convertHexString(int value) {
        // Pads to two digits, e.g. 10 becomes "0a", so each channel takes exactly two characters
        // for values 0 to 255.
        String s = (value == 0) ? "00" : Integer.toHexString(value);
        s = (s.length() == 1) ? ("0" + s) : s;
        return s;
    }

    private static int[] getColorTones(int color) {
        String str = Integer.toHexString(color);
        // toHexString drops leading zeros, so an alpha of 0x01 to 0x0f yields seven digits and is
        // padded back to eight; six digits or fewer (alpha 0) fall through to all-zero channels.
        if (str.length() == 7) {
            str = "0" + str;
        }
        if (str.length() > 6) {
            return new int[] {
                    Integer.parseInt(str.substring(2, 4), 16),
                    Integer.parseInt(str.substring(4, 6), 16),
                    Integer.parseInt(str.substring(6, str.length()), 16)
            };
        }
        return new int[] { 0, 0, 0 };
    }

    private static int[] getAlphaColorTones(int color) {
        String str = Integer.toHexString(color);
        if (str.length() == 7) {
            str = "0" + str;
        }
        if (str.length() > 6) {
            return new int[] {
                    Integer.parseInt(str.substring(0, 2), 16),
                    Integer.parseInt(str.substring(2, 4), 16),
                    Integer.parseInt(str.substring(4, 6), 16),
                    Integer.parseInt(str.substring(6, str.length()), 16)
            };
        }
        return new int[] { 0, 0, 0, 0 };
    }
}
