/*
 * Backs a list widget with LatestListText items that are added one at a time or replaced as a
 * whole list. getView turns each item into a LatestTextView row. A new row is built when no
 * recycled view is offered; otherwise the recycled row is rewritten with the item's two texts and
 * icon.
 */
package com.galvitia.smartkids;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class LatestListAdapter extends BaseAdapter {

	/** Remember our context so we can use it when constructing views. */
	private Context mContext;

	private List<LatestListText> mItems = new ArrayList<LatestListText>();

	public LatestListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(LatestListText it) {
		mItems.add(it);
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later addItem and clear calls change
	 * that same list.
	 */
	public void setListItems(List<LatestListText> lit) {
		mItems = lit;
	}

	/** @return The number of items in the list */
	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	/**
	 * A position outside the list gives false, because areAllItemsSelectable returns false.
	 */
	public boolean isSelectable(int position) {
		try {
			return mItems.get(position).isSelectable();
		} catch (IndexOutOfBoundsException ex) {
			return areAllItemsSelectable();
		}
	}

	public long getItemId(int position) {
		// The id is the position, so ids shift when items are inserted or removed.
		return position;
	}

	public void clear() {
		mItems.clear();
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		LatestTextView btv;
		if (convertView == null) {
			btv = new LatestTextView(mContext, mItems.get(position));
		} else {
			// The cast assumes every recycled view came from this adapter's own getView.
			btv = (LatestTextView) convertView;
			btv.setText(mItems.get(position).getText());
			btv.setText1(mItems.get(position).getText1());
			btv.setIcon(mItems.get(position).getIcon());
		}

		return btv;
	}
}
