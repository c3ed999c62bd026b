package com.valnerio.helpdesk.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 以碎片列表构造的分页适配器，页的顺序即列表的顺序
 */
public class MyFragmentPageAdapter extends BaseFragmentPageAdapter {

    public MyFragmentPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        for (Fragment fragment : fragments) {
            addFragment(fragment);
        }
    }

    /** For pages inside a fragment: its child fragment manager is the platform's. */
    public MyFragmentPageAdapter(android.app.FragmentManager fm, List<? extends Fragment> fragments) {
        this(new FragmentManager(fm), fragments);
    }
}
