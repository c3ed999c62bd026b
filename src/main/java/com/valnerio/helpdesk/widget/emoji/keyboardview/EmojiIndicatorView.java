/*
 * Builds a horizontal row of round dots, one per page, and recolours two of them when the page
 * changes. initIndicator must run before playByStartPointToNext has any dots to act on.
 */
package com.valnerio.helpdesk.widget.emoji.keyboardview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 表情分页指示器：每页一个圆点，当前页的圆点为深色
 */
public class EmojiIndicatorView extends LinearLayout {

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows count dots with the first one selected.
     */
    public void initIndicator(int count) {
        // Clears earlier dots, so calling this again replaces the row rather than appending to it.
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // Each dot gets its own drawable, so recolouring one leaves the others unchanged.
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            dot.setBackground(bg);
            LayoutParams lp = new LayoutParams(size, size);
            // Half a dot on each side gives a full dot's gap, 6dp, between neighbours.
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
            setSelected(dot, i == 0);
        }
    }

    /**
     * Moves the selection from the dot of page start to the dot of page next.
     */
    public void playByStartPointToNext(int start, int next) {
        // Out-of-range pages, such as -1, are ignored.
        if (start >= 0 && start < getChildCount()) {
            setSelected(getChildAt(start), false);
        }
        if (next >= 0 && next < getChildCount()) {
            setSelected(getChildAt(next), true);
        }
    }

    /**
     * Works only on dots made by initIndicator, whose background is a GradientDrawable.
     */
    private void setSelected(View dot, boolean selected) {
        ((GradientDrawable) dot.getBackground()).setColor(Color.parseColor(selected ? "#888888" : "#D8D8D8"));
    }
}
