/*
 * Holds one sentence line: its text, translation, timing, audio resource and catalog place, plus
 * per-use state such as file and recording paths, a selection flag, a scoring result and a play
 * type.
 */
package com.alnora.entity;

import com.alnora.domain.RecodeResult;

import java.io.Serializable;

public class BookSentence implements Serializable {
    public String id;
    public String book_id;
    public String sentence_time;
    public String sententce_content;
    /**
     * sentence_chinese has no getter or setter, so it is reached only as a public field.
     */
    public String sentence_chinese;
    public String resource_name;
    public String resource;
    public String catalog_id;
    /**
     * The book_sentence table names this value sourceSize, not resource_size.
     */
    public String resource_size;
    /**
     * filePath, recodePath, isSelect, recodeResult and playType have no column in book_sentence.
     */
    public String filePath;
    public String recodePath;
    public boolean isSelect;
    /**
     * Serialized along with this object; RecodeResult is Serializable, so writing this object does
     * not fail on it.
     */
    public RecodeResult recodeResult;
    public int playType = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getSentence_time() {
        return sentence_time;
    }

    public void setSentence_time(String sentence_time) {
        this.sentence_time = sentence_time;
    }

    public String getSententce_content() {
        return sententce_content;
    }

    public void setSententce_content(String sententce_content) {
        this.sententce_content = sententce_content;
    }

    public String getResource_name() {
        return resource_name;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(String catalog_id) {
        this.catalog_id = catalog_id;
    }

    public String getResource_size() {
        return resource_size;
    }

    public void setResource_size(String resource_size) {
        this.resource_size = resource_size;
    }
}
