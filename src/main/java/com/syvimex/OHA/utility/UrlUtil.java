package com.syvimex.OHA.utility;

/**
 * URL 도구
 */
public class UrlUtil {

    /**
     * Returns the folder URL of a page: without query, fragment and the page's own file name.
     * For example "http://host/omass/index.html?a=1" gives "http://host/omass".
     */
    public static String normalize(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String page = url.substring(0, end);
        int host = page.indexOf("://");
        int slash = page.lastIndexOf('/');
        if (slash > host + 2) {
            page = page.substring(0, slash);
        }
        return page;
    }
}
