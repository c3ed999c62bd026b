/*
 * 底部操作菜单全部在代码中搭建，不使用布局文件：白色面板内是一个可选标题和可滚动的菜单项区域，面板下方另有一个独立的取消按钮。builder() 必须最先调用，因为
 * setTitle、setCancelable、setCanceledOnTouchOutside 和 show 都要用到它创建的视图和 Dialog。addSheetItem
 * 只把菜单项存进列表，show() 才根据列表生成各行视图，所以在两次显示之间添加的菜单项下次打开时都会出现。
 */
package com.valnerio.helpdesk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的操作菜单：可选标题、若干菜单项和取消按钮。
 * Usage: new ActionSheetDialog(context).builder(), then setters and addSheetItem, then show().
 */
public class ActionSheetDialog {

    /**
     * which starts at 1 for the first item, not 0.
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        /**
         * Each constant holds its colour as "#RRGGBB" text; show() turns it into a colour with
         * Color.parseColor.
         */
        Black("#333333"), Blue("#037BFF"), Gray("#666666"), Orange("#FF8800"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener itemClickListener;

        public SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    private Context mContext;
    private Dialog mDialog;
    private TextView mTvTitle;
    private LinearLayout mLlContent;
    /**
     * Items wait here until show() turns them into rows, so the list also stays the same across
     * repeated shows.
     */
    private List<SheetItem> mSheetItems = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        // No top padding, and 8 dp on the other sides, keeps the sheet off the screen's side and
        // bottom edges.
        root.setPadding(dp(8), 0, dp(8), dp(8));

        LinearLayout sheet = new LinearLayout(mContext);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        mTvTitle = newRow("", Color.parseColor("#8F8F8F"), 13);
        // The title row stays hidden until setTitle; show() also reads its visibility to decide
        // whether the first item gets a divider above it.
        mTvTitle.setVisibility(View.GONE);
        sheet.addView(mTvTitle);
        // Items sit in a ScrollView so a long list scrolls instead of pushing the cancel button
        // off screen.
        ScrollView scroll = new ScrollView(mContext);
        mLlContent = new LinearLayout(mContext);
        mLlContent.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mLlContent);
        sheet.addView(scroll);
        root.addView(sheet);

        TextView cancel = newRow("取消", Color.parseColor("#333333"), 17);
        cancel.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        root.addView(cancel, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item listener is called.
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(root);
        // The window is pinned to the bottom and stretched to full width, so the sheet's height
        // comes from its content.
        mDialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        mTvTitle.setText(title);
        // Any text, even an empty one, makes the title row visible.
        mTvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        return addSheetItem(new SheetItem(name, color, listener));
    }

    public ActionSheetDialog addSheetItem(SheetItem item) {
        mSheetItems.add(item);
        return this;
    }

    public int getSheetItems() {
        return mSheetItems.size();
    }

    /**
     * Items are laid out on each show, so the sheet lists every item added so far; which is the
     * item's position, from 1.
     */
    public void show() {
        // Rows from an earlier show are cleared first; otherwise each call would add the whole
        // list again.
        mLlContent.removeAllViews();
        for (int i = 0; i < mSheetItems.size(); i++) {
            final SheetItem item = mSheetItems.get(i);
            final int which = i + 1;
            // A 1 px divider goes above every item except the first, and above the first too when
            // a title is shown.
            if (i > 0 || mTvTitle.getVisibility() == View.VISIBLE) {
                View line = new View(mContext);
                line.setBackgroundColor(Color.parseColor("#E5E5E5"));
                mLlContent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView tv = newRow(item.name, Color.parseColor(
                    (item.color == null ? SheetItemColor.Blue : item.color).color), 17);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is closed before the listener runs, so it is already dismissed
                    // when the listener gets which.
                    mDialog.dismiss();
                    if (item.itemClickListener != null) {
                        item.itemClickListener.onClick(which);
                    }
                }
            });
            mLlContent.addView(tv);
        }
        mDialog.show();
    }

    private TextView newRow(String text, int color, int sp) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        // Every row, title and cancel included, is at least 48 dp high whatever the text size.
        tv.setMinHeight(dp(48));
        tv.setPadding(dp(12), dp(8), dp(12), dp(8));
        return tv;
    }

    private int dp(int value) {
        // Same rounding as Utils.dp2px: 8 dp at density 1.5 is 12.5, which gives 13.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
