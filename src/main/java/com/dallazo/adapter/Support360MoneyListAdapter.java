/*
 * Lists ModelSupport360 money entries as rows with a check box, ticking the single entry held in
 * mSelectedSdcard. Callers change that entry through setSelectedSdcard and then redraw the list.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelSupport360;

import java.util.List;

public class Support360MoneyListAdapter extends BaseListAdapter<ModelSupport360> {
	private ModelSupport360 mSelectedSdcard;
	public Support360MoneyListAdapter(List<ModelSupport360> items, Context context, ModelSupport360 selectedSdcard) {
		super(items, context);
		mSelectedSdcard = selectedSdcard;
	}

	@Override
	protected BaseListAdapter<ModelSupport360>.ViewHolder getViewHolder() {

		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {

		return R.layout.item_support_360_money_list;
	}

	class MyViewHolder extends ViewHolder{
		private CheckBox cbChooseState;
		private TextView tvName;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.cbChooseState = (CheckBox) convertView.findViewById(R.id.cbChooseState);
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvName.setText(mItems.get(position).getMoney());
		// Identity check: only the exact selected instance is ticked, and a null selection leaves
		// every row unticked.
		if(getSelectedSdcard() != null && getSelectedSdcard() == mItems.get(position)){
			viewHolder.cbChooseState.setChecked(true);
		}else{
			viewHolder.cbChooseState.setChecked(false);
		}
	}
	public ModelSupport360 getSelectedSdcard() {
		return mSelectedSdcard;
	}
	/**
	 * Only stores the choice. Rows show the new selection after the list redraws.
	 */
	public void setSelectedSdcard(ModelSupport360 selectedSdcard) {
		mSelectedSdcard = selectedSdcard;
	}



}
