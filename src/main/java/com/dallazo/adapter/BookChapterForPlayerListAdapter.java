/*
 * Lists a book's chapters on the playing screen. Each row shows the chapter title and, when one is
 * present, the creation time reformatted for display. The chapter PlayerManager currently holds
 * gets an icon and a lighter text colour. Views are reached through the holder that
 * BaseListAdapter sets before calling initViews and setValuesForViews.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 
 * 播放中 - 章节listView适配器
 * */
public class BookChapterForPlayerListAdapter extends BaseListAdapter<ModelChapter>{

	public BookChapterForPlayerListAdapter(List<ModelChapter> items,
			Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_book_chapter_for_player_list;
	}


	@Override
	protected void initViews(View convertView) {
		MyViewHolder myHolder = (MyViewHolder)holder;
		myHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		myHolder.tvUpdateTime = (TextView) convertView.findViewById(R.id.tvUpdateTime);
		myHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
	}
	
	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder myHolder = (MyViewHolder)holder;
		ModelChapter chapter = mItems.get(position);
		myHolder.tvTime.setText(chapter.getTitle());
		// A null or empty creation time hides tvUpdateTime. Otherwise the text is parsed with a
		// literal T, milliseconds and a numeric zone offset, then shown as yyyy-MM-dd HH:mm in the
		// device's default zone. On ParseException only the stack trace is printed and the views
		// are left as they were.
		if(chapter.getCreatedTime() != null && chapter.getCreatedTime().length() != 0) {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Date date;
			try {
				date = format.parse(chapter.getCreatedTime());
				format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				myHolder.tvUpdateTime.setText(format.format(date));
				myHolder.tvUpdateTime.setVisibility(View.VISIBLE);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}else {
			myHolder.tvUpdateTime.setVisibility(View.GONE);
		}
		
		// Local music files are matched to the playing chapter by audio URL, and every other play
		// type by chapter number. A null current chapter matches no row.
		if(PlayerManager.getInstance().getChapter() != null &&
				(
					(PlayerManager.getInstance().getPlayType() != PlayerManager.PlayType.LOCAL_MUSIC_FILE &&
						PlayerManager.getInstance().getChapter().getNumber() == mItems.get(position).getNumber()
					) 
					||
					(PlayerManager.getInstance().getPlayType() == PlayerManager.PlayType.LOCAL_MUSIC_FILE &&
					PlayerManager.getInstance().getChapter().getAudioURL().equals(mItems.get(position).getAudioURL())
					)
				)
		){
			myHolder.ivIcon.setVisibility(View.VISIBLE);
			myHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_f7f7f7));
			myHolder.tvUpdateTime.setTextColor(mContext.getResources().getColor(R.color.color_f7f7f7));
		}else {
			myHolder.ivIcon.setVisibility(View.GONE);
			myHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_6a696a));
			myHolder.tvUpdateTime.setTextColor(mContext.getResources().getColor(R.color.color_6a696a));
		}
	}

	public class MyViewHolder extends ViewHolder{
			TextView tvTime;
			TextView tvUpdateTime;
			ImageView ivIcon;
	    };

}
