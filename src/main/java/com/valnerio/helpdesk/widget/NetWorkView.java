/*
 * Builds and manages a status page with an image, a message, and a retry button that gives way to
 * a progress bar while waiting. updateView picks the image, text and button label from one of four
 * type constants, and first resets the button to visible and the progress bar to hidden, so a
 * failed retry can be shown again. Tapping the button hides it, shows the progress bar and then
 * calls the listener given to setListener.
 */
package com.valnerio.helpdesk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NetWorkView {

    /**
     * Type values for updateView; any other value only resets the button and progress visibility
     * and leaves the image and texts unchanged.
     */
    public final static int NET_ERROR = 0;// 网路错误
    public final static int NO_NEWS = 1; // 系统消息
    public final static int NO_OPEN = 2;// 工单暂时没开启
    public final static int NO_CONTENT = 3;// 暂无内容
    private View thisView ;
    private LinearLayout.LayoutParams thisParams ;//布局参数
    private TextView mTvNetworkMsg,mTvNetworkBtn ;
    private ImageView mIvNetworkBg ;
    private View.OnClickListener onClickListener ;
    private ProgressBar pbNetworkLoding;

    public NetWorkView(Context context) {
        initView(context);
    }
    private void initView(Context context){
        // Inflated without a parent; the owner attaches it with the params from getParams.
        thisView  = LayoutInflater.from(context).inflate(R.layout.view_for_network,null);
        mTvNetworkMsg = (TextView) thisView.findViewById(R.id.network_msg) ;
        mTvNetworkBtn = (TextView)thisView.findViewById(R.id.network_btn) ;
        mIvNetworkBg  = (ImageView) thisView.findViewById(R.id.network_bg);
        pbNetworkLoding  = (ProgressBar) thisView.findViewById(R.id.network_pb);
        mTvNetworkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Visibility is swapped before the listener runs, so the spinner shows during the
                // retry that the listener starts.
                if (mTvNetworkBtn != null)mTvNetworkBtn.setVisibility(View.GONE);
                if (pbNetworkLoding != null) pbNetworkLoding.setVisibility(View.VISIBLE);

                if(onClickListener != null){
                    onClickListener.onClick(v);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
    public void updateView(int type){
        if (mTvNetworkBtn != null)mTvNetworkBtn.setVisibility(View.VISIBLE);
        if (pbNetworkLoding != null) pbNetworkLoding.setVisibility(View.GONE);
        switch (type){
            case NET_ERROR:
                mIvNetworkBg.setImageResource(R.mipmap.network_wangluo_bg);
                setMsg("网络错误，建议检查后重试");
                mTvNetworkBtn.setText("点击重试");
                break;
            case NO_NEWS:
                mIvNetworkBg.setImageResource(R.mipmap.network_tongzhi_bg);
                setMsg("暂时没有新的数据");
                mTvNetworkBtn.setText("点击刷新");
                break;
            case NO_OPEN:
                mIvNetworkBg.setImageResource(R.mipmap.network_wugd_bg);
                setMsg("暂时没有新的数据");
                mTvNetworkBtn.setText("点击刷新");
                break;
            case NO_CONTENT:
                mIvNetworkBg.setImageResource(R.mipmap.network_tongzhi_bg);
                setMsg("暂时没有新的数据");
                // NO_CONTENT offers no action, so both the button and the progress bar are hidden.
                if (mTvNetworkBtn != null)mTvNetworkBtn.setVisibility(View.GONE);
                if (pbNetworkLoding != null) pbNetworkLoding.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    public void setListener(View.OnClickListener listener){
       // null is ignored, so an existing listener cannot be cleared here.
       if(listener != null){
           onClickListener = listener ;
       }
    }
    public void setMsg(String msg){
        mTvNetworkMsg.setText(msg);
    }
    public View getView(){
        return thisView ;
    }
    public LinearLayout.LayoutParams getParams(int height){
        // Built on the first call and returned on every later call whatever the height; a height
        // of 0 (owner not measured yet) means fill the parent, otherwise the given pixel height is
        // used.
        if(thisParams == null){
            if(height == 0){
                thisParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
            }else{
                thisParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        height);
            }
        }
        return thisParams ;
    }
}
