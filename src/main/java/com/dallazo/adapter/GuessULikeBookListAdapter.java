/*
 * Binds ModelBook rows of book_item through the BaseListAdapter template and reads PlayerManager
 * on every bind to mark the book now playing, so notifyDataSetChanged is what refreshes the mark
 * after playback changes.
 */
package com.dallazo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.fragment.FragmentGuessULikeBookList;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

import java.util.List;

/**
 * 猜你喜欢_书籍列表：每行显示封面、书名和作者，正在播放的书显示播放标记。点击由fragment处理。
 */
public class GuessULikeBookListAdapter extends BaseListAdapter<ModelBook> {

	public GuessULikeBookListAdapter(FragmentGuessULikeBookList fragment, ListView listView, List<ModelBook> bookList) {
		// The fragment's activity becomes the context used to inflate rows.
		super(bookList, fragment.getActivity());
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.book_item;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.playTag = (ImageView) convertView.findViewById(R.id.ivPlayTag);
		viewHolder.bookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
		viewHolder.bookName = (TextView) convertView.findViewById(R.id.tvBookName);
		viewHolder.bookAuthor = (TextView) convertView.findViewById(R.id.tvBookAuthor);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		// The mark needs three things: the player in any state other than IDLE, a book held by the
		// player, and that book's id equal to this row's.
		ModelBook book = mItems.get(position);
		// 行会复用，两种情况都要设置播放标记
		if (PlayerManager.getInstance().getState() != PlayerManager.PlayState.IDLE && PlayerManager.getInstance().getBook() != null
				&& PlayerManager.getInstance().getBook().getId() == book.getId()) {
			viewHolder.playTag.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the tag's space, so the row's layout stays the same whether or not
			// the mark shows.
			viewHolder.playTag.setVisibility(View.INVISIBLE);
		}
		viewHolder.bookName.setText(book.getName());
		viewHolder.bookAuthor.setText(book.getAuthor());
		// The cover is set on every bind, because a recycled row still shows the previous book's
		// cover until it is replaced.
		MethodsUtil.setBookCoverView(book, viewHolder.bookCover);
	}

	class MyViewHolder extends ViewHolder {
		public ImageView playTag;
		public ImageView bookCover;
		public TextView bookName;
		public TextView bookAuthor;
	}
}
