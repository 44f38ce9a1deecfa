package com.alnora.zhijiao.android.domain.bookdetail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One unit of a book (rs.unit of book/detail_by_unit) with its sections. is_new is kept on the
 * client to mark units that are new or changed since the cached copy.
 */
public class BookUnit implements Serializable {

	private String id;

	private String text;

	private String content;

	private String cover;

	/**
	 * "0" means the unit is free.
	 */
	private String is_free;

	/**
	 * Numeric text; compared with Integer.parseInt against the cached unit's version.
	 */
	public String version;

	/**
	 * Set by the client, never read from the response. As a plain field it is written along with
	 * the rest when the unit is serialized.
	 */
	private boolean is_new;

	/**
	 * May be null. Each BookUnitChildren holds its own resources under children.
	 */
	private ArrayList<BookUnitChildren> children;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getContent() {
		return content;
	}

	public String getCover() {
		return cover;
	}

	public String getIs_free() {
		return is_free;
	}

	public boolean isIs_new() {
		return is_new;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public ArrayList<BookUnitChildren> getChildren() {
		return children;
	}
}
