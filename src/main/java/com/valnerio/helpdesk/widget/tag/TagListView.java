/*
 * Keeps mTags and the child TextViews in the same order, one view per tag, so removeTag can use a
 * tag's list index as its view index. Each tag view's click listener reads mDeleteMode at click
 * time to pick which listener to call. setDeleteMode rebuilds every view, so the text gains or
 * loses the close mark. onMeasure and onLayout run the same wrapping rules, so the measured height
 * and the placed lines agree.
 */
package com.valnerio.helpdesk.widget.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnerio.helpdesk.entity.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签流式布局：标签从左到右排列、自动换行。删除模式下标签带“×”，点击回调 OnTagCloseListener；
 * 否则点击回调 OnTagClickListener。
 */
public class TagListView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(View tagView, Tag tag);
    }

    public interface OnTagCloseListener {
        void onTagClickClose(View tagView, Tag tag);
    }

    private final List<Tag> mTags = new ArrayList<Tag>();
    private boolean mDeleteMode;
    private OnTagClickListener mOnTagClickListener;
    private OnTagCloseListener mOnTagCloseListener;
    /**
     * Set to 8dp and used as the gap between tags and between lines, as the padding and as the
     * corner radius.
     */
    private final int mSpacing;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setmOnTagCloseListener(OnTagCloseListener listener) {
        mOnTagCloseListener = listener;
    }

    public void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
        // Copied first, because clearTag empties mTags before the tags are added back.
        List<Tag> tags = new ArrayList<Tag>(mTags);
        clearTag();
        addTags(tags);
    }

    /**
     * The live list of shown tags.
     */
    public List<Tag> getTags() {
        // Changing this list directly does not add or remove any views.
        return mTags;
    }

    public void addTags(List<Tag> tags) {
        for (Tag tag : tags) {
            addTag(tag);
        }
    }

    public void addTag(final Tag tag) {
        mTags.add(tag);
        TextView tv = new TextView(getContext());
        tv.setText(mDeleteMode ? tag.name + "  ×" : tag.name);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setPadding(mSpacing, mSpacing / 2, mSpacing, mSpacing / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(mSpacing);
        // A 1px border, not scaled by density.
        bg.setStroke(1, Color.parseColor("#CCCCCC"));
        bg.setColor(Color.WHITE);
        tv.setBackground(bg);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteMode) {
                    if (mOnTagCloseListener != null) {
                        mOnTagCloseListener.onTagClickClose(v, tag);
                    }
                } else if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(v, tag);
                }
            }
        });
        addView(tv);
    }

    public void removeTag(Tag tag) {
        // indexOf uses equals and removes only the first match; the view at the same index is the
        // one made for that tag.
        int index = mTags.indexOf(tag);
        if (index >= 0) {
            mTags.remove(index);
            removeViewAt(index);
        }
    }

    public void clearTag() {
        mTags.clear();
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST caps any single tag at one line's width.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Wraps only after the first tag of a line, so an oversized tag still gets a line to
            // itself; x already includes the gap after the previous tag. With 300px lines, 16px
            // gaps and 120px tags, the third tag finds x = 272 and wraps.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last line's height, which the loop never folds into y.
        int height = Math.max(y + lineHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        // The width is always the spec size, whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Must repeat the onMeasure rules exactly, or lines would be placed differently from how
        // the height was computed.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
