/*
 * Implements the view-holder pattern once for every list: getView inflates and tags a new row or
 * reuses a tagged one, sets the shared holder field to that row's holder, then lets the subclass
 * bind. mItems is kept by reference, so callers change it and call notifyDataSetChanged.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：数据在mItems，子类给出行布局、ViewHolder，并在initViews里查找控件、
 * 在setValuesForViews里绑定数据。两个方法执行时holder已是当前行的ViewHolder。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> mItems;
	protected Context mContext;
	/**
	 * One field for all rows: every getView overwrites it, so it is valid only inside that row's
	 * initViews and setValuesForViews calls.
	 */
	protected ViewHolder holder;

	public BaseListAdapter(List<T> items, Context context) {
		this.mItems = items;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when mItems changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = getViewHolder();
			// Inflated with no parent, so the layout_ attributes on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(getLayResId(), null);
			initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setValuesForViews(convertView, position);
		return convertView;
	}

	protected abstract ViewHolder getViewHolder();

	protected abstract int getLayResId();

	protected abstract void initViews(View convertView);

	protected abstract void setValuesForViews(View convertView, int position);

	public class ViewHolder {
	}
}
