/*
 * Fills a GridView with square cells, one per entry in the history list, each showing a book cover
 * and name. getView inflates a cell only when no recycled view is offered and caches its views in
 * a ViewHolder tag. It then sizes and fills the cell on every call. A null entry in the list is
 * drawn as a clear cell instead of a book.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.fragment.FragmentHistoryBookList;
import com.dallazo.manager.AsyncImageLoadManager;
import com.dallazo.model.ModelBook;
import com.dallazo.util.MethodsUtil;

import java.util.List;

public class HistoryBookListAdapter extends BaseAdapter {
	private FragmentHistoryBookList fragment;
	private List<ModelBook> bookList;
	private Context mContext;
	private GridView listView;
	private AsyncImageLoadManager mAsyncImageLoader;

	/**
	 * The context comes from the fragment's activity, so the fragment must be attached when the
	 * adapter is built.
	 */
	public HistoryBookListAdapter(FragmentHistoryBookList fragment, GridView lv,
			List<ModelBook> data) {
		this.fragment = fragment;
		mContext = fragment.getActivity();
		listView = lv;
		bookList = data;
		mAsyncImageLoader = AsyncImageLoadManager.getAsyncImageLoader();
	}

	public int getCount() {
		return bookList.size();
	}

	public Object getItem(int position) {
		return bookList.get(position);
	}

	/**
	 * Item ids are simply the positions.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Cells are inflated only when the grid has none to reuse. The tag carries the looked-up
		// views to later calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.history_book_item, null);
			viewHolder.bookCover = (ImageView) convertView
					.findViewById(R.id.ivBookCover);
			viewHolder.bookName = (TextView) convertView
					.findViewById(R.id.tvBookName);
			viewHolder.tvClear = (TextView) convertView
					.findViewById(R.id.tvClear);
			viewHolder.llBookName = convertView.findViewById(R.id.llBookName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Fits five cells across, with one pixel spare each: a 1080-pixel-wide grid gives 215 by
		// 215 cells. This is set on every call, because inflating with a null root applies no
		// layout params from the layout file.
		int width = parent.getWidth() / 5 - 1;
		int height = width;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
		convertView.setLayoutParams(param);
		viewHolder.tvClear.setVisibility(View.GONE);
		ModelBook book = bookList.get(position);
		// A null book turns the cell into the clear entry, hiding the cover and name. Both
		// branches set all three views because a recycled cell may still have the other look.
		if (book == null) {
			viewHolder.llBookName.setVisibility(View.GONE);
			viewHolder.bookCover.setVisibility(View.GONE);
			viewHolder.tvClear.setVisibility(View.VISIBLE);
		} else {
			viewHolder.llBookName.setVisibility(View.VISIBLE);
			viewHolder.bookCover.setVisibility(View.VISIBLE);
			viewHolder.tvClear.setVisibility(View.GONE);

			viewHolder.bookName.setText(book.getName());
			MethodsUtil.setBookCoverView(book, viewHolder.bookCover);
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView bookCover;
		public TextView bookName;
		public View llBookName;
		public TextView tvClear;
	}
}
