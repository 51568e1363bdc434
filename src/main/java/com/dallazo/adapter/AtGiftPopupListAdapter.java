/*
 * Binds each ModelAtGift to a row of item_at_gift_list that shows its text and its image resource.
 * BaseListAdapter gets a holder from getViewHolder and stores it in the shared holder field.
 * initViews then looks up the row's views into that holder once. setValuesForViews casts the same
 * field back to fill the views for each position.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelAtGift;

import java.util.List;

public class AtGiftPopupListAdapter extends BaseListAdapter<ModelAtGift>{
	
	public AtGiftPopupListAdapter(List<ModelAtGift> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_at_gift_list;
	}


	/**
	 * Keeps the two views found in initViews, so binding a recycled row does not repeat the
	 * findViewById lookups.
	 */
	private class MyViewHolder extends ViewHolder{
		private ImageView ivIcon;
		private TextView tvGiftName;
		
	}


	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvGiftName = (TextView) convertView.findViewById(R.id.tvGiftName);
		viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		
	}
	
	@Override
	protected void setValuesForViews(View convertView, int position) {
		// The shared holder belongs to the row being bound, so the cast holds only while
		// getViewHolder returns MyViewHolder.
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvGiftName.setText(mItems.get(position).getText());
		viewHolder.ivIcon.setImageResource(mItems.get(position).getResId());
	}

}
