/*
 * Builds the participant list from the intent's serialized extras and shows it in a grid. When the
 * handler from chat_info_deal_engineer has a user, that participant is moved to index 0. An
 * existing entry with the same user id is taken out and reinserted; otherwise a new participant
 * carrying only the handler's user is prepended, so the handler appears once.
 */
package com.valnerio.helpdesk.chat;

import android.os.Bundle;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.chat.adapter.ChatEngineerAdapter;
import com.valnerio.helpdesk.entity.ChatParticipant;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话参与人: every participant of a chat, from ChatDetailAcitivity's list. The chat's handler
 * comes first, where the adapter marks it.
 */
public class ChatEngineersActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_engineers);
        initTitle("会话参与人");

        Engineer dealEngineer = (Engineer) getIntent().getSerializableExtra("chat_info_deal_engineer");
        // A fresh list, so the reordering below does not change the list read from the intent.
        List<ChatParticipant> participants = new ArrayList<>();
        List<ChatParticipant> extra = (List<ChatParticipant>) getIntent().getSerializableExtra("chat_info_engineers");
        if (extra != null) {
            participants.addAll(extra);
        }
        if (dealEngineer != null && dealEngineer.user != null) {
            ChatParticipant deal = null;
            for (ChatParticipant participant : participants) {
                if (participant.user != null && Utils.equals(participant.user.id, dealEngineer.getUserId())) {
                    deal = participant;
                    // Only the first participant with a matching user id is moved.
                    break;
                }
            }
            if (deal == null) {
                deal = new ChatParticipant();
                deal.user = dealEngineer.user;
            } else {
                participants.remove(deal);
            }
            // With participants A, H, B and handler H, the grid shows H, A, B.
            participants.add(0, deal);
        }

        ChatEngineerAdapter adapter = new ChatEngineerAdapter(this);
        ((GridView) findViewById(R.id.gv_chat_engineers)).setAdapter(adapter);
        adapter.addList(participants);
    }
}
