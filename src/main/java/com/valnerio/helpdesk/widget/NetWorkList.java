/*
 * Wraps a pull-to-refresh list in a layout that can also show a loading spinner or a status page
 * for error and empty states. The constructor inflates the frame holding the SwipeRefreshLayout
 * and ListView, then reads the styleable attributes to set dividers, the selector and which pull
 * gestures are on. Touch positions recorded in dispatchTouchEvent feed canLoadMore, which calls
 * the OnLoadListener's onLoadMore and shows a footer until setLoading(false) or stopLoad runs;
 * swipe refresh and the status page's button both call onRefresh. When load-more is disabled,
 * dragging up at the bottom shifts the whole widget by half the finger movement, and an animation
 * springs it back on release. The show and hide methods share the isShowLoading and
 * isNetWorkViewShow flags so each overlay is added or removed only once.
 */
package com.valnerio.helpdesk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnerio.helpdesk.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NetWorkList extends LinearLayout  {
    private SwipeRefreshLayout swipeRefreshView;
    private ListView netListView;
    private FrameLayout myView;
    private View mFooterView;
    /**
     * isLoading blocks further load-more calls while a load is pending; pullLoad and pullRefresh
     * hold the enable flags set from attributes or the setters.
     */
    private boolean isLoading,pullLoad, pullRefresh ;
    private int mScaledTouchSlop;
    /**
     * Y of the latest down, and of the latest move or up; both are reset to 0 when a load
     * finishes, and their difference is the upward drag distance.
     */
    private float mDownY, mUpY;
    private boolean isNetWorkViewShow ;
    private boolean isShowLoading ;
    private NetWorkView mwNetWorkView ;
    private View lodingView ;//加载对话框
    private TextView tbLoadingMsg;
    private boolean isAnimation = true;
    /**
     * normal holds the widget's bounds before the overscroll shift and is empty when nothing is
     * shifted; y is the previous touch Y for the shift, with 0 meaning none yet; animationFinish
     * stays false while the spring-back runs, so the touch listener ignores events.
     */
    private Rect normal = new Rect();
    private float y;
    private boolean animationFinish = true;

    public NetWorkList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mFooterView = View.inflate(getContext(), R.layout.view_footer, null);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        myView = (FrameLayout)View.inflate(getContext(), R.layout.widget_networklist, null);
        addView(myView);
        // The attributes are read in invalidateView, which also recycles the array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NetWorkList);
        invalidateView(typedArray);

    }


    private void invalidateView(TypedArray typedArray) {
        // Views are looked up through this layout, so myView must already have been added by the
        // constructor.
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.sr_widget_networklsit);
        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshView.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorPrimaryDark);

        netListView = (ListView) findViewById(R.id.list_widget_networklsit);
        //listview的滑动事件监听，用来实现加载更多时的回调加载事件
        setListViewOnScroll() ;

        if(typedArray != null){
            // Attributes are read by their index in the NetWorkList styleable: 0 divider colour, 1
            // divider height, 2 load-more flag, 3 refresh flag, 4 selector colour, 5 smooth
            // scrollbar flag; the colours default to R.color.trans and both pull flags default to
            // true.
            int divider = typedArray.getColor(0,this.getResources().getColor(R.color.trans));//divider,分隔的颜色
            double dividerHeight = typedArray.getDimension(1,0);//分隔阴影的高度
            int listSelector = typedArray.getColor(4,getResources().getColor(R.color.trans));
            boolean fadeHeader = typedArray.getBoolean(5,true);//fadeHeader,是否启用滚动渐变模式
            boolean isPullRefreshEnable = typedArray.getBoolean(3, true);
            boolean isPullLoadEnable = typedArray.getBoolean(2, true);

            netListView.setSelector(new ColorDrawable(listSelector));
            netListView.setDivider(new ColorDrawable(divider));// divider
            netListView.setDividerHeight((int) dividerHeight);// divider Height
            netListView.setSmoothScrollbarEnabled(fadeHeader);//滚动渐变模式
            setPullLoadEnable(isPullLoadEnable);// 是否启用加载更多事件
            setPullRefreshEnable(isPullRefreshEnable);// 是否启用下拉更新事件
            typedArray.recycle();
        }
    }
    //listview的滑动事件监听，用来实现加载更多时的回调加载事件
    private void setListViewOnScroll() {
        netListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Checked on each scroll-state change as well as on move events in
                // dispatchTouchEvent, so reaching the end by scrolling still loads when the
                // recorded drag was upward.
                if(canLoadMore() && pullLoad){
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        netListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                // 手指坐标监听器
                if (!animationFinish || !isAnimation){
                    return false;
                }
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y = ev.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        y = 0;
                        // On release, only a widget that was shifted (normal recorded) is animated
                        // back.
                        if (isNeedAnimation()) {
                            animation(); // 开启动画
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 手指的移动
                        final float preY = y == 0 ? ev.getY() : y; // 上一次的y
                        float nowY = ev.getY(); // 类似滑动时，e.getY() 实时的值
                        int deltaY = (int) (preY - nowY); // 滑动距离
                        y = nowY;
                        // The shift applies only at the bottom, on an upward drag, with load-more
                        // disabled. The first qualifying move only records the original bounds;
                        // later moves offset top and bottom by half the delta, e.g. moving the
                        // finger up 20 px raises the widget 10 px.
                        if (canLoadMore() && !pullLoad) {
                            // 当滑动到最底部且上虚划动时移动控件
                            if (normal.isEmpty()) {
                                normal.set(getLeft(), getTop(), getRight(), getBottom()); // 保存原始控件坐标
                            } else {
                                layout(getLeft(), getTop() - deltaY / 2,
                                        getRight(), getBottom() - deltaY / 2);
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }
    public void setAnimation(boolean isAnimation){
        this.isAnimation = isAnimation;
    }



    // 开启回弹动画
    public void animation() {
        // Translates from the current position to the recorded one: if the widget was raised to
        // top -30 from a normal top of 0, the animation moves it down by 30 over 200 ms.
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, normal.top
                - getTop());
        ta.setDuration(200); // 动画时间
        // 监听动画
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationFinish = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 清除动画
                clearAnimation();
                // 根据回弹后的坐标重新布局控件
                layout(normal.left, normal.top, normal.right, normal.bottom);

                // 清空normal数据
                normal.setEmpty();
                // Layout is restored and normal emptied before this flag reopens touch handling,
                // so isNeedAnimation stays false until a new drag records bounds.
                animationFinish = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(ta);
    }
    public boolean isNeedAnimation() {
        return !normal.isEmpty();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:// 抬起
                // Stores the event's Y, so the pull-up test compares the down point with the up
                // point.
                mUpY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:// 移动
                // Move updates mUpY so canLoadMore sees the live drag; e.g. a down at 500 and a
                // move to 480 give 20, which counts as a pull-up if the touch slop is 16 or less.
                mUpY = ev.getY();
                if (canLoadMore() && pullLoad) {
                    loadData();
                }
                break;
        }
        // Recording happens before dispatch and never consumes the event, so the list and refresh
        // layout still receive it.
        return super.dispatchTouchEvent(ev);
    }
    /**
     * @return 是否可以加载更多, 条件是到了最底部, listview不在加载中, 且为上拉操作.
     */
    private boolean canLoadMore() {
        //scaledTouchSlop是一个距离，表示滑动的时候，手的移动要大于这个距离才开始移动控件。
        boolean isPullUp = mDownY - mUpY >= mScaledTouchSlop;

        // isBottom stays false without an adapter, so no load can start before setAdapter.
        boolean isBottom = false;

        if ( netListView != null && netListView.getAdapter() != null)
            //最后一个可见项是否为列表的最后一项
            isBottom = netListView.getLastVisiblePosition() == netListView.getAdapter().getCount()-1;

        // All three must hold; a true isLoading suppresses repeat loads while one is pending.
        return isPullUp && isBottom && !isLoading ;
    }
    private void loadData() {
        if (mOnLoadListener != null) {
            // Nothing happens without a listener. Otherwise isLoading is set first, so the many
            // move events that follow cannot call onLoadMore again until setLoading(false).
            setLoading(true);
            mOnLoadListener.onLoadMore();
        }
    }
    public void setLoading(boolean loading) {
        isLoading = loading;

        if(this.isLoading){
            // Adds the loading footer; each true must be followed by a false (directly or via
            // stopLoad), or later loads stay blocked.
            netListView.addFooterView(mFooterView);
        }else{
            //一定要加这个
            netListView.removeFooterView(mFooterView);

            // 重置SCROLL状态
            mDownY = 0;
            // Zeroing both Y values clears the recorded drag, so a stale pull-up cannot start
            // another load right after this one.
            mUpY = 0;
        }
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        netListView.setOnItemClickListener(listener);
    }

    public void setAdapter(BaseAdapter adapter) {
        /**
         * 因为netListView.removeFooterView(mFooterView) 需要注册 才能有效果；
         */
        if (netListView.getFooterViewsCount() > 0) {
            netListView.removeFooterView(mFooterView);
        }
        // The footer is attached only for the duration of setAdapter and taken off right after, so
        // a newly set list starts without it.
        netListView.addFooterView(mFooterView);
        netListView.setAdapter(adapter);
        netListView.removeFooterView(mFooterView);
    }


    //设置是否加载更多.
    public void setPullLoadEnable(boolean enable) {
        // Only stored; on the next drag at the bottom it decides between loading more and the
        // overscroll shift.
        pullLoad = enable;
    }

    // 设置是否更新控件.
    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        if (swipeRefreshView != null)
            swipeRefreshView.setEnabled(pullRefresh);
    }

    /**
     * Ends both kinds of loading, the refresh spinner and the load-more footer with its drag
     * state; call it when either request finishes.
     */
    public void stopLoad() {
        if (swipeRefreshView != null)
            swipeRefreshView.setRefreshing(false);
        setLoading(false);
    }
    public int getCount(){
        if (netListView != null) {
            return netListView.getCount();
        }
        return 0;
    }

    public ListView getListView(){
        return netListView;
    }


    /**
     * 调用者需要处理的事情 .
     */
    public interface OnLoadListener {
        /**
         * onLoadMore runs from a pull-up at the bottom; onRefresh runs from a swipe refresh or a
         * tap on the status page's button.
         */
        public void onLoadMore();
        public void onRefresh();
    }


    /**
     * 显示加载数据时的文字信息和加载动画
     */
    public void showLoadingDialog(){
        showLoadingDialog(null) ;
    }
    /**
     * 显示加载数据时的文字信息和加载动画
     *
     */
    public void showLoadingDialog(String message){
        // Skipped while the loading view or status view is already showing, or once the list's
        // adapter has items, so the spinner only covers an empty list.
        if(isShowLoading || isNetWorkViewShow){
            return ;
        }
        if(netListView != null && netListView.getAdapter() != null && netListView.getAdapter().getCount() > 0){
            return ;
        }
        // Inflated once and reused; it is added to myView centred and removed by showNoNetWork,
        // showNoData or hideNetWork.
        if(lodingView == null){
            lodingView = View.inflate(getContext(), R.layout.comm_progress_dialog, null);
            tbLoadingMsg = (TextView) lodingView.findViewById(R.id.tv_loading_msg) ;
        }
        if(lodingView == null || tbLoadingMsg == null){
            return ;
        }
        FrameLayout.LayoutParams rlParams= new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rlParams.gravity= Gravity.CENTER;
        lodingView.setLayoutParams(rlParams);
        isShowLoading = true ;
        myView.addView(lodingView);
        if(tbLoadingMsg != null) tbLoadingMsg.setVisibility(View.VISIBLE);
        // A null or empty message falls back to the default loading text.
        if(TextUtils.isEmpty(message)){
            tbLoadingMsg.setText("数据加载中...");
        }else {
            tbLoadingMsg.setText(message);
        }
    }

    public void showNoNetWork(View.OnClickListener onClickListener){
        setNoNetClickListener(onClickListener);
        showNoNetWork();
    }
    /**
     *
     * @description 加载数据的失败信息的显示
     */
    public void showNoNetWork(){
        // The loading view is removed first so it never stays on screen alongside the status page.
        if(isShowLoading){//隐藏加载对话框
            myView.removeView(lodingView);
            isShowLoading = false ;
        }
       if(!isNetWorkViewShow){
           if (swipeRefreshView != null) swipeRefreshView.setVisibility(View.GONE) ;
           // The status view goes in at index 0 of this layout with myView's current height, or
           // fills the parent if myView has not been measured; getParams caches the params, so the
           // first height sticks.
           addView(getNetWorkView().getView(),0,getNetWorkView().getParams(myView.getHeight()));
       }
       getNetWorkView().updateView(NetWorkView.NET_ERROR);
       requestLayout();
       // Set after adding, so later calls only update the content instead of adding the view
       // twice.
       isNetWorkViewShow = true ;
    }
    public void setNoNetClickListener(OnClickListener onClickListener){
       if(onClickListener != null){
           // A null listener keeps whichever listener is already set, such as the one installed by
           // setOnLoadListener.
           getNetWorkView().setListener(onClickListener);
       }
    }


    /**
     *
     * @description 加载数据的失败信息的显示
     */
    public void showNoNetWork(View.OnClickListener onClickListener,String msg){
       setNoNetClickListener(onClickListener);
        showNoNetWork();
        // Runs after showNoNetWork because updateView resets the message to its default.
        showNetMsg(msg);
    }
    
    /**
     * 显示无内容的提示
     * 
     */
    public void showNoData(int error){
        // Same flow as showNoNetWork, but error, one of NetWorkView's type constants, chooses the
        // status content.
        if(isShowLoading){//隐藏加载对话框
            if(myView != null && lodingView != null){
                myView.removeView(lodingView);
            }
            isShowLoading = false ;
        }
       if(!isNetWorkViewShow){
           if(this.swipeRefreshView != null) this.swipeRefreshView.setVisibility(View.GONE);
           addView(getNetWorkView().getView(),0,getNetWorkView().getParams(myView.getHeight()));
       }
       getNetWorkView().updateView(error);
       requestLayout();
       isNetWorkViewShow = true ;
    }
    public void showNoData(int error,String msg){
        showNoData(error);
        // Same order as the message variant of showNoNetWork: the custom text replaces the type's
        // default.
        showNetMsg(msg);
    }

    /**
     * 设置要显示的提示信息
     * @param msg
     */
    public void showNetMsg(String msg){
        getNetWorkView().setMsg(msg);
    }
    /**
     *
     * @description 内容数据显示时隐藏加载对话框和提示信息
     */
    public void hideNetWork(){
        if(isShowLoading){
            //隐藏加载对话框
            if(myView != null && lodingView != null){
                myView.removeView(lodingView);
            }
            isShowLoading = false ;
        }

        // The status view is removed and the list shown again only if it was added; the flag is
        // cleared either way.
        if(isNetWorkViewShow){
            removeView(getNetWorkView().getView());
            if (swipeRefreshView != null) swipeRefreshView.setVisibility(View.VISIBLE) ;
        }
         isNetWorkViewShow = false ;
    }

    private NetWorkView getNetWorkView(){
        // Created lazily and kept, so its listener and cached layout params survive across show
        // and hide.
        if(mwNetWorkView == null){
           mwNetWorkView = new NetWorkView(getContext());
        }
        return mwNetWorkView ;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        // A null listener is ignored and leaves the previous one in place.
        if(onLoadListener == null){
            return ;
        }
        this.mOnLoadListener = onLoadListener;
        // Swipe refresh and the status button both route to onRefresh; setNoNetClickListener can
        // later replace the button's listener.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mOnLoadListener.onRefresh();
            }
        });
        getNetWorkView().setListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                mOnLoadListener.onRefresh();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
    private OnLoadListener mOnLoadListener;


    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        if (netListView != null) {
            netListView.setOnItemLongClickListener(itemLongClickListener);
        }
    }
}
