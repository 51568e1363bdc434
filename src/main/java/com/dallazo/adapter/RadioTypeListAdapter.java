/*
 * Shows radio categories in a grid, each cell pairing a category name with an icon looked up by
 * that exact name. The icon's size is read once, when the class loads, from icon_radio_1. Every
 * cell scales its icon to about half the parent's width while keeping that aspect ratio.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.model.ModelRadioRegions;

import java.util.HashMap;
import java.util.List;

public class RadioTypeListAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ModelRadioRegions> radioList;
	
	/**
	 * Keys have to match ModelRadioRegions.getName() exactly. A name that is not listed gets no
	 * icon resource.
	 */
	private static HashMap<String, Integer> iconHash = new HashMap<String, Integer>();
	/**
	 * Shared by all instances and set only from icon_radio_1, so every category icon is scaled as
	 * if it had that icon's proportions.
	 */
	private static int iconWidth, iconHeight;
	
	static {
		iconHash.put("推荐", R.drawable.icon_radio_1);
		iconHash.put("新闻", R.drawable.icon_radio_2);
		iconHash.put("音乐", R.drawable.icon_radio_3);
		iconHash.put("经济", R.drawable.icon_radio_4);
		iconHash.put("综合", R.drawable.icon_radio_5);
		iconHash.put("交通", R.drawable.icon_radio_6);
		iconHash.put("体育", R.drawable.icon_radio_7);
		iconHash.put("都市", R.drawable.icon_radio_8);
		iconHash.put("生活", R.drawable.icon_radio_9);
		iconHash.put("文艺", R.drawable.icon_radio_10);
		iconHash.put("旅游", R.drawable.icon_radio_11);
		iconHash.put("曲艺", R.drawable.icon_radio_12);
		iconHash.put("外语", R.drawable.icon_radio_13);
		iconHash.put("方言", R.drawable.icon_radio_14);
		
		// inJustDecodeBounds makes decodeResource fill only outWidth and outHeight, with no bitmap
		// allocated. It needs MyApp.mInstance to be set before this class first loads.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.icon_radio_1, options);
		iconWidth = options.outWidth;
		iconHeight = options.outHeight;
	}
	
	public RadioTypeListAdapter(Context context, List<ModelRadioRegions> radioList){
		this.mContext = context;
		this.radioList = radioList;
	}

	@Override
	public int getCount() {
		return radioList.size();
	}

	@Override
	public Object getItem(int position) {
		return radioList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_radio_type,null);
			holder.radioIcon = (ImageView) convertView.findViewById(R.id.ivRadioTypeIcon);
			holder.radioName = (TextView) convertView.findViewById(R.id.tvRadioTypeName);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ModelRadioRegions radioType = radioList.get(position);
		holder.radioName.setText(radioType.getName());
		Integer iconRes = iconHash.get(radioType.getName());
		// Names with no entry fall back to resource 0.
		holder.radioIcon.setImageResource(iconRes != null ? iconRes : 0);
		
		//按图标原始宽高比缩放到半个父视图宽度
		int pwidth = (parent.getWidth()/2 - 15);
		// For example, a 720-pixel parent gives a width of 345. A 200x150 icon then gets a height
		// of 150*345/200 = 258, because integer division drops the fraction.
		int pheight = iconHeight * pwidth / iconWidth;
		// These LinearLayout params assume the icon sits directly inside a LinearLayout in
		// grid_item_radio_type.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(pwidth, pheight);
		holder.radioIcon.setLayoutParams(param);
		return convertView;
	}

	public class ViewHolder{
		public ImageView radioIcon;
		public TextView radioName;
	}
}
