/*
 * Pairs a list of Books with a list of LanguageInfo entries.
 */
package com.alnora.zhijiao.android.domain;

import com.alnora.entity.Books;

import java.util.List;

/**
 * 推荐书籍及语种
 */
public class BookRecommend {
    public List<Books> books;
    public List<LanguageInfo> languages;
}
