/*
 * Lists favourite books for an editing screen, with a checkbox on each row. Each bind ticks the
 * box when the hosting activity's checkFileList holds that book.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityLikeBookEditor;
import com.dallazo.model.ModelBook;

import java.util.List;

public class LikeBookEditorListAdapter extends BaseListAdapter<ModelBook> {
	public LikeBookEditorListAdapter(List<ModelBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_like_book_editor_list;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.checkBox  = (CheckBox) convertView.findViewById(R.id.cbChooseState);
		viewHolder.fileName = (TextView) convertView
				.findViewById(R.id.tvDownloadingFileName);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		// mContext must be an ActivityLikeBookEditor, because the selection state lives in its
		// checkFileList and not in the adapter.
		ActivityLikeBookEditor activity = (ActivityLikeBookEditor)mContext;
		ModelBook book = mItems.get(position);
		// The box is set both ways on every bind so a recycled row does not keep the previous
		// book's tick. contains matches books using the list's equality test.
		if(activity.checkFileList.contains(book)){
			viewHolder.checkBox.setChecked(true);
		}else{
			viewHolder.checkBox.setChecked(false);
		}
		viewHolder.fileName.setText(book.getName());
	}

	public class MyViewHolder extends ViewHolder {
		public TextView fileName;
		public CheckBox checkBox;
	}

}
