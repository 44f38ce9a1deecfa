package com.alnora.zhijiao.android.domain.bookdetail;

import java.util.ArrayList;

/**
 * One section of a unit. It is a zone child whose resources come under "children" instead of
 * "child".
 */
public class BookUnitChildren extends BookZoneChildren {

	/**
	 * Filled from the "children" key of a section; may be null.
	 */
	private ArrayList<BookDetailResource> children;

	public ArrayList<BookDetailResource> getChildren() {
		return children;
	}
}
