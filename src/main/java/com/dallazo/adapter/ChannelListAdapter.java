/*
 * Shows channels as grid cells, one fifth of the parent's width. Each cell's height is scaled by
 * the aspect ratio of faxian_icon1, which is measured once when the class loads. A null entry
 * hides its whole cell. Two fixed names render as text-only cells. Every other channel shows its
 * title and an icon picked by channel id in getImageResid.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.model.ModelChannel;

import java.util.List;

public class ChannelListAdapter extends BaseListAdapter<ModelChannel> {
  
	/**
	 * Static, so they are measured once per class load and shared by every instance. They are used
	 * only as a ratio in getView.
	 */
	private static int iconWidth;
	private static int iconHeight;
	
	static{
		// 通过BitmapFactory对图片进行解码，设置inJustDecodeBounds的值为true，
		//这样解码器就不会为Bitmap分配内存空间，但是可以得到图片的宽高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads resources through MyApp.mInstance, so the application instance must be set before
		// this class is first loaded.
		BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.faxian_icon1, options);
		iconWidth = options.outWidth;
		iconHeight = options.outHeight;
	}
	
    
    public ChannelListAdapter(List<ModelChannel> items, Context context) {  
        super(items, context);
    }
	@Override
	protected ViewHolder getViewHolder() {
		return  new MyViewHolder();
	}
	@Override
	protected int getLayResId() {
		return R.layout.channel_list_item;
	}
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        if (convertView == null) {  
            // The holder is created before initViews fills it and is kept as the tag for recycled
            // views.
            holder = getViewHolder(); 
    		convertView = LayoutInflater.from(this.mContext).inflate(getLayResId(), null);
            initViews(convertView);
    		convertView.setTag(holder);
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }
        
		int width = parent.getWidth() / 5 - 1;
		// Multiplying before dividing keeps integer precision. For example, a 120 x 150 icon in a
		// 500 px parent gives width 99 and height 150 * 99 / 120 = 123.
		int height = iconHeight * width / iconWidth;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
		convertView.setLayoutParams(param);
        setValuesForViews(convertView, position);
        return convertView;  
    } 
	@Override
	protected void initViews(View convertView) {  
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvChannelTitle = (TextView) convertView.findViewById(R.id.tvChannelTitle);
		viewHolder.ivChannelIcon = (ImageView) convertView.findViewById(R.id.ivChannelIcon);
		viewHolder.llTitle = convertView.findViewById(R.id.llTitle);
		viewHolder.tvOp = (TextView) convertView.findViewById(R.id.tvOp);
	}
	@Override
	protected void setValuesForViews(View convertView, int position) {  
		// A null entry hides the cell without touching the holder. A recycled view is made visible
		// again in the other branch.
		if(mItems.get(position) == null) {
			convertView.setVisibility(View.GONE);
		}else {
			convertView.setVisibility(View.VISIBLE);
			MyViewHolder viewHolder = (MyViewHolder) holder;
			// The two names are compared exactly, embedded newline included. Those cells show the
			// name in tvOp and hide the icon, the title and the title row.
			if("播放\n记录".equals(mItems.get(position).getName()) || "播放\n页面".equals(mItems.get(position).getName())) {
				viewHolder.tvOp.setVisibility(View.VISIBLE);
				viewHolder.ivChannelIcon.setVisibility(View.GONE);
				viewHolder.tvChannelTitle.setVisibility(View.GONE);
				viewHolder.llTitle.setVisibility(View.GONE);
				viewHolder.tvOp.setText(mItems.get(position).getName());
			}else {
				viewHolder.tvOp.setVisibility(View.GONE);
				viewHolder.ivChannelIcon.setVisibility(View.VISIBLE);
				viewHolder.tvChannelTitle.setVisibility(View.VISIBLE);
				viewHolder.llTitle.setVisibility(View.VISIBLE);
				// A null or empty name hides only tvChannelTitle, while llTitle stays visible.
				if(mItems.get(position).getName() != null && mItems.get(position).getName().length() !=0) {
					viewHolder.tvChannelTitle.setVisibility(View.VISIBLE);
					viewHolder.tvChannelTitle.setText(mItems.get(position).getName());
				}else {
					viewHolder.tvChannelTitle.setVisibility(View.GONE);
				}
				int resId = getImageResid(mItems.get(position).getId());
				// An id with no mapping yields 0. The image is then not set, so a recycled cell
				// keeps the icon it last showed.
				if(resId != 0)
					viewHolder.ivChannelIcon.setImageResource(resId);
			}
			
		}
	}  
     
    public class MyViewHolder  extends ViewHolder{
    	public ImageView ivChannelIcon;
    	public TextView tvChannelTitle;
    	public View llTitle;
    	public TextView tvOp;
    }
    /**
     * Maps a channel id to a drawable, returning 0 for any id not listed. The long is cast to int
     * before the switch. Some ids share a drawable: -4384 and -4373 both map to duanzi, and -4377
     * and -4375 both map to txtbooks.
     */
    private int getImageResid(long channelId) {
    	int resId = 0;
    	switch ((int)channelId) {
		case -4384:
			resId = R.drawable.duanzi;
			break;
		case -4377:
			resId = R.drawable.txtbooks;
			break;
		case -4376:
			resId = R.drawable.buylottery;
			break;
		case -4375:
			resId = R.drawable.txtbooks;
			break;
		case -4374:
			resId = R.drawable.hotgames;
			break;
		case -4373:
			resId = R.drawable.duanzi;
			break;
		case -4372:
			resId = R.drawable.hotapps;
			break;
		case -4371:
			resId = R.drawable.kurings;
			break;
		case -4370:
			resId = R.drawable.faxian_icon12;
			break;
		case -4369:
			resId = R.drawable.faxian_icon_search;
			break;
		case 35:
			resId = R.drawable.faxian_icon1;
			break;
		case 36:
			resId = R.drawable.faxian_icon2;
			break;
		case 37:
			resId = R.drawable.faxian_icon6;
			break;
		case 38:
			resId = R.drawable.faxian_icon5;
			break;
		case 39:
			resId = R.drawable.faxian_icon10;
			break;
		case 40:
			resId = R.drawable.faxian_icon7;
			break;
		case 41:
			resId = R.drawable.faxian_icon9;
			break;
		case 42:
			resId = R.drawable.faxian_icon3;
			break;
		case 43:
			resId = R.drawable.faxian_icon8;
			break;
		case 79:
			resId = R.drawable.faxian_icon11;
			break;
		case 256:
			resId = R.drawable.faxian_icon4;
			break;
		}
    	return resId;
    }
   
}
