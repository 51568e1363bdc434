/*
 * Draws a ranked list of people, showing each one's rank number, nickname, level and coins. The
 * rank comes from the list position, so the items must already be in ranked order.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelMyLovePopPerson;

import java.util.List;

public class MyLovePopListAdapter extends BaseListAdapter<ModelMyLovePopPerson> {
	public MyLovePopListAdapter(List<ModelMyLovePopPerson> items,
			Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_my_love_job_pop_list;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.ivFlag = (ImageView) convertView.findViewById(R.id.ivFlag);
		viewHolder.ivPop = (ImageView) convertView.findViewById(R.id.ivPop);
		viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tvIndex);
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		viewHolder.tvLevel = (TextView) convertView.findViewById(R.id.tvLevel);
		viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
	}

	@Override
	protected void setValuesForViews(View convertView, final int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		// The first four positions each get their own background on both the badge and the index.
		// For example, position 2 shows "3" on the third background.
		if (position == 0) {
			viewHolder.ivPop.setVisibility(View.VISIBLE);
			viewHolder.ivPop.setBackgroundResource(R.drawable.ranking_iconbg_01);
			viewHolder.tvIndex.setBackgroundResource(R.drawable.ranking_iconbg_01);
		} else if (position == 1) {
			viewHolder.ivPop.setVisibility(View.VISIBLE);
			viewHolder.ivPop.setBackgroundResource(R.drawable.ranking_iconbg_02);
			viewHolder.tvIndex.setBackgroundResource(R.drawable.ranking_iconbg_02);
		} else if (position == 2) {
			viewHolder.ivPop.setVisibility(View.VISIBLE);
			viewHolder.ivPop.setBackgroundResource(R.drawable.ranking_iconbg_03);
			viewHolder.tvIndex.setBackgroundResource(R.drawable.ranking_iconbg_03);
		} else if (position == 3) {
			viewHolder.ivPop.setVisibility(View.VISIBLE);
			viewHolder.ivPop.setBackgroundResource(R.drawable.ranking_iconbg_04);
			viewHolder.tvIndex.setBackgroundResource(R.drawable.ranking_iconbg_04);
		}else {
			// From the fifth row on, the badge is invisible but still takes up its space, and the
			// index uses the fourth background. Setting the background here resets a recycled row
			// that had a top-four look.
			viewHolder.ivPop.setVisibility(View.INVISIBLE);
			viewHolder.ivPop.setBackgroundResource(R.drawable.ranking_iconbg_04);
			viewHolder.tvIndex.setBackgroundResource(R.drawable.ranking_iconbg_04);
		}
		viewHolder.tvName.setText(mItems.get(position).getNickName());
		// The level and coin values are shown after their Chinese captions.
		viewHolder.tvLevel.setText("等级:"+mItems.get(position).getLevel());
		viewHolder.tvScore.setText("金币:"+mItems.get(position).getIntegration());
		// Ranks start at 1, so position 0 is shown as rank 1.
		viewHolder.tvIndex.setText(""+(position+1));
	}

	class MyViewHolder extends ViewHolder {
		ImageView ivFlag;
		ImageView ivPop;
		TextView tvIndex;
		TextView tvName;
		TextView tvLevel;
		TextView tvScore;
	}

}
