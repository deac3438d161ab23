/*
 * Feeds a list of IconifiedText into a ListView: setListItems swaps in the list that getCount,
 * getItem and getView read by position, and getView builds an IconifiedTextView for a new row or
 * refills a recycled one.
 */
package com.solvevia.StarFace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

// adapter that shows each IconifiedText as an IconifiedTextView row
public class IconifiedTextListAdapter extends BaseAdapter {
	private Context mContext;
	private boolean mBigSpace;
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context, boolean bigSpace) {
		mContext = context;
		mBigSpace = bigSpace;
	}

	public void setListItems(List<IconifiedText> lit) {
		// Holds the caller's list itself, not a copy; it must not be null, since getCount calls
		// size on it.
		mItems = lit;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedText item = mItems.get(position);
		// A recycled convertView is cast to IconifiedTextView, and the bigSpace flag applies only
		// when a row is first built.
		if (convertView == null) {
			return new IconifiedTextView(mContext, item, mBigSpace);
		}
		// recycle the old row with the new text and icon
		IconifiedTextView btv = (IconifiedTextView) convertView;
		btv.setText(item.getText());
		btv.setIcon(item.getIcon());
		return btv;
	}
}
