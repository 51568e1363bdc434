/*
 * Binds a chapter list for the timer-close screen, showing each chapter's title and two markers: a
 * check for the chapter chosen in this adapter and a play tag for the chapter PlayerManager
 * currently holds. Both markers match rows by comparing audio URLs, not object identity, so a
 * separate ModelChapter instance with the same URL is still marked. The selection is set at
 * construction and can be changed with setSelectedChapter, but rows only show a new value when
 * they are bound again.
 */
package com.dallazo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;

import java.util.List;

/**
 * 定时关闭_章节列表
 */
public class TimerCloseChapterListAdapter extends BaseListAdapter<ModelChapter> {
	/**
	 * Chapter whose row shows the check mark; while it is null every check stays hidden.
	 */
	private ModelChapter mSelectedChapter;

	public TimerCloseChapterListAdapter(List<ModelChapter> items, Context context,ModelChapter selectedChapter) {
		super(items, context);
		setSelectedChapter(selectedChapter);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_timer_close_list;
	}

	@Override
	protected void initViews(View convertView) {
		// setValuesForViews reads the holder fields filled here, so the IDs looked up below must
		// all exist in item_timer_close_list.
		MyViewHolder viewHolder = (MyViewHolder) holder;

		viewHolder.ivOk = (ImageView) convertView.findViewById(R.id.ivOk);
		viewHolder.ivPlayTag = (ImageView) convertView.findViewById(R.id.ivPlayTag);
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
	}

	@Override
	@SuppressLint("SetTextI18n") 
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		  // A null title falls back to a label built from the chapter number, so number 3 is shown
		  // as "第3章"; an empty title is not null and is shown as it is.
		  String s = mItems.get(position).getTitle() ;
		  if(s == null)
		  {
			  s  = "第" + mItems.get(position).getNumber() + "章";
		  }

		viewHolder.tvTitle.setText(s);
		if(getSelectedChapter() != null && getSelectedChapter().getAudioURL().equals(mItems.get(position).getAudioURL()))
		{
			viewHolder.ivOk.setVisibility(View.VISIBLE);
		}else
		{
			// INVISIBLE instead of GONE keeps the icon's space in the layout, so a reused row is
			// fully reset whichever branch ran before.
			viewHolder.ivOk.setVisibility(View.INVISIBLE);
		}
		
		// The player's current chapter is read on every bind, so the play tag only moves to
		// another row after the list is redrawn.
		if(PlayerManager.getInstance().getChapter() != null && PlayerManager.getInstance().getChapter().getAudioURL().equals(mItems.get(position).getAudioURL())){
			viewHolder.ivPlayTag.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivPlayTag.setVisibility(View.INVISIBLE);
		}
	}

	class MyViewHolder extends ViewHolder {
		private ImageView ivOk;
		private ImageView ivPlayTag;
		private TextView tvTitle;
	}

	public ModelChapter getSelectedChapter() {
		return mSelectedChapter;
	}

	public void setSelectedChapter(ModelChapter mSelectedChapter) {
		this.mSelectedChapter = mSelectedChapter;
	}

	
}
