/*
 * Holds one catalog node of a book together with the state that is shown or changed while it is
 * used. That state covers tree position, names, and lyric, media, cover and subtitle addresses,
 * each with a local counterpart, plus completion and size values, subtitle entries and download
 * flags. It has no logic: each method reads or writes one field, and many fields are public as
 * well, so state can change without going through a setter. Sizes, times and percent are kept as
 * Strings, and several counts as Integer, which stays null until set.
 */
package com.alnora.entity;

import java.util.List;

public class BookDetail {
	/**
	 * book_detail has no id column; that table keys its rows by book_id and nodeid.
	 */
	private String id;			// 节点ID
	private String book_id;		// 图书ID
	/**
	 * Kept as a String, so a top-level test has to compare against the text "0", not against a
	 * number.
	 */
	private String parentId;	// 为0表示顶层节点 不为0表示子接点
	private String name;		// 节点名称
	private String tag;         // 为1表示封面、目录
	
	private String lrcUrl;		// 媒体文本地址
	/**
	 * Remote and local addresses sit in separate fields, and nothing here ties lrcUrlLocal to
	 * lrcUrl; the same holds for the source, cover and subtitle pairs.
	 */
	private String lrcUrlLocal;		// 媒体文本本地地址
	/**
	 * Integer, not int: it stays null until set, and unboxing a null into an int throws
	 * NullPointerException. sort, ischeckoption, level and percentage behave the same way.
	 */
	private Integer isCompleted;		// 完成标志
	private String lrcComplete;
	private String lrcSize;	
	
	private String resource_name;   // 音频 or 视频资源名称
	private String resource_type; 	// 音频 or 视频资源类型
	
	private String sourceType;		// 大于0表示音频或视频   等于0表示其它资源
	private String zone_type;       // 专区
	private Integer level;          // 等級
	private String dialogue_size;   // 真人文本长度
	private String roles;           // 音频角色
	private String sourceSize;
	/**
	 * Independent of sourceSize; no setter copies one into the other.
	 */
	private String sourceSize1;
	private String sourceTime;      // 资源播放时间长度
	
	private String istag;
	private Integer sort;       
	private Integer ischeckoption;
	
	private String content;
	private String text;
	private String cover;       // 封面图片地址
	private String coverLocal;
	
	/**
	 * unitname, unitCover, bookname, desc, srt, subtitle and the download fields have no column in
	 * the book_detail table that SqlDatabase creates.
	 */
	private String unitname;
	private String unitCover;
	
	private String bookname;
	private String desc;        // html页面的地址
	
	private String srt;
	private String srt_name; 
	private String sourceUrl;
	private String sourceUrlLocal;
	private String sourceComplete;
	private String subtitle;
	private String subtitleLocal;
	private String isend;
	/**
	 * Public with no getter or setter, so it is read and written only as a field.
	 */
	public  String srt_order;
	/**
	 * The getter returns this same buffer, so text appended through it changes this entity.
	 */
	public StringBuffer srtHtml;// 字幕
	/**
	 * isHaveSrt, timeFlag, srtIndex and srtList are public and also have accessors; writing a
	 * field directly skips its setter.
	 */
	public boolean isHaveSrt = false;
	public boolean timeFlag=false;
	/**
	 * percent (a String) and percentage (an Integer) are set separately, and nothing keeps them in
	 * agreement.
	 */
	private String percent; 
	/**
	 * Starts at -1, which is no valid list index, so code that uses it to index srtList must check
	 * it first; the setter accepts any int.
	 */
	public int srtIndex = -1; 
	/**
	 * Null until set. setSrtList stores the caller's list itself, so later changes to that list
	 * show here.
	 */
	public List<Srt> srtList;

	/**
	 * The two flags are independent, so both can be true at once; nothing here makes them
	 * exclusive.
	 */
	private boolean isDownloading;
	private boolean isPausing;
	/**
	 * A primitive long, so it reads 0 until set.
	 */
	private long length;
	private Integer percentage;

	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getSubtitleLocal() {
		return subtitleLocal;
	}
	public void setSubtitleLocal(String subtitleLocal) {
		this.subtitleLocal = subtitleLocal;
	}
	public String getSourceSize1() {
		return sourceSize1;
	}
	public void setSourceSize1(String sourceSize1) {
		this.sourceSize1 = sourceSize1;
	}
	/**
	 * Returns the boxed value, which is null if setPercentage was never called.
	 */
	public Integer getPercentage() {
		return percentage;
	}
	public void setPercentage(Integer percentage) {
		this.percentage = percentage;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getPercent() {
		return percent;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	public long getLength() {
		return length;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getLrcUrl() {
		return lrcUrl;
	}
	public void setLrcUrl(String lrcUrl) {
		this.lrcUrl = lrcUrl;
	}
	public String getLrcUrlLocal() {
		return lrcUrlLocal;
	}
	public void setLrcUrlLocal(String lrcUrlLocal) {
		this.lrcUrlLocal = lrcUrlLocal;
	}
	public String getSourceType() {
		return sourceType;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	public String getUnitname() {
		return unitname;
	}
	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}
	public String getBookname() {
		return bookname;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public String getSourceUrlLocal() {
		return sourceUrlLocal;
	}
	public void setSourceUrlLocal(String sourceUrlLocal) {
		this.sourceUrlLocal = sourceUrlLocal;
	}
	public Integer getIsCompleted() {
		return isCompleted;
	}
	public void setIsCompleted(Integer isCompleted) {
		this.isCompleted = isCompleted;
	}
	public String getLrcComplete() {
		return lrcComplete;
	}
	public void setLrcComplete(String lrcComplete) {
		this.lrcComplete = lrcComplete;
	}
	public String getSourceComplete() {
		return sourceComplete;
	}
	public void setSourceComplete(String sourceComplete) {
		this.sourceComplete = sourceComplete;
	}
	public String getLrcSize() {
		return lrcSize;
	}
	public void setLrcSize(String lrcSize) {
		this.lrcSize = lrcSize;
	}

	public String getSourceSize() {
		return sourceSize;
	}
	public void setSourceSize(String sourceSize) {
		this.sourceSize = sourceSize;
	}
	public Integer getSort() {
		return sort;
	}
	public void setSort(Integer sort) {
		this.sort = sort;
	}
	public Integer getIscheckoption() {
		return ischeckoption;
	}
	public void setIscheckoption(Integer ischeckoption) {
		this.ischeckoption = ischeckoption;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getCoverLocal() {
		return coverLocal;
	}
	public void setCoverLocal(String coverLocal) {
		this.coverLocal = coverLocal;
	}
	public String getUnitCover() {
		return unitCover;
	}
	public void setUnitCover(String unitCover) {
		this.unitCover = unitCover;
	}
	
	public String getBook_id() {
		return book_id;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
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
	public String getSrt() {
		return srt;
	}
	public void setSrt(String srt) {
		this.srt = srt;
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
	public String getZone_type() {
		return zone_type;
	}
	public void setZone_type(String zone_type) {
		this.zone_type = zone_type;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public String getDialogue_size() {
		return dialogue_size;
	}
	public void setDialogue_size(String dialogue_size) {
		this.dialogue_size = dialogue_size;
	}
	public String getRoles() {
		return roles;
	}
	public void setRoles(String roles) {
		this.roles = roles;
	}
	public String getSourceTime() {
		return sourceTime;
	}
	public void setSourceTime(String sourceTime) {
		this.sourceTime = sourceTime;
	}
	public String getIsend() {
		return isend;
	}
	public void setIsend(String isend) {
		this.isend = isend;
	}
	
	public StringBuffer getSrtHtml() {
		return srtHtml;
	}
	public void setSrtHtml(StringBuffer srtHtml) {
		this.srtHtml = srtHtml;
	}
	public boolean isHaveSrt() {
		return isHaveSrt;
	}
	public void setIsHaveSrt(boolean isHaveSrt) {
		this.isHaveSrt = isHaveSrt;
	}
	public boolean isTimeFlag() {
		return timeFlag;
	}
	public void setTimeFlag(boolean timeFlag) {
		this.timeFlag = timeFlag;
	}
	public int getSrtIndex() {
		return srtIndex;
	}
	public void setSrtIndex(int srtIndex) {
		this.srtIndex = srtIndex;
	}
	public List<Srt>getSrtList() {
		return srtList;
	}
	public void setSrtList(List<Srt> srtList) {
		this.srtList = srtList;
	}
	public boolean isDownloading() {
		return isDownloading;
	}
	public void setDownloading(boolean downloading) {
		isDownloading = downloading;
	}
	public boolean isPausing() {
		return isPausing;
	}
	public void setPausing(boolean pausing) {
		isPausing = pausing;
	}
}
