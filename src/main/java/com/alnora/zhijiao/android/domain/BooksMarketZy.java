/*
 * Pairs LanguageInfo entries with a list of named BooksMarket groups.
 */
package com.alnora.zhijiao.android.domain;

import java.util.List;

public class BooksMarketZy {
    public List<LanguageInfo> languages;
    public List<BooksMarket> categorys;
}
