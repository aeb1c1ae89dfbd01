// Stand-in for the push SDK's message, as the push server would deliver it.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title, text, ticker, custom, url, activity;
    /** Drawable names of the small and large icon in the app, or null. */
    public String icon, largeIcon;
    public int builder_id;
    public Map<String, String> extra;
}
