/*
 * Shows engineers with their photo, name, email, ticket and chat counts and per-device login
 * state, and can act as a multi-select list of copy recipients. When showOption is true, a check
 * icon is shown and clickItem flips an engineer in a map of CopyTo entries keyed by user id.
 * updateOnline, updateCountTicket and updateCountChat merge data from their list arguments into
 * the listed Engineer objects and redraw. A row whose engineer id is 0 is drawn from its default
 * service desk, with the photo, counts and device icons hidden.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerChatCount;
import com.valnerio.helpdesk.entity.EngineerOnlineStatus;
import com.valnerio.helpdesk.entity.EngineerTicketCount;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketEngineerListAdapter extends BaseListAdapter<Engineer>{
    /**
     * Set only in the constructor. getViewHolder reads it for each new row and bindView reads it
     * for each bind.
     */
    private boolean mShowOption;
    /**
     * Keyed by user id, so a selection stays with an engineer when the list is reordered or
     * reloaded, as long as the ids stay the same. A row is checked when its user id is a key here.
     */
    private Map<Integer, CopyTo> mMapCopyTo = new HashMap<Integer, CopyTo>();

    public TicketEngineerListAdapter(Context context, boolean showOption) {
        super(context);
        mShowOption = showOption;
    }

    /**
     * Toggles by user id: an absent id gets a new CopyTo holding the engineer's user, and a
     * present id is removed. engineer.user must not be null.
     */
    public void clickItem(Engineer engineer) {
        CopyTo isExist = mMapCopyTo.get(engineer.user.id);
        if (isExist == null) {
            CopyTo copyTo = new CopyTo();
            copyTo.user = engineer.user;
            mMapCopyTo.put(engineer.user.id, copyTo);
        }
        else {
            mMapCopyTo.remove(engineer.user.id);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches each listed engineer to the statuses by user id, in a nested loop over both lists.
     * If several statuses share an id, the last one applied wins. Engineers without a user are
     * skipped.
     */
    public void updateOnline(List<EngineerOnlineStatus> engOnlineLst) {
        List<Engineer> listEngineer= getList();

        for(Engineer engineer : listEngineer) {
            for(EngineerOnlineStatus engOnlineStatus : engOnlineLst){
                if(engineer.user!=null && Utils.equals(engineer.user.id,engOnlineStatus.userId))
                {
                    engineer.setOnlineInfo(engOnlineStatus);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Matches by engineer id, not by user id. Engineers with a null id keep their count, and the
     * last matching entry wins.
     */
    public void updateCountTicket(List<EngineerTicketCount> ticketLst) {
        List<Engineer> listEngineer= getList();

        for(Engineer engineer : listEngineer) {
            for(EngineerTicketCount ticketCount : ticketLst) {
                if(engineer.id!=null && Utils.equals(engineer.id,ticketCount.engineerId))
                {
                    engineer.countTicket = ticketCount.count;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Uses the same matching as updateCountTicket but fills countChat.
     */
    public void updateCountChat(List<EngineerChatCount> chatLst) {
        List<Engineer> listEngineer= getList();

        for(Engineer engineer : listEngineer) {
            for(EngineerChatCount chatCount : chatLst) {
                if(engineer.id!=null && Utils.equals(engineer.id,chatCount.engineerId))
                {
                    engineer.countChat = chatCount.count;
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mIvOption = (ImageView) convertView
                .findViewById(R.id.iv_engr_option);
        // The icon is only ever made visible here. When showOption is false, it keeps the
        // visibility set in the layout.
        if (mShowOption) {
            holder.mIvOption.setVisibility(View.VISIBLE);
        }
        holder.mRivHead = (RoundedImageView) convertView
                .findViewById(R.id.riv_engr_head);
        holder.mTvName = (TextView) convertView
                .findViewById(R.id.tv_engr_name);
        holder.mLLRelated = (LinearLayout) convertView
                .findViewById(R.id.ll_engr_related);
        holder.mTvTicketAmount = (TextView) convertView
                .findViewById(R.id.tv_engr_ticket_amount);
        holder.mTvSessAmount = (TextView) convertView
                .findViewById(R.id.tv_engr_session_amount);
        holder.mTvEngrEmail = (TextView)convertView
                .findViewById(R.id.tv_engr_email);
        holder.mIvEngDeviceWeb = (ImageView)convertView
                .findViewById(R.id.iv_engr_device_web);
        holder.mIvEngDeviceIOS = (ImageView)convertView
                .findViewById(R.id.iv_engr_device_ios);
        holder.mIvEngDeviceAndroid = (ImageView)convertView
                .findViewById(R.id.iv_engr_device_android);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, Engineer engineer,
                            int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        if (mShowOption) {
            CopyTo isExist = mMapCopyTo.get(engineer.user.id);
            if (isExist == null) {
                holder.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
            } else {
                holder.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
            }
        }
        // id is compared with 0 after unboxing, so it must not be null here. The name comes from
        // the default service desk through Utils.chgServiceDeskName; without a desk, the name text
        // is left as it was.
        if (engineer.id == 0) {
            holder.mRivHead.setVisibility(View.GONE);
            holder.mLLRelated.setVisibility(View.GONE);
            if (engineer.defaultServiceDesk != null) {
                holder.mTvName.setText(Utils.chgServiceDeskName(engineer.defaultServiceDesk.name));
            }
            holder.mIvEngDeviceAndroid.setVisibility(View.GONE);
            holder.mIvEngDeviceWeb.setVisibility(View.GONE);
            holder.mIvEngDeviceIOS.setVisibility(View.GONE);
        } else {
            // Views hidden in the id 0 case are made visible again, since this row may be recycled
            // from such an entry.
            holder.mRivHead.setVisibility(View.VISIBLE);
            holder.mLLRelated.setVisibility(View.VISIBLE);
            PicUtil.loadHeadPhoto(holder.mRivHead, engineer.getPhotoUrl());
            holder.mTvName.setText(engineer.getUserName());
            holder.mTvEngrEmail.setText(engineer.getUserEmail());
            // The counts are filled in by updateCountTicket and updateCountChat. The text is
            // cleared when a count is absent.
            if(engineer.countTicket!=null) {
                holder.mTvTicketAmount.setText("" + engineer.countTicket);
            } else {
                holder.mTvTicketAmount.setText("");
            }
            if(engineer.countChat!=null) {
                holder.mTvSessAmount.setText("" + engineer.countChat);
            } else {
                holder.mTvSessAmount.setText("");
            }

            // Each device icon appears only when that platform's login flag is true. It shows the
            // "on" image when the platform's online flag is also true, and a null flag counts as
            // false. For example, androidLogin true with androidOnline null gives the "off" image.
            if(engineer.androidLogin!=null && engineer.androidLogin) {
                holder.mIvEngDeviceAndroid.setVisibility(View.VISIBLE);
                holder.mIvEngDeviceAndroid.setImageResource(
                        (engineer.androidOnline != null && engineer.androidOnline)?R.mipmap.online_device_android_on:R.mipmap.online_device_android_off);
            }
            else
                holder.mIvEngDeviceAndroid.setVisibility(View.GONE);

            if(engineer.webLogin!=null && engineer.webLogin) {
                holder.mIvEngDeviceWeb.setVisibility(View.VISIBLE);
                holder.mIvEngDeviceWeb.setImageResource(
                        (engineer.webOnline != null && engineer.webOnline)?R.mipmap.online_device_web_on:R.mipmap.online_device_web_off);
            }
            else
                holder.mIvEngDeviceWeb.setVisibility(View.GONE);

            if(engineer.iosLogin!=null && engineer.iosLogin) {
                holder.mIvEngDeviceIOS.setVisibility(View.VISIBLE);
                holder.mIvEngDeviceIOS.setImageResource(
                        (engineer.iosOnline != null && engineer.iosOnline)?R.mipmap.online_device_ios_on:R.mipmap.online_device_ios_off);
            }
            else
                holder.mIvEngDeviceIOS.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_engineer_list;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        ImageView mIvOption;
        RoundedImageView mRivHead;
        TextView mTvName;
        TextView mTvEngrEmail;
        LinearLayout mLLRelated;
        TextView mTvTicketAmount;
        TextView mTvSessAmount;

        ImageView mIvEngDeviceWeb;
        ImageView mIvEngDeviceIOS;
        ImageView mIvEngDeviceAndroid;
    }
}
