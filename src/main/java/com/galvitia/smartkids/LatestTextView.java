/*
 * Builds one list row from a LatestListText. The row is a horizontal LinearLayout with a 70x70
 * icon followed by a vertical column. The column holds a 16sp black title over a 12sp gray
 * subtitle, both in a font loaded from the app's assets. The constructor fills the icon and both
 * texts. The three setters let a recycled row show a different item without building new child
 * views.
 */
package com.galvitia.smartkids;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LatestTextView extends LinearLayout {

	private TextView mText;
	private TextView mText1;
	private ImageView mIcon;

	@SuppressWarnings("deprecation")
	public LatestTextView(Context context, LatestListText aIconifiedText) {
		super(context);
		// The font asset is loaded again each time a row is constructed, but not when a row is
		// reused through the setters.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
					"Fonts/HelveticaNeueLTPro-Bd.otf");

		mIcon = new ImageView(context);
		// The icon is set as the background, so it is drawn across the whole view.
		mIcon.setBackgroundDrawable(aIconifiedText.getIcon());
		mIcon.setPadding(5, 40, 5, 30);
		// The layout sizes are raw pixels, so the icon's on-screen size varies with screen
		// density.
		addView(mIcon, new LinearLayout.LayoutParams(70, 70));

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);

		mText = new TextView(context);
		mText.setTextSize(16);
		mText.setTypeface(tf);
		mText.setPadding(5, 30, 5, 0);
		mText.setTextColor(Color.BLACK);
		mText.setText(aIconifiedText.getText());

		mText1 = new TextView(context);
		mText1.setTextSize(12);
		mText1.setTypeface(tf);
		mText1.setPadding(5, 0, 5, 30);
		mText1.setTextColor(Color.GRAY);

		mText1.setText(aIconifiedText.getText1());

		ll.addView(mText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ll.addView(mText1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(ll, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Centres the icon and the text column vertically against each other in the row.
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Like setText and setText1, this is called when a row is recycled for another item.
	 */
	public void setIcon(Drawable bullet) {
		mIcon.setBackgroundDrawable(bullet);
	}

	public void setText(String words) {
		mText.setText(words);
	}

	public void setText1(String words) {
		mText1.setText(words);
	}
}
