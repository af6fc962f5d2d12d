package com.syvimex.oha_api.API;

/**
 * 앱 옵션
 */
public class OhaOptions {

    /** Folder suffix of a product's current cached copy, such as BgCache/omass_cur. */
    public static final String CUR_CACHE_SUFFIX = "_cur";

    /** Folder suffix of a product's previous cached copy, such as BgCache/omass_prev. */
    public static final String PREV_CACHE_SUFFIX = "_prev";
}
