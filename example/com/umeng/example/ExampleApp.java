/*
 * Sets up push messaging when the app is created: the appkey, secret and statistics channel go in
 * first, because init reads them. Then UmengPush.init gets one object for click callbacks and one
 * for message callbacks. Every click callback only prints what it got and answers false.
 * getNotification answers null. dealWithCustomMessage answers 1 or 0 from the custom text.
 * ExampleRun later drives these callbacks through the handlers that init gave the agent.
 */
package com.umeng.example;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;
import com.umeng.umengsdk.UmengPush;
import com.umeng.umengsdk.UmengStatistics;

import java.util.Map;

/**
 * The app's part: it sets up push messaging when it starts, and prints what its callbacks receive.
 */
public class ExampleApp extends Application {
    public void onCreate() {
        super.onCreate();
        UmengPush.setAppkeyAndSecret(this, "example-appkey", "example-secret");
        // This must come before init: UmengPushTest sets the channel first and then expects it as
        // the agent's message channel.
        UmengStatistics.setChannelId("example-store");
        // The last true is init's debug flag. UmengPushTest shows that a debug init turns on debug
        // mode and push check, and also adds the tag test and an alias test of type test.
        UmengPush.init(this, true, new UmengPush.NotificationClickCallback() {
            public boolean autoUpdate(Context context) {
                return false;
            }

            public boolean openUrl(Context context, UMessage msg, String url, Map<String, String> extra) {
                System.out.println("click callback: openUrl [" + url + "]");
                // Answering false does not stop the default handling, so the URL is still opened
                // with an ACTION_VIEW intent (UmengPushTest shows that an answer of true skips
                // it).
                return false;
            }

            public boolean openActivity(Context context, UMessage msg, String activity, Map<String, String> extra) {
                System.out.println("click callback: openActivity [" + activity + "]");
                return false;
            }

            public boolean launchApp(Context context, UMessage msg, Map<String, String> extra) {
                System.out.println("click callback: launchApp " + msg.title);
                return false;
            }

            public boolean dealWithCustomAction(Context context, UMessage msg) {
                System.out.println("click callback: custom action " + msg.custom);
                return false;
            }

            public void dismissNotification(Context context, UMessage msg) {
                System.out.println("click callback: dismissed " + msg.title);
            }
        }, new UmengPush.PushMessageCallback() {
            public Notification getNotification(Context context, UMessage msg, String title, String text, Bitmap largeIcon, int smallIconId, String ticker, int builderId, Map<String, String> extra) {
                System.out.println("message callback: notification " + title + ", builder_id " + builderId);
                // Null means the app supplies no notification of its own, so the handler builds
                // one itself, choosing how by builder_id.
                return null;
            }

            public int dealWithCustomMessage(Context context, UMessage msg, String custom, Map<String, String> extra) {
                // The answer decides how the message is tracked: 1 records it as clicked, anything
                // else as dismissed. For example, "open:coupon" gives 1 and "remind:later" gives
                // 0.
                int result = custom.startsWith("open:") ? 1 : 0;
                System.out.println("message callback: custom message " + custom + " -> " + result);
                return result;
            }
        }, true);
    }
}
