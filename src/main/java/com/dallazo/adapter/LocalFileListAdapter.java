/*
 * Lists files by name only. Each row shows File.getName, the last part of the file's path, and the
 * adapter keeps no other state.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallazo.R;

import java.io.File;
import java.util.List;

public class LocalFileListAdapter extends BaseListAdapter<File> {
	public LocalFileListAdapter(List<File> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}
	
	@Override
	protected int getLayResId() {
		return R.layout.item_local_file_list;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		// The name is the only view the row needs to bind.
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
	}

	@Override
	protected void setValuesForViews(View convertView, final int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvName.setText(mItems.get(position).getName());
	}

	class MyViewHolder extends ViewHolder {
		private TextView tvName;
	}
}
