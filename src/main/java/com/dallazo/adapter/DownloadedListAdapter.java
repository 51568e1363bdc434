/*
 * Binds downloaded books into rows showing cover, name, author, finished chapters out of the
 * total, and a play marker. The finished count is fetched from DownloadManager on each bind. The
 * marker shows on the row whose book id matches the book PlayerManager holds, and only while the
 * player is not IDLE. There is no selection state: rows reflect the two managers' state at the
 * time they are drawn.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.download.DownloadManager;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

import java.util.List;

public class DownloadedListAdapter extends BaseListAdapter<ModelBook> {

	public DownloadedListAdapter(List<ModelBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected BaseListAdapter<ModelBook>.ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.downloaded_list_item;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		viewHolder.playTag = (ImageView) convertView
				.findViewById(R.id.ivPlayTag);
		viewHolder.bookCover = (ImageView) convertView
				.findViewById(R.id.ivBookCover);
		viewHolder.bookName = (TextView) convertView
				.findViewById(R.id.tvBookName);
		viewHolder.bookAuthor = (TextView) convertView
				.findViewById(R.id.tvBookAuthor);
		viewHolder.downloadInfo = (TextView) convertView
				.findViewById(R.id.tvDownloadInfo);
		viewHolder.nextIcon = (ImageView) convertView
				.findViewById(R.id.ivNextTag);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		ModelBook book = mItems.get(position);

		viewHolder.bookName.setText(book.getName());
		viewHolder.bookAuthor.setText(book.getAuthor());

		viewHolder.bookCover.setTag(book.getCoverImage());
		// Read fresh on each bind, so a redraw picks up newly finished chapters.
		int finishChapterCount = DownloadManager.getInstance()
				.getBookFinishFileCount(book);
		// Example: 4 finished of 12 chapters reads 已下载4章，共12章.
		viewHolder.downloadInfo.setText("已下载" + finishChapterCount + "章，共"
				+ book.getChapterCount() + "章");

		// mark the book that is currently loaded in the player
		if (PlayerManager.getInstance().getState() != PlayerManager.PlayState.IDLE) {
			// getBook is read only after the IDLE check, and books are matched by id rather than
			// by object.
			if (book.getId() == PlayerManager.getInstance().getBook().getId()) {
				// INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or
				// not their book is playing.
				viewHolder.playTag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.playTag.setVisibility(View.INVISIBLE);
			}
		} else {
			// Every branch sets the marker, so a reused row view drops a marker left from an
			// earlier book.
			viewHolder.playTag.setVisibility(View.INVISIBLE);
		}

		MethodsUtil.setBookCoverView(book, viewHolder.bookCover);
	}

	public class MyViewHolder extends BaseListAdapter<ModelBook>.ViewHolder {
		public ImageView playTag;
		public ImageView bookCover;
		public ImageView nextIcon;
		public TextView bookName;
		public TextView bookAuthor;
		public TextView downloadInfo;
	}
}
