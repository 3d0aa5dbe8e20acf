package com.zenratia.video.popup;

public class EUGeneralHelper {
    // Ad unit ids, set per release; empty here, so the ad service serves nothing.
    public static String ad_mob_banner_ad_id = "";
    public static String ad_mob_interstitial_ad_id = "";

    /**
     * Set when a screen is left through back, so the app may show its open ad on the next start.
     */
    public static boolean is_show_open_ad = false;
}
