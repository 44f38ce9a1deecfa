/*
 * Holds one child node of a zone: text fields for its content, tag and ids, plus a child list of
 * BookDetailResource objects, each accessed through a plain getter and setter with no checks. The
 * child list starts null and is stored and returned by reference, so edits through either side
 * affect the same list; the is_free and istag flags are strings, not booleans.
 */
package com.alnora.zhijiao.android.domain.bookdetail;

import java.io.Serializable;
import java.util.ArrayList;

public class BookZoneChildren implements Serializable {

	private String content;

	private String id;

	private String cover;

	private String text;

	private String istag;

	private String tag;

	private String resource_type;

	/**
	 * Serializing this object also serializes every BookDetailResource in child, together with
	 * their own sentence and dialogue lists.
	 */
	private  ArrayList<BookDetailResource> child;

	private String book_id;

	private String p_id;

	private String tree_p_id;

	private String tree_id;

	private String is_free;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIstag() {
		return istag;
	}

	public void setIstag(String istag) {
		this.istag = istag;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getResource_type() {
		return resource_type;
	}

	public void setResource_type(String resource_type) {
		this.resource_type = resource_type;
	}

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getTree_p_id() {
		return tree_p_id;
	}

	public void setTree_p_id(String tree_p_id) {
		this.tree_p_id = tree_p_id;
	}

	public String getTree_id() {
		return tree_id;
	}

	public void setTree_id(String tree_id) {
		this.tree_id = tree_id;
	}

	public String getIs_free() {
		return is_free;
	}

	public void setIs_free(String is_free) {
		this.is_free = is_free;
	}

	public ArrayList<BookDetailResource> getChild() {
		return child;
	}

	/**
	 * Replaces the reference outright; passing null leaves getChild returning null.
	 */
	public void setChild(ArrayList<BookDetailResource> child) {
		this.child = child;
	}
}
