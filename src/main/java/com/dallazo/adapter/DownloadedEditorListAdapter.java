/*
 * Binds downloaded books into rows with a checkbox, cover, name, author and a line counting
 * finished chapters. The count comes from DownloadManager.getBookFinishFileCount and the book's
 * chapter count. Check state is read from checkedBooks, which callers change through
 * getCheckedBooks. No click handling is attached here, so boxes change only when callers update
 * the set and the list is redrawn.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.download.DownloadManager;
import com.dallazo.model.ModelBook;
import com.dallazo.util.MethodsUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadedEditorListAdapter extends BaseListAdapter<ModelBook> {

	/**
	 * Books drawn as checked; membership follows ModelBook equals/hashCode, so adding a book
	 * already present changes nothing.
	 */
	private Set<ModelBook> checkedBooks;

	public DownloadedEditorListAdapter(List<ModelBook> items, Context context) {
		super(items, context);
		checkedBooks = new HashSet<ModelBook>();
	}

	@Override
	protected BaseListAdapter<ModelBook>.ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.downloaded_editor_list_item;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		viewHolder.checkBox = (CheckBox) convertView
				.findViewById(R.id.cbChooseState);
		viewHolder.bookCover = (ImageView) convertView
				.findViewById(R.id.ivBookCover);
		viewHolder.bookName = (TextView) convertView
				.findViewById(R.id.tvBookName);
		viewHolder.bookAuthor = (TextView) convertView
				.findViewById(R.id.tvBookAuthor);
		viewHolder.downloadInfo = (TextView) convertView
				.findViewById(R.id.tvDownloadInfo);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		ModelBook book = mItems.get(position);

		viewHolder.bookName.setText(book.getName());
		viewHolder.bookAuthor.setText(book.getAuthor());
		// Queried on every bind, so the count reflects downloads finished since the last redraw.
		int finishChapterCount = DownloadManager.getInstance()
				.getBookFinishFileCount(book);
		// Example: 3 finished out of 10 chapters gives 已下载3章，共10章.
		viewHolder.downloadInfo.setText("已下载" + finishChapterCount + "章，共"
				+ book.getChapterCount() + "章");

		// Set on both branches so a reused row view never keeps another book's check.
		if (checkedBooks.contains(book)) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}

		MethodsUtil.setBookCoverView(book, viewHolder.bookCover);
	}

	/**
	 * Returns the live set; changes show on the next redraw.
	 */
	public Set<ModelBook> getCheckedBooks() {
		return checkedBooks;
	}

	public class MyViewHolder extends BaseListAdapter<ModelBook>.ViewHolder {
		public CheckBox checkBox;
		public ImageView bookCover;
		public TextView bookName;
		public TextView bookAuthor;
		public TextView downloadInfo;
	}
}
