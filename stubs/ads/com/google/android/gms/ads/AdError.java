// Stand-in for the Google Mobile Ads SDK, which no registry serves at the API the app calls; only the
// members the app calls. Loads answer "no fill" unless a test has handed in an ad.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    /**
     * Takes no error domain, unlike the SDK's constructor, which also asks for one.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
