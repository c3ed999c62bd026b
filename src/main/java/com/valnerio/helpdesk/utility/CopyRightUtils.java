package com.valnerio.helpdesk.utility;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.BuildConfig;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.OEMConfig;

public class CopyRightUtils {

    /**
     * Builds a new instance on every call with no caching; the activity's content must already be
     * set, because the constructor finds the views by id and uses them at once.
     */
    public static CopyRightUtils getInstance(Activity activity) {
        return new CopyRightUtils(activity);
    }

    private ImageView mIvCopyright;
    private TextView mTvCopyright;
    private LinearLayout mLLLogoInfo;
    private Activity context;
    private boolean isHideCopyright;
    private boolean isEweiApp;

    private CopyRightUtils(Activity activity) {
        context = activity;
        mIvCopyright = (ImageView) context.getWindow().getDecorView().findViewById(R.id.iv_ewei_copyright);
        mTvCopyright = (TextView) context.getWindow().getDecorView().findViewById(R.id.tv_ewei_copyright);
        mLLLogoInfo = (LinearLayout) context.getWindow().getDecorView().findViewById(R.id.ll_ewei_logo_info);

        // Everything starts GONE, so the show methods only switch on what applies and any view
        // they skip stays hidden.
        mLLLogoInfo.setVisibility(View.GONE);
        mTvCopyright.setVisibility(View.GONE);
        mIvCopyright.setVisibility(View.GONE);

        // When the preference is empty or the JSON parses to null, isHideCopyright keeps its
        // default of false.
        Object obj = EweiDeskInfo.getmSharedPrefs().getParam("oem_config", "");
        String oemConfigKey = obj.toString();
        if (!TextUtils.isEmpty(oemConfigKey)) {
            OEMConfig oemConfig = GsonUtils.parsingHttpToT(oemConfigKey, OEMConfig.class);
            isHideCopyright = oemConfig != null && oemConfig.open && oemConfig.hideCopyright;
        }

        isEweiApp = isEweiApp();
    }

    public void showCopyRight() {
        if (!isEweiApp) {
            switch (BuildConfig.BUILD_PROVIDER) {
                case "best":
                    mTvCopyright.setVisibility(View.VISIBLE);
                    mTvCopyright.setText("示例科技版权所有 \r\n All rights reserved.");
                    break;
                case "ytong":
                    mTvCopyright.setVisibility(View.VISIBLE);
                    mTvCopyright.setText("2000-2019示例物流版权所有 \r\n All rights reserved.");
                    break;
                case "sneh":
                    mIvCopyright.setVisibility(View.VISIBLE);
                    mIvCopyright.setVisibility(View.VISIBLE);
                    mIvCopyright.setImageResource(OemUtils.getCopyright(context));
                    break;
                default:
                    mIvCopyright.setVisibility(View.VISIBLE);
                    mIvCopyright.setVisibility(View.VISIBLE);
                    mIvCopyright.setImageResource(OemUtils.getCopyright(context));
                    break;
            }
        } else if (isHideCopyright) {
            String name = (String) EweiDeskInfo.getmSharedPrefs().getParam("provider_info_name", "");
            if (!TextUtils.isEmpty(name)) {
                mTvCopyright.setVisibility(View.VISIBLE);
                mTvCopyright.setText(name);
            }
        } else {
            mTvCopyright.setVisibility(View.VISIBLE);
            mTvCopyright.setText("Copyright © 2018 Example Inc.\r\n All rights reserved.");
        }
    }

    public void showLogoInfo() {
        if (!isEweiApp || isHideCopyright) {
            // INVISIBLE rather than GONE, so the hidden logo block still takes its layout space.
            mLLLogoInfo.setVisibility(View.INVISIBLE);
        } else {
            mLLLogoInfo.setVisibility(View.VISIBLE);
        }
    }

    private boolean isEweiApp() {
        return Utils.equals(BuildConfig.BUILD_PROVIDER, "ewei");
    }
}
