// Stand-in for MPAndroidChart (not to be had here): the easing names animations are asked for.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
