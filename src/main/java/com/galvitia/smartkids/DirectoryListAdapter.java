/*
 * Keeps DirectoryListText items in the order they were added and gives the list one
 * DirectoryTextView per position. A new row is built from the whole item, while a recycled row
 * only has its text replaced. Ids are plain positions.
 */
package com.galvitia.smartkids;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One DirectoryTextView row per DirectoryListText.
 */
public class DirectoryListAdapter extends BaseAdapter {

	private Context mContext;

	private List<DirectoryListText> mItems = new ArrayList<DirectoryListText>();

	public DirectoryListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(DirectoryListText it) {
		mItems.add(it);
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		mItems.clear();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DirectoryTextView btv;
		if (convertView == null) {
			btv = new DirectoryTextView(mContext, mItems.get(position));
		} else {
			// The cast expects every recycled view from this list to be a DirectoryTextView. Only
			// the text is reset, so any other state the row was built with stays from its earlier
			// item.
			btv = (DirectoryTextView) convertView;
			btv.setText(mItems.get(position).getText());
		}
		return btv;
	}
}
