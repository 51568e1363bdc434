/*
 * Supplies a list adapter for joke items: it fills in the base adapter's holder, layout and view
 * hooks so each row shows one joke's content text. A null item hides its row instead.
 */
package com.belradex.joke;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallazo.adapter.BaseListAdapter;

import java.util.List;

/**
 * Description: 段子列表
 */
public class WordJokeListAdapter extends BaseListAdapter<ModelJoke> {
	
	public WordJokeListAdapter(List<ModelJoke> list, Context context) {
		super(list, context);
	}
	
	private class MyViewHolder extends BaseListAdapter<ModelJoke>.ViewHolder
	{
		private TextView tvContent;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.joke_word_joke_list_adapter;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder myHolder = (MyViewHolder)holder;
		myHolder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		// A null entry collapses the row with GONE. The VISIBLE branch resets it, because the same
		// row view may have been hidden for an earlier null item.
		if (mItems.get(position) == null) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			MyViewHolder myHolder = (MyViewHolder)holder;	
			myHolder.tvContent.setText(mItems.get(position).getContent());
		}
	}
	
}
