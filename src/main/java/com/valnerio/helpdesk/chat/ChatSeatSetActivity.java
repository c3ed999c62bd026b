/*
 * Shows the seat state first from the caller's extra, then from getAppOnline once the server
 * answers, and keeps the displayed value in isOnline. Picking the other row switches the state in
 * two chained calls, updateAppOnline and then setChatOnline. When the second call answers, the
 * screen writes the new state into its own intent, returns it with RESULT_OK and closes. A failed
 * first call leaves the screen open with the old state. The title action loads the concurrent
 * limit before opening ConcurrentActivity with it.
 */
package com.valnerio.helpdesk.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.chat.adapter.ChatConcurrentAdapter;
import com.valnerio.helpdesk.entity.ChatConcurrent;
import com.valnerio.helpdesk.entity.UserOnline;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.base.EweiCallBack;

import java.util.Arrays;

/**
 * 聊天坐席设置: shows whether the engineer's chat seat is online and switches it. The caller
 * passes the state it shows under "chat_info_seat_set" and reads the new one back from the same
 * key. The title bar's action opens the concurrent chat limit (ConcurrentActivity).
 */
public class ChatSeatSetActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ChatConcurrentAdapter mSeatAdapter;
    /**
     * The state currently shown; onItemClick compares against it to ignore a tap on the row that
     * is already selected.
     */
    private boolean isOnline;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_seat_set);
        initTitle("坐席状态", "finish");
        setFinishClick("并发上限", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatService.getInstance().requestConcurrent(EweiDeskInfo.getEngineerID(), new EweiCallBack.RequestListener<ChatConcurrent>() {
                    @Override
                    public void requestInfo(ChatConcurrent concurrent, boolean isSuccess, boolean isCache) {
                        // ConcurrentActivity opens only after a successful load; on failure the
                        // user sees only a toast.
                        if (!isSuccess) {
                            showToast("获取并发上限失败");
                            return;
                        }
                        Intent intent = new Intent(ChatSeatSetActivity.this, ConcurrentActivity.class);
                        // A successful but empty answer opens the screen with a limit of 0.
                        intent.putExtra("chat_info_concurrent", concurrent == null ? 0 : concurrent.number);
                        startActivity(intent);
                    }
                });
            }
        });

        ListView lvSeat = (ListView) findViewById(R.id.lv_chat_seat_list);
        mSeatAdapter = new ChatConcurrentAdapter(this);
        lvSeat.setAdapter(mSeatAdapter);
        lvSeat.setOnItemClickListener(this);
        // Row 0 is online, row 1 offline.
        mSeatAdapter.addList(Arrays.asList("坐席在线", "坐席离线"));
        // Defaults to offline when the caller passed nothing; the server's value below replaces it
        // if that request succeeds.
        showSeat(getIntent().getBooleanExtra("chat_info_seat_set", false));

        ChatService.getInstance().getAppOnline(new EweiCallBack.RequestListener<UserOnline>() {
            @Override
            public void requestInfo(UserOnline userOnline, boolean isSuccess, boolean isCache) {
                if (isSuccess && userOnline != null) {
                    showSeat(userOnline.appOnline);
                }
            }
        });
    }

    private void showSeat(boolean online) {
        isOnline = online;
        // isOnline is set together with the checked row, so a later tap compares against what is
        // on screen.
        mSeatAdapter.setCheckPosition(online ? 0 : 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final boolean online = position == 0;
        if (online == isOnline) {
            return;
        }
        // The dialog stays up across both calls and is hidden on either way out.
        showLoadingDialog(null);
        ChatService.getInstance().updateAppOnline(online, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean isSuccess, boolean isCache) {
                if (!isSuccess) {
                    hideLoadingDialog();
                    showToast("切换坐席状态失败");
                    return;
                }
                ChatService.getInstance().setChatOnline(online, new EweiCallBack.RequestListener() {
                    @Override
                    public void requestInfo(Object data, boolean isSuccess, boolean isCache) {
                        hideLoadingDialog();
                        showSeat(online);
                        // The caller's intent is reused as the result, so it carries the caller's
                        // other extras plus the new state.
                        getIntent().putExtra("chat_info_seat_set", online);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
            }
        });
    }
}
