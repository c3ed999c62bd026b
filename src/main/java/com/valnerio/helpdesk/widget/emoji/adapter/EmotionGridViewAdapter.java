/*
 * Supplies the cells of one emoji page grid. Each list entry is an index into
 * EmojiconData.EMOJI_DATA, and one extra cell after the entries shows the delete button. The
 * delete button's image follows a flag set through setHasContet, which also redraws the grid.
 */
package com.valnerio.helpdesk.widget.emoji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.widget.emoji.Emojicon;
import com.valnerio.helpdesk.widget.emoji.EmojiconData;

import java.util.List;

public class EmotionGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> emotionNames;
	private int itemWidth;
	/**
	 * Picks the delete cell's image: btn_delete_emoji when true, btn_delete_emoji_d when false.
	 */
	private boolean isHasContet;


	public EmotionGridViewAdapter(Context context, List<Integer> data, int itemWidth) {
		this.context = context;
		this.emotionNames = data;
		this.itemWidth = itemWidth;
	}

	public void setHasContet(boolean isHasContet) {
		this.isHasContet = isHasContet;
		this.notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        // One more than the entries, to make room for the trailing delete cell; with three entries
        // the count is 4 and position 3 is the delete button.
        return emotionNames.size()+ 1;
    }

    @Override
    public Integer getItem(int position) {
        // Only positions below emotionNames.size() map to an entry; the delete cell's position has
        // none.
        return emotionNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

		// A fresh layout is inflated on each call and the passed-in view is replaced by it.
		View gridView = inflater.inflate(R.layout.listview_item_emoji, null);
	    TextView textView = (TextView) gridView.findViewById(R.id.tv_item_emoji);

		ViewGroup.LayoutParams cellParams = textView.getLayoutParams();
		// Makes the cell square, using the width given to the constructor for both sides.
		cellParams.width = itemWidth;
		cellParams.height = itemWidth;
		textView.setLayoutParams(cellParams);

		view = gridView;

		// the last cell is the delete button
		if (position == getCount() -1) {
			textView.setBackgroundResource(isHasContet? R.mipmap.btn_delete_emoji: R.mipmap.btn_delete_emoji_d);
		} else {
			// The entry is an index into EMOJI_DATA, not the emoji itself; the emoji string in
			// that slot becomes the cell's text.
			int start = emotionNames.get(position);
			Emojicon emotionData =  EmojiconData.EMOJI_DATA[start];
            textView.setText(emotionData.getEmoji());
            textView.setTextSize(24);
		}
        return view;
	}

}
