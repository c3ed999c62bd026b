package com.valnerio.helpdesk.constants;

/**
 * Values of the "mine" (personal settings) screens.
 */
public class MineValue {
    /** Picture and video quality: LOW 普通, MEDIUM 高清, HIGH 超清. */
    public enum QualityParameter {
        LOW, MEDIUM, HIGH
    }
}
