package com.syvimex.home;

/**
 * 홈 설정
 */
public class HomeSettings {

    /** When on, a product page whose cache folder exists counts as official. */
    public static boolean CASH = true;
}
