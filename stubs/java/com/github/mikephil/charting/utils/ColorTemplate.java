// Stand-in for MPAndroidChart (not to be had here): a few colour palettes for data sets.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * The five palettes hold five colours each, but their RGB values are not the ones
     * MPAndroidChart uses.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(200, 230, 160), Color.rgb(250, 240, 150), Color.rgb(250, 200, 140),
            Color.rgb(150, 210, 250), Color.rgb(250, 150, 160)};
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 60, 100), Color.rgb(250, 150, 20), Color.rgb(250, 210, 20),
            Color.rgb(100, 180, 90), Color.rgb(40, 150, 200)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(190, 40, 50), Color.rgb(250, 120, 40), Color.rgb(240, 200, 0),
            Color.rgb(50, 160, 90), Color.rgb(70, 90, 200)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(210, 250, 250), Color.rgb(150, 220, 220), Color.rgb(110, 180, 190),
            Color.rgb(70, 130, 150), Color.rgb(40, 90, 110)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(120, 90, 150), Color.rgb(170, 130, 160), Color.rgb(190, 170, 140),
            Color.rgb(140, 190, 160), Color.rgb(120, 150, 190)};

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
