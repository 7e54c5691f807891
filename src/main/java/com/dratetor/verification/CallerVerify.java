package com.dratetor.verification;

/**
 * Channel id of the caller of the SDK.
 */
public class CallerVerify {
    /** The app has no channel builds, so the channel id is always 0. */
    private static final String CID = "0";

    public static String getCid() {
        return CID;
    }
}
