package com.solvevia.StarFace;

import android.graphics.drawable.Drawable;

// one list row: the match's database folder, its text and its icon
public class IconifiedText {
	public String mDB = "";
	private String mText = "";
	private Drawable mIcon;

	public IconifiedText(String db, String text, Drawable icon) {
		mDB = db;
		mText = text;
		mIcon = icon;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
