/*
 * Binds pending download files into checkable rows labelled with book name and chapter number.
 * Checkbox clicks add or remove files in checkedFiles, read by callers through getCheckedFiles. In
 * multi-choice mode a click applies to every position in mSelectedItem, a set callers fill through
 * getSelectedItem and which also greys those rows. Each change ends with notifyDataSetChanged so
 * all rows are redrawn from the two sets.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.download.DownloadFile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadingEditorListAdapter extends
		BaseListAdapter<DownloadFile> {

	public final static int MODE_SINGLE_CHOICE = 1;
	public final static int MODE_MORE_CHOICE = 2;
	/**
	 * A set, so re-adding a file already present is a no-op as judged by DownloadFile
	 * equals/hashCode; the multi-choice loop therefore needs no contains check.
	 */
	private Set<DownloadFile> checkedFiles;
	/**
	 * Positions greyed and used by multi-choice clicks; this class only reads it.
	 */
	private Set<Integer> mSelectedItem;

	private int mSelectedMode = MODE_SINGLE_CHOICE;

	public DownloadingEditorListAdapter(List<DownloadFile> items,
			Context context) {
		super(items, context);
		checkedFiles = new HashSet<DownloadFile>();
		mSelectedItem = new HashSet<Integer>();
	}

	@Override
	protected BaseListAdapter<DownloadFile>.ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.downloading_editor_list_item;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		viewHolder.checkBox = (CheckBox) convertView
				.findViewById(R.id.cbChooseState);
		viewHolder.fileName = (TextView) convertView
				.findViewById(R.id.tvDownloadingFileName);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		final MyViewHolder viewHolder = (MyViewHolder) holder;
		DownloadFile file = mItems.get(position);

		// Check state is restored from checkedFiles on every bind, so reused row views show the
		// right state.
		if (checkedFiles.contains(file)) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}

		// Label is book name, a dash, then chapter number, e.g. book A at chapter 3 shows A-3.
		viewHolder.fileName.setText(file.getBook().getName() + "-"
				+ file.getChapter().getNumber());

		if (mSelectedItem.contains(position)) {
			convertView.setBackgroundColor(Color.GRAY);
		} else {
			convertView
					.setBackgroundResource(R.drawable.book_list_item_selector);
		}

		// A fresh listener per bind keeps the captured position in step with the file shown.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = viewHolder.checkBox.isChecked();

				// in multi-choice mode the new state applies to every selected row
				if (mSelectedMode == MODE_MORE_CHOICE) {
					// Example: selected {1, 4} and the box now checked adds files at 1 and 4;
					// unchecking removes both. The clicked row changes only if its position is
					// selected.
					if (isChecked) {
						for (Integer i : mSelectedItem) {
							checkedFiles.add(mItems.get(i));
						}
					} else {
						for (Integer i : mSelectedItem) {
							checkedFiles.remove(mItems.get(i));
						}
					}
				} else {
					if (isChecked) {
						checkedFiles.add(mItems.get(position));
					} else {
						checkedFiles.remove(mItems.get(position));
					}
				}

				// Redraws all rows so every selected row's box shows the new state.
				notifyDataSetChanged();
			}
		});
	}

	public Set<Integer> getSelectedItem() {
		return mSelectedItem;
	}

	public int getSelectedMode() {
		return mSelectedMode;
	}

	/**
	 * Only MODE_MORE_CHOICE is tested; any other value acts as single choice.
	 */
	public void setSelectedMode(int mSelectedMode) {
		this.mSelectedMode = mSelectedMode;
	}

	public Set<DownloadFile> getCheckedFiles() {
		return checkedFiles;
	}

	public class MyViewHolder extends
			BaseListAdapter<DownloadFile>.ViewHolder {
		public CheckBox checkBox;
		public TextView fileName;
	}
}
