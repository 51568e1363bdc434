/*
 * Feeds a ListView of radio channels, one row per ModelBook, inflating item_radio_channel_list and
 * keeping the row's views in a ViewHolder stored as the row's tag. On each bind the row checks
 * whether its book id matches the book PlayerManager currently holds, and only the matching row
 * shows the play marker. The subtitle shows the channel's current broadcast.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.fragment.FragmentRadioChannelList;
import com.dallazo.manager.AsyncImageLoadManager;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

import java.util.List;

public class RadioChannelListAdapter extends BaseAdapter{

	private Context mContext;
	private FragmentRadioChannelList fragment;
	private ListView listView;
	private List<ModelBook> bookList;
	private AsyncImageLoadManager mAsyncImageLoader;
	
	/**
	 * Takes its Context from the fragment's activity, so it has to be built while the fragment is
	 * attached, because getView inflates every row through that context.
	 */
	public RadioChannelListAdapter(FragmentRadioChannelList fragment, ListView listView, List<ModelBook> bookList){
		this.fragment = fragment;
		mContext = fragment.getActivity();
		this.listView = listView;
		this.bookList = bookList;
		this.mAsyncImageLoader = AsyncImageLoadManager.getAsyncImageLoader();
	}
	
	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id moves to another channel when the list is reordered
		// or changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so a new row is inflated and its
		// views are looked up once. A recycled row returns its holder through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_radio_channel_list,null);
			holder.playTag = (ImageView)convertView.findViewById(R.id.ivPlayTag);
			holder.bookCover = (ImageView)convertView.findViewById(R.id.ivBookCover);
			holder.bookName = (TextView)convertView.findViewById(R.id.tvBookName);
			holder.bookAuthor = (TextView)convertView.findViewById(R.id.tvBookAuthor);
			holder.nextIcon = (ImageView)convertView.findViewById(R.id.ivNextTag);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ModelBook book = bookList.get(position);
		// Both branches set the marker because a recycled row may still show the previous
		// channel's marker. A null current book leaves every row unmarked.
		if(PlayerManager.getInstance().getBook() != null && PlayerManager.getInstance().getBook().getId() == book.getId()){
			holder.playTag.setVisibility(View.VISIBLE);
		}else{
			holder.playTag.setVisibility(View.INVISIBLE);
		}
		holder.bookName.setText(book.getName());
		// An empty current broadcast shows a "no programme list" text. Otherwise the row shows
		// "Now playing:" followed by the broadcast name.
		if(book.getCurrentBroadcast().length() == 0){
			holder.bookAuthor.setText("暂无节目单");
		}else{
			holder.bookAuthor.setText("正在播放:"+book.getCurrentBroadcast());
		}
		MethodsUtil.setBookCoverView(book, holder.bookCover);
		return convertView;
	}

	public class ViewHolder{
		public ImageView playTag;
		public ImageView bookCover;
		public TextView bookName;
		public TextView bookAuthor;
		public ImageView nextIcon;
	}
}
