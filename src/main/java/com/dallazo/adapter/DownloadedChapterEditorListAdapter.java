/*
 * Binds a book's chapters into checkable rows for choosing downloaded chapters, reusing the
 * download_chapter_item layout. Every row shows its checkbox and a black title, with no
 * download-state check. Checkbox clicks add or remove chapters in mCheckedChapters, read by
 * callers through getCheckedChapters. In multi-choice mode one click applies to all positions in
 * mSelectedItem, which callers fill through getSelectedItem and which also turns those rows grey.
 * notifyDataSetChanged after each change redraws rows from these collections.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadedChapterEditorListAdapter extends
		BaseListAdapter<ModelChapter> {

	public final static int MODE_SINGLE_CHOICE = 1;
	public final static int MODE_MORE_CHOICE = 2;
	private ModelBook mBook;
	/**
	 * Positions greyed and used by multi-choice clicks; only read here, changed by callers through
	 * getSelectedItem.
	 */
	private Set<Integer> mSelectedItem;

	private int mSelectedMode = MODE_SINGLE_CHOICE;

	/**
	 * A list, so the multi-choice add checks contains first to hold each chapter once.
	 */
	private List<ModelChapter> mCheckedChapters;

	public DownloadedChapterEditorListAdapter(List<ModelChapter> items,
			Context context, ModelBook book) {
		super(items, context);
		mBook = book;
		mCheckedChapters = new ArrayList<ModelChapter>();
		mSelectedItem = new HashSet<Integer>();
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.download_chapter_item;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder myViewHolder = (MyViewHolder) holder;

		myViewHolder.chapterName = (TextView) convertView
				.findViewById(R.id.tvChapterNameId);

		myViewHolder.checkBox = (CheckBox) convertView
				.findViewById(R.id.cbChooseState);

		myViewHolder.downloadTag = (ImageView) convertView
				.findViewById(R.id.ivDownloadedTag);

	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		final MyViewHolder myViewHolder = (MyViewHolder) holder;
		ModelChapter chapter = mItems.get(position);

		// Set on each bind so a reused row view carries nothing over from earlier state.
		myViewHolder.checkBox.setVisibility(View.VISIBLE);
		myViewHolder.chapterName.setTextColor(Color.parseColor("#000000"));
		myViewHolder.chapterName.setText(chapter.getTitle());

		// Check state comes from mCheckedChapters on every bind, not from the view.
		if (mCheckedChapters.contains(chapter)) {
			myViewHolder.checkBox.setChecked(true);
		} else {
			myViewHolder.checkBox.setChecked(false);
		}

		if (mSelectedItem.contains(position)) {
			convertView.setBackgroundColor(Color.GRAY);
		} else {
			convertView
					.setBackgroundResource(R.drawable.book_list_item_selector);
		}

		// Replaced on each bind so the captured position matches the chapter this row now shows.
		myViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = myViewHolder.checkBox.isChecked();

				// in multi-choice mode the new state applies to every selected row
				if (mSelectedMode == MODE_MORE_CHOICE) {
					// Example: selected {0, 3} and the box now checked adds the chapters at 0 and
					// 3 unless present; unchecking removes both, whichever row was clicked.
					if (isChecked) {
						for (Integer i : mSelectedItem) {
							if (!mCheckedChapters.contains(mItems.get(i))) {
								mCheckedChapters.add(mItems.get(i));
							}
						}
					} else {
						for (Integer i : mSelectedItem) {
							mCheckedChapters.remove(mItems.get(i));
						}
					}
				} else {
					if (isChecked) {
						mCheckedChapters.add(mItems.get(position));
					} else {
						mCheckedChapters.remove(mItems.get(position));
					}
				}

				// Redraws all rows so every changed box shows its new state.
				notifyDataSetChanged();
			}
		});

	}

	public List<ModelChapter> getCheckedChapters() {
		return mCheckedChapters;
	}

	public Set<Integer> getSelectedItem() {
		return mSelectedItem;
	}

	public int getSelectedMode() {
		return mSelectedMode;
	}

	/**
	 * Only MODE_MORE_CHOICE is tested, so any other value acts as single choice.
	 */
	public void setSelectedMode(int mSelectedMode) {
		this.mSelectedMode = mSelectedMode;
	}

	public class MyViewHolder extends BaseListAdapter<ModelChapter>.ViewHolder {
		public TextView chapterName;
		public CheckBox checkBox;
		public ImageView downloadTag;

	}
}
