/*
 * Backs an expandable list for transferring a chat: each group is a ServiceDesk and its children
 * are the Engineers stored in a map under that desk's id. The picks are kept as ChatHandler
 * entries in one list. clickItem toggles an entry in that list, and getChildView reads it through
 * isSelectedItem to draw each row's check icon. Every refresh goes through the overridden
 * notifyDataSetChanged. It also passes the current group count to the Context when that Context
 * implements AfterRefreshData.
 */
package com.valnerio.helpdesk.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.ChatHandler;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 说明：聊天转移，转移人员职员列表适配器
 */
public class ChatAssignListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate row layouts, and checked once in the constructor for the AfterRefreshData
     * callback.
     */
    private Context mContext;
    private List<ServiceDesk> mServiceDesks;
    /**
     * Child lookups index this map by the group's ServiceDesk.id. Every desk in mServiceDesks
     * needs an entry, because the lookup result is used directly.
     */
    private Map<Integer, List<Engineer>> mEngineers;
    /**
     * Grows and shrinks only through clickItem. getSelectedItems hands out this same list object,
     * not a copy.
     */
    private ArrayList<ChatHandler> mChatHandlers = new ArrayList<>();

    /**
     * Optional listener, implemented by the Context, that hears the group count after each data
     * refresh.
     */
    public interface AfterRefreshData {
        void onExpandGroup(int groupSize);
    }

    private AfterRefreshData mAfterRefreshData;

    /**
     * Null arguments are replaced by empty collections, so getGroupCount returns 0 instead of
     * failing.
     */
    public ChatAssignListAdapter(Context context, List<ServiceDesk> datas,
                                 Map<Integer, List<Engineer>> map) {
        this.mContext = context;
        if (mContext instanceof AfterRefreshData) {
            mAfterRefreshData = (AfterRefreshData) mContext;
        }
        if (datas == null) {
            mServiceDesks = new ArrayList<>();
        } else {
            mServiceDesks = datas;
        }
        if (map == null) {
            mEngineers = new HashMap<>();
        } else {
            mEngineers = map;
        }
    }

    /**
     * A null argument keeps the current data for that side. A non-null one replaces it. The old
     * list or map is cleared before it is swapped out, so any caller still holding it sees it
     * emptied.
     */
    public void addDatas(List<ServiceDesk> datas, Map<Integer, List<Engineer>> map) {
        if (datas != null) {
            mServiceDesks.clear();
            mServiceDesks = datas;
        }
        if (map != null) {
            mEngineers.clear();
            mEngineers = map;
        }
        notifyDataSetChanged();
    }

    public ArrayList<ChatHandler> getSelectedItems() {
        return mChatHandlers;
    }

    /**
     * Toggles a selection. An existing entry whose engineerId and userId both match is removed;
     * otherwise the handler is appended. Clicking the same handler twice leaves the list as it
     * started, and each path redraws the list once.
     */
    public void clickItem(ChatHandler handler) {
        // The ListIterator lets an entry be removed mid-loop without a
        // ConcurrentModificationException. The early return stops the loop right after the
        // removal.
        for (ListIterator<ChatHandler> iterator = mChatHandlers.listIterator(); iterator.hasNext(); ) {
            ChatHandler chatHandler = iterator.next();
            if (Utils.equals(chatHandler.engineerId, handler.engineerId)
                    && Utils.equals(chatHandler.userId, handler.userId)) {
                iterator.remove();
                notifyDataSetChanged();
                return;
            }
        }
        mChatHandlers.add(handler);
        notifyDataSetChanged();

    }

    /**
     * Only userId is compared here. getChildView passes the engineer's getUserId(), so a child
     * shows as checked when any stored handler has that userId.
     */
    private boolean isSelectedItem(Integer engineerId) {
        for (ChatHandler handler : mChatHandlers) {
            if (Utils.equals(handler.userId, engineerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * clickItem and addDatas both refresh through this override, so each selection change also
     * reports the group count to the listener.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mAfterRefreshData != null) {
            mAfterRefreshData.onExpandGroup(getGroupCount());
        }
    }


    @Override
    public int getGroupCount() {
        return mServiceDesks.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return mEngineers.get(mServiceDesks.get(i).id).size();
    }

    @Override
    public Object getGroup(int i) {
        return mServiceDesks.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return mEngineers.get(mServiceDesks.get(i).id).get(i1);
    }

    /**
     * Group and child ids are just their positions within the current data.
     */
    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int i, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        // A recycled row is reused as is. Only a fresh one is inflated, and it is inflated without
        // a parent view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_chat_servicedesk, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_cs_name))
                .setText(Utils.chgServiceDeskName(mServiceDesks.get(i).name));
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_cs_indicator);
        // The indicator arrow follows the group's expanded state, so collapsing or expanding a
        // group swaps the icon on its next bind.
        if (isExpanded) {
            imageView.setImageResource(R.mipmap.fanhui2_up);
        } else {
            imageView.setImageResource(R.mipmap.fanhui2);
        }
        return convertView;
    }

    @Override
    public View getChildView(int i, int i1, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_chat_engineer, null);
        }
        // Resolves the engineer the same way getChild does: group position, then desk id, then
        // child position.
        final Integer serviceDeskId = mServiceDesks.get(i).id;
        final Engineer engineer = mEngineers.get(serviceDeskId).get(i1);
        RoundedImageView imageView = (RoundedImageView) convertView.findViewById(R.id.riv_ce_head);
        PicUtil.loadHeadPhoto(imageView, engineer == null ? "" : engineer.getPhotoUrl());
        ((TextView) convertView.findViewById(R.id.tv_ce_name)).setText(engineer.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_ce_email)).setText(engineer.getUserEmail());
        ImageView checkImage = (ImageView) convertView.findViewById(R.id.iv_ce_check);
        // The unchecked icon is set first so that a recycled row doesn't keep a checked icon from
        // a previous engineer.
        checkImage.setImageResource(R.mipmap.danxuan);
        if (isSelectedItem(engineer.getUserId())) {
            checkImage.setImageResource(R.mipmap.danxuan2);
        }
        ImageView bottom = (ImageView) convertView.findViewById(R.id.iv_ce_bottom);
        // The divider image is hidden on a group's last child and shown on every other child.
        if (isLastChild) {
            bottom.setVisibility(View.GONE);
        } else {
            bottom.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_ce_chat_count);
        // When countChat is null the count text is not touched at all.
        if (engineer.countChat != null) {
            textView.setText(String.valueOf(engineer.countChat));
        }
        return convertView;
    }

    /**
     * Every engineer row accepts clicks, so the list can report child clicks to the host.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

}
