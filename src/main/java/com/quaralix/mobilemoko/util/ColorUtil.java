package com.quaralix.mobilemoko.util;

import android.graphics.Color;

import java.util.Random;

/**
 * Each channel value falls between 100 and 499 inclusive.
 */
public class ColorUtil{
    public static int randomColor() {
        Random random = new Random();
        int red = random.nextInt(400) + 100;
        int green = random.nextInt(400) + 100;
        int blue = random.nextInt(400) + 100;
        return Color.rgb(red, green, blue);
    }
}
