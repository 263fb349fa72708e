package com.galvitia.smartkids;

/**
 * A shop name as one directory row.
 */
public class DirectoryListText extends ListText {

	public DirectoryListText(String text) {
		super(text, "");
	}
}
