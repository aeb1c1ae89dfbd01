/*
 * Keeps one channel id for the whole process in a static field. It is null until set, and each
 * later set replaces it.
 */
package com.umeng.umengsdk;

public class UmengStatistics {
    private static String mChannelId;

    /**
     * The app sets its statistics channel here before UmengPush.init, which uses it as the push
     * message channel.
     */
    public static void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public static String getChannelId() {
        return mChannelId;
    }
}
