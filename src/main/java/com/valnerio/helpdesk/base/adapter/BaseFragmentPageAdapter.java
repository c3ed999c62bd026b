/*
 * Pager adapter that adds each page's fragment once, under a tag built from the container id and
 * the position. It detaches the fragment when the pager drops the page and attaches it again when
 * the page comes back. All adds, attaches and detaches of one pager update go into a single
 * transaction, which finishUpdate commits.
 */
package com.valnerio.helpdesk.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 碎片分页适配器：每页的碎片只添加一次（以容器 id 和位置为标签），离开时分离、回来时重新附加
 */
public class BaseFragmentPageAdapter extends PagerAdapter {

    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentTransaction mCurTransaction;

    public BaseFragmentPageAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // For container 10 and position 2 the tag is "android:switcher:10:2". A fragment found
        // under that tag, including one restored by the fragment manager, is reused, and the
        // list's entry is then not used.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = mFragments.get(position);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits at once so the fragments' views exist before the pager calls
            // isViewFromObject; the state-loss variant does not throw after the activity's state
            // is saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
