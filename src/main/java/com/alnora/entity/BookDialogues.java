/*
 * Holds one dialogue line, its role, its audio resource and its catalog place, together with
 * per-use state: local file and recording paths, a selection flag, a scoring result and a play
 * type. Fields are public, and accessors exist for only some of them.
 */
package com.alnora.entity;

import com.alnora.domain.RecodeResult;

import java.io.Serializable;

public  class BookDialogues implements Serializable {
    public String id;
    public String book_id;
    public String sentence_time;
    public String dialogue_content;
    public String role_id;
    public String resource;
    public String resource_name;
    public String catalog_id;
    /**
     * The book_dialogues table names this value sourceSize, so code copying between rows and
     * objects has to map the two names by hand.
     */
    public String resource_size;
    /**
     * groupid and every field after it have no getter or setter, so they are reached only as
     * public fields.
     */
    public String groupid;
    /**
     * filePath through playType have no column in the book_dialogues table created by SqlDatabase.
     */
    public String filePath;
    public String role_url;
    public String recodePath;
    public boolean isSelect;
    /**
     * Serializing this object also writes recodeResult; RecodeResult and its nested classes are
     * Serializable, so this does not fail on them.
     */
    public RecodeResult recodeResult;
    /**
     * Starts at 0 until code assigns it directly.
     */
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

    public String getDialogue_content() {
        return dialogue_content;
    }

    public void setDialogue_content(String dialogue_content) {
        this.dialogue_content = dialogue_content;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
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
