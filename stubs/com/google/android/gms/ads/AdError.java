/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it serves no ad.
 */
package com.google.android.gms.ads;

public class AdError {

    public AdError(int code, String message) {
    }
}
