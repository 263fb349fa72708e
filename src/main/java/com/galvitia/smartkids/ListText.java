/*
 * Holds a row's title and subtitle strings plus a selectable flag. Items order by title alone.
 */
package com.galvitia.smartkids;

public class ListText implements Comparable<ListText> {

	private String mText = "";
	private String mText1 = "";
	private boolean mSelectable = true;

	public ListText(String text, String text1) {
		mText = text;
		mText1 = text1;
	}

	public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean selectable) {
		this.mSelectable = selectable;
	}

	public String getText() {
		return mText;
	}

	public String getText1() {
		return mText1;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setText1(String text1) {
		mText1 = text1;
	}

	public int compareTo(ListText other) {
		// A null title here throws IllegalArgumentException. A null title in other makes
		// String.compareTo throw NullPointerException.
		if (this.mText != null)
			return this.mText.compareTo(other.getText());
		else
			throw new IllegalArgumentException();
	}
}
