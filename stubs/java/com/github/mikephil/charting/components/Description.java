// Stand-in for MPAndroidChart (not to be had here): a chart's description (drawn nowhere here).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
