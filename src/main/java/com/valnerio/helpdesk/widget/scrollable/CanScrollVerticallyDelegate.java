package com.valnerio.helpdesk.widget.scrollable;

/**
 * Tells ScrollableLayout whether its scrolling content can scroll further, as
 * View.canScrollVertically: a negative direction asks about scrolling up, towards the top.
 */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
