/*
 * Binds each recommended app to a list row showing its icon, name and description, plus a button
 * whose label and action depend on whether the package has a launch intent on the device. The view
 * holder created by getViewHolder is read back through the inherited holder field, first in
 * initViews to store the row's widgets and then in setValuesForViews to fill them. The button
 * opens an installed app, or tries a direct download and falls back to a market link.
 */
package com.belradex.recommendapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.adapter.BaseListAdapter;

import java.util.List;

public class RecommendAppsListApater extends BaseListAdapter<ModelApp> {

    public static String WEBVIEW_IMAGE_STYLE_2 = "<body style=\"margin: 0; padding: 0;background-color: #EEF2EE\"><img src=\"%s\" width=\"%d\" /></body>";

    public RecommendAppsListApater(List<ModelApp> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.recommend_app_list_item;
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
        viewHolder.tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);
        viewHolder.tvAppDes = (TextView) convertView.findViewById(R.id.tvAppDes);
        viewHolder.btnDownloadAll = (Button) convertView.findViewById(R.id.btnDownload);
    }

    @Override
    protected void setValuesForViews(View convertView, final int position) {
        // A null entry hides the row and returns before the holder is touched. The else branch
        // must reset VISIBLE, or a reused view hidden for an earlier null entry would stay hidden.
        if (mItems.get(position) == null) {
            convertView.setVisibility(View.GONE);
            return;
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvAppDes.setText(mItems.get(position).getDescription());
        viewHolder.tvAppName.setText(mItems.get(position).getName());
        MethodsUtil.setImageViewImageAllways(mContext, mItems.get(position).getIconImage(), viewHolder.imageView);
        // An app counts as installed when the package manager returns a launch intent for its
        // package name.
        if (RecommendAppsManager.checkAppInstalled(mContext, mItems.get(position).getPackageName())) {
            viewHolder.btnDownloadAll.setText("打开");
            // A new listener is set on every bind, so a reused button never keeps the action of
            // the row it showed before.
            viewHolder.btnDownloadAll.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RecommendAppsManager.openApp(mContext, mItems.get(position).getPackageName());
                }
            });
        } else {
            viewHolder.btnDownloadAll.setText("下载");
            viewHolder.btnDownloadAll.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startDownloadApk returns false only when the item has no download URL. Only
                    // then is the market URI tried; any exception, such as no app handling it,
                    // ends in a toast instead.
                    if (!RecommendAppsManager.startDownloadApk(mContext, mItems.get(position))) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");

                            intent.setData(Uri.parse("market://details?id=" + mItems.get(position).getPackageName()));

                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            MethodsUtil.showToast(mContext, "没有下载链接");
                        }
                    }
                }
            });
        }
    }

    public class MyViewHolder extends ViewHolder {
        public ImageView imageView;
        public TextView tvAppName;
        public TextView tvAppDes;

        private Button btnDownloadAll;
    }

}
