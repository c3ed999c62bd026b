/*
 * Pages a ViewPager through a fixed list of emoji GridViews. A grid is added to the pager when its
 * page is instantiated and removed when the page is destroyed. setContent pushes one flag to every
 * grid's adapter.
 */
package com.valnerio.helpdesk.widget.emoji.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {

	/** 表情页的GridView */
	private List<GridView> gvs;

	public EmotionPagerAdapter(List<GridView> gvs) {
		this.gvs = gvs;
	}

	@Override
	public int getCount() {
		return gvs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the GridView itself as the page key, so an identity comparison
		// matches a page to its view.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(gvs.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(gvs.get(position));
		return gvs.get(position);
	}

	public void setContent(boolean hasContent){
		for (GridView gridView:gvs) {
			// Each grid must carry an EmotionGridViewAdapter, or this cast throws.
			EmotionGridViewAdapter gridViewAdapter = (EmotionGridViewAdapter) gridView.getAdapter();
			gridViewAdapter.setHasContet(hasContent);

		}
	}
}
