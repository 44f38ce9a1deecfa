/*
 * Describes one resource entry as plain string fields plus lists of sentences, role names and
 * dialogue groups, all reached through getters and setters that store and return the given values
 * directly. Nothing is parsed, checked or derived, so every text field keeps whatever was set, and
 * numeric-looking fields such as resource_size or srt_order remain strings. The only field with a
 * default is is_new, which starts as false; every other field, lists included, is null until its
 * setter runs.
 */
package com.alnora.zhijiao.android.domain.bookdetail;

import com.alnora.entity.BookDialogues;
import com.alnora.entity.BookSentence;

import java.io.Serializable;
import java.util.ArrayList;

public class BookDetailResource implements Serializable {

	private  String id;

	private  String content;

	private  String cover;

	private String resource_time;

	private String resource_size;

	private String resource_name;

	private String resource_type;

	private String subtitle;

	private String subtitle_name;

	/**
	 * p_id, tree_p_id, tree_id and book_id are ids kept as text; the same four fields appear on
	 * BookZoneChildren, whose child list holds objects of this class.
	 */
	private String p_id;

	private String is_free;

	private String tree_p_id;

	/**
	 * The list setters keep the caller's list rather than a copy, so mutating the returned list
	 * changes this object directly.
	 */
	private ArrayList<BookSentence> sentences;

	/**
	 * Role names are plain strings here, unlike the sentence and dialogue lists, which hold
	 * BookSentence and BookDialogues objects.
	 */
	private ArrayList<String> roles;

	/**
	 * A list of lists: each inner list is one group of BookDialogues, and groups may differ in
	 * length or be empty.
	 */
	private ArrayList<ArrayList<BookDialogues>> dialogues;

	private String unitName;

	private String name;

	private String srt_order;

	private String version;

	private String textWithNumber;

	private String text;

	private String istag;

	private String tag;

	private String srt_name;

	private String book_id;

	private String resource;

	private String srt;

	private String  tree_id;

	private String qr_code;

	/**
	 * Declared as the Boolean wrapper, so setIs_new(null) is allowed and isIs_new then returns
	 * null, which throws NullPointerException if a caller unboxes it to boolean; without a setter
	 * call it stays false.
	 */
	private Boolean is_new = false;

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * srt_order is text, so sorting by it as a string puts "10" before "9"; it has to be parsed
	 * first if numeric order is needed.
	 */
	public void setSrt_order(String srt_order) {
		this.srt_order = srt_order;
	}

	public String getSrt_order() {
		return srt_order;
	}

	public Boolean isIs_new() {
		return is_new;
	}

	public void setIs_new(Boolean is_new) {
		this.is_new = is_new;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTextWithNumber() {
		return textWithNumber;
	}

	public void setTextWithNumber(String textWithNumber) {
		this.textWithNumber = textWithNumber;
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

	public String getSrt_name() {
		return srt_name;
	}

	public void setSrt_name(String srt_name) {
		this.srt_name = srt_name;
	}

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getSrt() {
		return srt;
	}

	public void setSrt(String srt) {
		this.srt = srt;
	}

	public String getTree_id() {
		return tree_id;
	}

	public void setTree_id(String tree_id) {
		this.tree_id = tree_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getResource_time() {
		return resource_time;
	}

	public void setResource_time(String resource_time) {
		this.resource_time = resource_time;
	}

	public String getResource_size() {
		return resource_size;
	}

	public void setResource_size(String resource_size) {
		this.resource_size = resource_size;
	}

	public String getResource_name() {
		return resource_name;
	}

	public void setResource_name(String resource_name) {
		this.resource_name = resource_name;
	}

	public String getResource_type() {
		return resource_type;
	}

	public void setResource_type(String resource_type) {
		this.resource_type = resource_type;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle_name() {
		return subtitle_name;
	}

	public void setSubtitle_name(String subtitle_name) {
		this.subtitle_name = subtitle_name;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getIs_free() {
		return is_free;
	}

	public void setIs_free(String is_free) {
		this.is_free = is_free;
	}

	public String getTree_p_id() {
		return tree_p_id;
	}

	public void setTree_p_id(String tree_p_id) {
		this.tree_p_id = tree_p_id;
	}

	public ArrayList<BookSentence> getSentences() {
		return sentences;
	}

	public void setSentences(ArrayList<BookSentence> sentences) {
		this.sentences = sentences;
	}

	public ArrayList<String> getRoles() {
		return roles;
	}

	public void setRoles(ArrayList<String> roles) {
		this.roles = roles;
	}

	public ArrayList<ArrayList<BookDialogues>> getDialogues() {
		return dialogues;
	}

	public void setDialogues(ArrayList<ArrayList<BookDialogues>> dialogues) {
		this.dialogues = dialogues;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
}
