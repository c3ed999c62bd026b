/*
 * Binds engineer records into selectable list rows and carries a preselection across paged loads.
 * getViewHolder finds the row views once, and bindView fills in the avatar, name, ticket count,
 * contact, service desk and account status. A list of users to preselect comes in through
 * setCheck(List). Each later addList or appendList matches incoming engineers to those users by
 * user id, selects the matches and removes them from that list, so getmDatas returns only the
 * users not yet found in any loaded page. The base class keeps the selection, and getMultiselect
 * reads it back.
 */
package com.valnerio.helpdesk.engineer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class EngineerListAdapter extends
		BaseListSelectAdapter<Engineer> {

    /**
     * Users still waiting to be matched and selected; it starts empty, is replaced by
     * setCheck(List) and shrinks as matches are found.
     */
    private List<User> checkUser = new ArrayList<>();

	public EngineerListAdapter(Context context) {
		super(context);
	}


	@Override
	protected AbstractViewHolder getViewHolder(View v) {
		// Each row view is looked up once here so bindView can reuse the references instead of
		// searching the layout on every bind.
		ItemViewHolder itemviewholder = new ItemViewHolder();
		itemviewholder.mRivHead = (RoundedImageView) v
				.findViewById(R.id.riv_engr_head);
		itemviewholder.mTvName = (TextView) v.findViewById(R.id.tv_engr_name);
		itemviewholder.mTvEmail = (TextView) v.findViewById(R.id.tv_engr_email);

		itemviewholder.mLLRelated = (LinearLayout) v
				.findViewById(R.id.ll_engr_related);
		itemviewholder.mTvTicketAmount = (TextView) v.findViewById(R.id.tv_engr_ticket_amount);
		itemviewholder.mTvState = (TextView) v.findViewById(R.id.ll_engr_state);
		itemviewholder.mTvSvcSesk = (TextView) v.findViewById(R.id.tv_engr_svcdesk);
		return itemviewholder;
	}

	@Override
	protected void bindView(AbstractViewHolder absholder, Engineer engineer,
			int position) {

		ItemViewHolder itemviewholder = (ItemViewHolder) absholder;
		// Both views are set visible on every bind, so a row never keeps a hidden avatar or
		// related block from an earlier state.
		itemviewholder.mRivHead.setVisibility(View.VISIBLE);
		itemviewholder.mLLRelated.setVisibility(View.VISIBLE);
		PicUtil.loadHeadPhoto(itemviewholder.mRivHead,
				engineer.getPhotoUrl());


		/*
		 * 设置显示用户名称
		 * */
		itemviewholder.mTvName.setText(engineer.user.name);

		/*
		 * 设置显示工单数量
		 * */
		if(engineer.countTicket != null){
			// With a null count the view is cleared so a recycled row shows no stale count.
			itemviewholder.mTvTicketAmount
					.setText(String.valueOf(engineer.countTicket));
		} else {
			itemviewholder.mTvTicketAmount.setText("");
		}

		/*
		 * 设置显示用户邮箱，没有邮箱时显示手机号
		 * */
		if(!TextUtils.isEmpty(engineer.getUserEmail())){
			// Email wins over mobile phone; if both are empty the text is cleared.
			itemviewholder.mTvEmail.setText(engineer.getUserEmail());
		}else if(!TextUtils.isEmpty(engineer.user.mobilePhone)){
			itemviewholder.mTvEmail.setText(engineer.user.mobilePhone);
		}else{
			itemviewholder.mTvEmail.setText("");
		}

		/*
		 * 设置显示服务台信息
		 * */
		if(engineer.defaultServiceDesk != null	&& !TextUtils.isEmpty(engineer.defaultServiceDesk.name)){
			itemviewholder.mTvSvcSesk.setText(Utils.chgServiceDeskName(engineer.defaultServiceDesk.name));
		} else {
			itemviewholder.mTvSvcSesk.setText("");
		}

		/*
		 * 设置显示用户状态
		 * */
		if(engineer.user.status != null){
			itemviewholder.mTvState.setVisibility(View.VISIBLE);
			if(engineer.user.status == 0){
				itemviewholder.mTvState.setText("已停用");
			}else if(engineer.user.status == 2){
				itemviewholder.mTvState.setText("待激活");
			}else{
				itemviewholder.mTvState.setVisibility(View.GONE);
			}
		}else{
			itemviewholder.mTvState.setVisibility(View.GONE);
		}


	}

	/**
	 * 设置选中数据列表
	 *
	 * @param list 工程师列表
	 */
	public void addListCT(List<Engineer> list) {
		// Passes the list to the base class as the selected set, which is where selection state is
		// kept.
		setSelectDatas(list);
	}

	/**
	 * 设置项的选中状态
	 * @param position 项位置
	 */
	public void setCheck(int position){
		changeSelect(position);
	}

    public void setCheck(List<User> checkUser) {
        // A null list is ignored, so the field keeps its current list and the matching loops never
        // see null.
        if (checkUser == null) {
            return;
        }
        // The given list is kept by reference rather than copied, so the removals in addList and
        // appendList also change the caller's list.
        this.checkUser = checkUser;
    }

    @Override
    public void addList(List<Engineer> list) {
        super.addList(list);

        // Example: with users A and B pending and a page holding A's engineer, that row is
        // selected and A is removed, which leaves only B for later pages.
        if (checkUser != null && checkUser.size() > 0) {
            for (Engineer engineer : list) {
                ListIterator<User> iterator = checkUser.listIterator();
                while (iterator.hasNext()) {
                    User user = iterator.next();
                    if (Utils.equals(engineer.getUserId(), user.id)) {
                        changeSelect(engineer);
                        // The loop breaks right after the removal so the iterator is never
                        // advanced over the changed list, and each user selects at most one
                        // engineer.
                        checkUser.remove(user);
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void appendList(List<Engineer> list) {
        super.appendList(list);

        if (checkUser != null && checkUser.size() > 0) {
            for (Engineer engineer : list) {
                ListIterator<User> iterator = checkUser.listIterator();
                while (iterator.hasNext()) {
                    User user = iterator.next();
                    // Engineers without a user are skipped before their id is compared.
                    if(engineer.user == null){
                        continue;
                    }
                    if (Utils.equals(engineer.getUserId(), user.id)) {
                        changeSelect(engineer);
                        checkUser.remove(user);
                        break;
                    }
                }
            }
        }

    }

    /**
     * 设置项的选中状态
     * @param engineer 工程师
     */
	public void setCheck(Engineer engineer){
		changeSelect(engineer);
	}

	/**
	 * 获得全部选中项
	 * @return 选中项列表
     */
	public List<Engineer> getMultiselect(){
		// Returns the base-class selection, which includes rows chosen by id matching as well as
		// rows chosen by taps.
		return getSelectList();
	}

    public List<User> getmDatas() {
        // Returns the pending users left after matching; the fragment passes this list on through
        // its own getmDatas.
        return checkUser;
    }

    private class ItemViewHolder extends AbstractViewHolder {

		private LinearLayout mLLRelated;
		private RoundedImageView mRivHead;
		private TextView mTvName;
		private TextView mTvTicketAmount;
		private TextView mTvEmail;
		private TextView mTvState;
		private TextView mTvSvcSesk;
	}

	@Override
	protected int getLayout() {
		return R.layout.item_item_engineer;
	}
}
