/*
 * Fragment base that inflates its layout once and keeps the root view, so returning to the
 * fragment reuses the same view tree: initView runs only on the first inflate, while getData runs
 * then and again on each later onCreateView when isOnRefresh returns true.
 */
package com.valnerio.helpdesk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends BaseScrollFragment {

    protected View baseView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A kept view is returned again without initView.
        if (baseView != null) {
            if (isOnRefresh()) {
                getData();
            }
            return baseView;
        }
        // Inflating with a null parent means the root element's layout attributes from XML are not
        // applied.
        baseView = inflater.inflate(getLayout(), null);
        initView(baseView);
        getData();
        return baseView;
    }

    /**
     * 是否在每次打开的时候重新请求数据，默认true
     * @return
     */
    protected boolean isOnRefresh() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected abstract int getLayout();

    protected abstract void initView(View baseView);

    protected abstract void getData();
}
