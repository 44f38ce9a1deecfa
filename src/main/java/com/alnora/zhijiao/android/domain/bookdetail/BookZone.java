package com.alnora.zhijiao.android.domain.bookdetail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One zone of a book (rs.zones of book/detail_by_zone): id "1" listening, "2" video,
 * "3" speaking.
 */
public class BookZone implements Serializable {

	/**
	 * Text ids; compare them with "1", "2" and "3" as strings.
	 */
	private String id;

	private String name;

	/**
	 * Holds zone children, not BookUnit.
	 */
	private ArrayList<BookZoneChildren> units;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<BookZoneChildren> getUnits() {
		return units;
	}
}
