/*
 * Holds one page of Books with its paging values kept as strings, not numbers.
 */
package com.alnora.zhijiao.android.domain;

import com.alnora.entity.Books;

import java.util.List;

public class MoreBooks {

	public String firstPage;
	public String lastPage;
	public String pageSize;
	public String pageNumber;
	public List<Books> list;

}
