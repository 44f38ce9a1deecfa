package com.alnora.zhijiao.android.domain;

/**
 * One comment on a QR resource (elements of the JSON array in a resource's comment field).
 */
public class CommentInfo {

    /**
     * date is kept as the text the response gives; nothing here parses it.
     */
    private String name;
    private String comment_detail;
    private String date;

    public String getName() {
        return name;
    }

    public String getComment_detail() {
        return comment_detail;
    }

    public String getDate() {
        return date;
    }
}
