/*
 * Builds an opaque RGB color from three independently drawn light channels, using a new Random on
 * each call.
 */
package com.quaralix.mobilemoko.util;

import android.graphics.Color;

import java.util.Random;

/**
 * Each channel value falls between 100 and 255 inclusive.
 */
public class ColorUtil{
    public static int randomColor() {
        Random random = new Random();
        // nextInt(156) returns 0 to 155, so adding 100 shifts it up.
        int red = random.nextInt(156) + 100;
        int green = random.nextInt(156) + 100;
        int blue = random.nextInt(156) + 100;
        return Color.rgb(red, green, blue);
    }
}
