// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served whole here.
package com.google.android.gms.ads;

/**
 * The error every load reports here: there is no ad service, so no request is ever filled.
 */
public final class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\", \"Domain\": \"" + domain + "\" }";
    }
}
