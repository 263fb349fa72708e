package com.galvitia.smartkids;

import android.graphics.drawable.Drawable;

/**
 * A title and subtitle with an icon, as one Latest row.
 */
public class LatestListText extends ListText {

	private Drawable mIcon;

	public LatestListText(String text, String text1, Drawable bullet) {
		super(text, text1);
		mIcon = bullet;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
