/*
 * Inherits every row behaviour from RadioChinaListAdapter; only the type differs, so callers can
 * tell the two lists apart.
 */
package com.dallazo.adapter;

import android.content.Context;

import com.dallazo.model.ModelRadioRegions;

import java.util.List;

/**
 * 国际电台的地区列表，行的样式与国内电台列表相同。
 */
public class RadioInterListAdapter extends RadioChinaListAdapter {

	public RadioInterListAdapter(Context context, List<ModelRadioRegions> radioList) {
		super(context, radioList);
	}
}
