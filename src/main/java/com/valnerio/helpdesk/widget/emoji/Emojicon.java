/*
 * Holds one emoji as a String, filled only through fromCodePoint.
 */
package com.valnerio.helpdesk.widget.emoji;

import java.io.Serializable;

/**
 * 一个表情：其 Unicode 字符串
 */
public class Emojicon implements Serializable {

    private String emoji;

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emojicon = new Emojicon();
        // Code points above 0xFFFF become a two-char surrogate pair.
        emojicon.emoji = new String(Character.toChars(codePoint));
        return emojicon;
    }

    public String getEmoji() {
        return emoji;
    }
}
