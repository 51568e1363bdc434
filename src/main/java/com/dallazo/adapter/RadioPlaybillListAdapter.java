/*
 * Shows the programme schedule of a radio channel, one ModelRadiolPlayBill per row, through
 * BaseListAdapter's hooks. getViewHolder supplies the holder type, getLayResId the row layout,
 * initViews finds the views once and setValuesForViews fills them on each bind. The entry
 * PlayerManager reports as playing is highlighted.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelRadiolPlayBill;
import com.dallazo.player.PlayerManager;

import java.util.List;

//用来显示电台下的节目单
public class RadioPlaybillListAdapter extends BaseListAdapter<ModelRadiolPlayBill> {
	public RadioPlaybillListAdapter(List<ModelRadiolPlayBill> items, Context context) {
		super(items, context);


	}

	protected BaseListAdapter.ViewHolder getViewHolder() {

		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {

		return R.layout.item_radio_play_bill_list;
	}



	public class MyViewHolder extends ViewHolder{
		TextView tvName;
		TextView tvTime;
		ImageView ivIcon;
		ImageView ivPlaying;//正在播放的小喇叭
	}

	@Override
	protected void initViews(View convertView) {
		// The cast holds only when the inherited holder was created by getViewHolder.
		MyViewHolder myHolder = (MyViewHolder) holder;
		myHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		myHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		myHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		myHolder.ivPlaying = (ImageView) convertView.findViewById(R.id.ivPlaying);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder myHolder = (MyViewHolder) holder;
		myHolder.tvTime.setText(mItems.get(position).getPlayTime());
		myHolder.tvName.setText(mItems.get(position).getBroadcastName());

		// The match uses equals against PlayerManager's playing bill. A null playing bill leaves
		// every row in the plain style.
		if(PlayerManager.getInstance().getPlayingBill() != null && PlayerManager.getInstance().getPlayingBill().equals(mItems.get(position))){
			//高亮显示正在播放的节目
			myHolder.ivIcon.setVisibility(View.VISIBLE);
			myHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_f7f7f7));
			myHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_f7f7f7));
			myHolder.ivPlaying.setVisibility(View.VISIBLE);
		}else{
			myHolder.ivIcon.setVisibility(View.GONE);
			myHolder.ivPlaying.setVisibility(View.GONE);
			myHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_6a696a));
			myHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_6a696a));
		}
	}

}
