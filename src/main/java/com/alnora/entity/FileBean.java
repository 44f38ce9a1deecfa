/*
 * A mutable record for one node of a file tree, describing a resource under a book and unit, with
 * its download URLs, local paths, sizes and completion flags. Four fields carry marker annotations
 * named for a tree node's id, parent id, label and percent, so code that reads those annotations
 * can find the fields without knowing their names. The public subtitle fields sit outside the
 * getter and setter pattern and are read and written directly. These are srtList, srtHtml,
 * timeFlag and srtIndex.
 */
package com.alnora.entity;

import com.alnora.entity.bean.TreeNodeId;
import com.alnora.entity.bean.TreeNodeLabel;
import com.alnora.entity.bean.TreeNodePercent;
import com.alnora.entity.bean.TreeNodePid;

import java.util.List;

/**
 * 文件bean树类
 *
 */
public class FileBean {
    /**
     * Tagged as the node id; the annotation binds to this field name, so renaming the field keeps
     * the tag.
     */
    @TreeNodeId
    private String _id;

    /**
     * Tagged as the parent id, which links this node to the node whose _id matches.
     */
    @TreeNodePid
    private String parentId;

    @TreeNodeLabel
    private String name;
    /**
     * This is a primitive long, so it reads 0 until set.
     */
    private long length;

    private String desc;
    private String bookname;//所属书
    private String unitname;//所属章
    private String sourceType;
    private String coverLocal;//章封面本地地址
    private String unitCover;  //真是封面

    /**
     * Held as a string rather than a number; nothing in this class parses or range-checks it.
     */
    @TreeNodePercent
    private String percent; // 完成度

    private String book_id;
    private String cover; // 资源封面
    private String content; // 资源内容
    private String text; // 字幕
    /**
     * This is a boxed Integer, so it is null until set, and null is distinct from any checked or
     * unchecked value.
     */
    private Integer ischeckoption; // 是否勾选
    private String sort;//排序字段，用于率述中正常显示

    private String lrcUrl;
    private String lrcUrlLocal;     // 题目列表的下载地址
    private String sourceUrl;       // 资源的下载地址
    private String sourceUrlLocal;  // 本地路径
    private String lrcSize;
    private String sourceSize;
    /**
     * This is a boxed Integer and may be null, while lrcComplete and sourceComplete below are
     * strings.
     */
    private Integer isCompleted;    // 是否下载完成
    private String lrcComplete;     // 题目列表是否下载完成
    private String sourceComplete;  //资源是否下载完成
    /**
     * Starts false; it is set directly because it has no setter.
     */
    public boolean isHaveSrt = false;//是否有字幕
    /**
     * Null until assigned; nothing here creates the list.
     */
    public List<Srt> srtList;//存放字幕的集合
    /**
     * Null until assigned; a StringBuffer, so appends are synchronized.
     */
    public StringBuffer srtHtml;//字幕内容
    /**
     * Starts false and is flipped directly by callers.
     */
    public boolean timeFlag = false;//控制字幕滚动
    /**
     * -1 means no subtitle is selected yet; valid positions start at 0 in srtList.
     */
    public int srtIndex = -1;//当前字幕位置


    /**
     * The explicit no-argument constructor sets nothing beyond the field initializers.
     */
    public FileBean() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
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

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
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

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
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

    public Integer getIscheckoption() {
        return ischeckoption;
    }

    public void setIscheckoption(Integer ischeckoption) {
        this.ischeckoption = ischeckoption;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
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

}
