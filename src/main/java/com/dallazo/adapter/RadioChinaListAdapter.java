/*
 * Lists ModelRadioRegions names in list_item_radio_type rows through the BaseListAdapter template;
 * RadioInterListAdapter reuses it unchanged.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelRadioRegions;

import java.util.List;

/**
 * 国内电台的地区列表，每行显示地区名（第一行可能是"本地台"）。点击由FragmentRadioMain处理。
 */
public class RadioChinaListAdapter extends BaseListAdapter<ModelRadioRegions> {

	public RadioChinaListAdapter(Context context, List<ModelRadioRegions> radioList) {
		super(radioList, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.list_item_radio_type;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.radioName = (TextView) convertView.findViewById(R.id.tvRadioTypeName);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		// No position is treated specially: a local-station entry at the top shows only its name,
		// like any other region.
		viewHolder.radioName.setText(mItems.get(position).getName());
	}

	/**
	 * Package-private, so subclasses such as RadioInterListAdapter bind rows through this same
	 * holder.
	 */
	class MyViewHolder extends ViewHolder {
		public TextView radioName;
	}
}
