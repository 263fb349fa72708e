/*
 * Builds a text-only row from a ListText: a horizontal layout wrapping a vertical column that
 * holds a single black title. Only the item's first string is shown, and setText replaces it when
 * the row is reused.
 */
package com.galvitia.smartkids;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListTextView extends LinearLayout {

	private TextView mText;
	private TextView mText1;

	public ListTextView(Context context, ListText aIconifiedText) {
		super(context);

		this.setOrientation(HORIZONTAL);

		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"Fonts/HelveticaNeueLTPro-Bd.otf");

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		mText = new TextView(context);
		mText.setTextSize(16);
		// The asset typeface set below replaces this bold system typeface, so this style is
		// overridden.
		mText.setTypeface(null, Typeface.BOLD);
		mText.setTextColor(Color.BLACK);
		mText.setText(aIconifiedText.getText());
		mText.setLineSpacing(0.0f, 1.2f);
		mText.setPadding(15, 15, 0, 0);
		// The title is fixed at 105 pixels high.
		mText.setHeight(105);
		mText.setTypeface(tf);

		ll.addView(mText, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		this.addView(ll, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

	}

	public void setText(String words) {
		mText.setText(words);
	}

}
