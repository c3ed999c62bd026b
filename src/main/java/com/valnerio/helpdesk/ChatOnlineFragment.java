/*
 * Shows the online chat screen: a tab strip bound to a ViewPager of two or three child chat lists,
 * with a hidden offline panel that holds clickable contact links. initView builds the pages and
 * their titles, adding the third page only when the user has the "ticket_force_join_chat"
 * permission. Event bus notifications arrive on the main thread and either mark the first or
 * second tab with a tip when that tab is not on screen, or swap the pager for the offline panel.
 * onPageSelected keeps nowPos current and clears the tip on the chosen tab, and onEvent reads
 * nowPos to decide whether to mark a tab. The fragment registers on the bus in onCreate and
 * unregisters in onDestroy, so events can arrive before the views exist.
 */
package com.valnerio.helpdesk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.chat.fragment.ChatMonitorFragment;
import com.valnerio.helpdesk.chat.fragment.ChatMyFragment;
import com.valnerio.helpdesk.chat.fragment.ChatWaitFragment;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NavigationTabStrip;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ChatOnlineFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Tag for the log lines written by the chat link's click handler.
     */
    private static final String TAG = ChatOnlineFragment.class.getSimpleName();
    //顶部tab切换
    private NavigationTabStrip mNtsTabStrip;
    /**
     * Offline panel, hidden at the end of initView and shown again only by a 30018 event.
     */
    private LinearLayout mLLChatOffline;
    private TextView mTvOfflineText;
    //Viewpager
    private ViewPager mPager;

    //Fragment
    private ChatWaitFragment mChatWaitFragment;//待接通
    private ChatMyFragment mChatMyFragment;//我的会话
    private ChatMonitorFragment mChatMonitorFragment;
    private MyFragmentPageAdapter myFragmentPageAdapter;
    /**
     * Index of the page last reported by onPageSelected; it starts at 0, which matches
     * setCurrentItem(0) in initView.
     */
    private int nowPos;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before initView runs, which is why onEvent null-checks the views
        // before using them.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify updateInfo) {
        // A tip is set only on a tab that is not the current page; opening that tab clears the tip
        // again through onPageSelected.
        switch (updateInfo.type) {
            // mark the first tab instead of refreshing its list
            case 3009:
            case 30013:
                // Under a trial license the handler returns before touching any view, so these
                // events leave no mark. The mPager check also covers mNtsTabStrip, because
                // initView assigns both.
                if (EweiProviderLicenseCheck.isTrial()) return;
                if (mPager != null && nowPos != 0) {
                    mNtsTabStrip.setTitlesTip(0, true);
                }
                break;
            // These three event types mark the second tab in the same way as the cases above mark
            // the first.
            case 3008:
            case 30010:
            case 30020:
                if (EweiProviderLicenseCheck.isTrial()) return;
                if (mPager != null && nowPos != 1) {
                    mNtsTabStrip.setTitlesTip(1, true);
                }
                break;
            // Hides the pager and shows the offline panel; nothing in this class switches them
            // back.
            case 30018:
                if (mLLChatOffline != null) {
                    mLLChatOffline.setVisibility(View.VISIBLE);
                }
                if (mPager != null) {
                    mPager.setVisibility(View.GONE);
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_chat_online;
    }

    @Override
    protected void getData() {
        // Builds the offline message as plain text, then a clickable chat link, more plain text,
        // and a clickable phone number.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("申请开通请咨询 ");
        SpannableString spannableString = new SpannableString("在线客服 ");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The chat URL gathers the user's name and email, both passed through Uri.encode,
                // followed by the mobile phone number.
                String headUrl = String.format("https://help.support.example/client/?provider_id=%s&uid=%s", "YOUR_PROVIDER_ID", "YOUR_UID");
                String token = EweiDeskInfo.getmUserName();
                String eweiHelpChatUrl = headUrl + "&name=" + Uri.encode(token);
                String email = EweiDeskInfo.getUserInfo().getUserEmail();
                eweiHelpChatUrl = eweiHelpChatUrl + "&email=" + Uri.encode(email);
                String phone = EweiDeskInfo.getUserInfo().user.mobilePhone;
                eweiHelpChatUrl = eweiHelpChatUrl + "&mobilePhone=" + phone;
                LogUtils.i(TAG, "eweiHelpChatUrl:" + eweiHelpChatUrl);
                // The broad catch reports any failure, whether from building the Uri or from
                // having no app to handle ACTION_VIEW, as a toast and a log line.
                try {
                    Uri uri = Uri.parse(Utils.getUrl(eweiHelpChatUrl));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the browser open in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast("访问错误，未找到默认浏览器！");
                    LogUtils.i(TAG, e.toString());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the client_view color with no underline and no shadow,
                // replacing the default link look.
                ds.setColor(getResources().getColor(R.color.client_view));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // The span covers the whole segment, and EXCLUSIVE_EXCLUSIVE keeps the text appended after
        // it from joining the link.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append(" 或致电 ");
        SpannableString spannableString1 = new SpannableString("400-000-0000");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Tapping the number opens a CallDialog for the same number rather than dialing
                // straight away.
                new CallDialog(getActivity()).setPhone("400-000-0000").show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.client_view));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        spannableString1.setSpan(clickableSpan1, 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString1);
        // mTvOfflineText is assigned in initView, so this method depends on initView having run
        // first.
        mTvOfflineText.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpans.
        mTvOfflineText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initView(View view) {
        mNtsTabStrip = (NavigationTabStrip) view.findViewById(R.id.nts_chat_online);
        mChatWaitFragment = ChatWaitFragment.newInstance();
        mChatMyFragment = ChatMyFragment.newInstance();
        mChatMonitorFragment = ChatMonitorFragment.newInstance();
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(mChatWaitFragment);
        fragments.add(mChatMyFragment);
        // Titles and fragments must line up index by index, because tab i drives page i.
        if (EweiPermission.isHasPermission("ticket_force_join_chat")) {
            mNtsTabStrip.setTitles(new String[]{"待接通", "我的会话", "会话监听"});
            fragments.add(mChatMonitorFragment);
        } else {
            mNtsTabStrip.setTitles(new String[]{"待接通", "我的会话"});
            fragments.remove(mChatMonitorFragment);
        }

        mPager = (ViewPager) view.findViewById(R.id.vp_chat_online);
        // Child pages are managed by this fragment's own child fragment manager.
        myFragmentPageAdapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragments);
        mPager.setAdapter(myFragmentPageAdapter);
        mNtsTabStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);
        // Page changes reach this fragment through the tab strip, which calls onPageSelected here.
        mNtsTabStrip.setOnPageChangeListener(this);
        if (mChatWaitFragment != null) {
            // Each list is loaded right away instead of waiting until its page is shown.
            mChatWaitFragment.onRefresh();
        }
        if (mChatMyFragment != null) {
            mChatMyFragment.onRefresh();
        }

        if (mChatMonitorFragment != null) {
            mChatMonitorFragment.onRefresh();
        }
        mLLChatOffline = (LinearLayout) view.findViewById(R.id.ll_chat_offline);
        mTvOfflineText = (TextView) view.findViewById(R.id.tv_chat_offline_text);
        // The panel starts hidden; a 30018 event is the only thing that shows it.
        mLLChatOffline.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        EweiSettingConfig.isDebug();
    }

    @Override
    public void onPause() {
        super.onPause();
        EweiSettingConfig.isDebug();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        nowPos = i;
        // Records the new page and clears any tip on it, so later events skip marking the tab now
        // on screen.
        mNtsTabStrip.setTitlesTip(i, false);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
