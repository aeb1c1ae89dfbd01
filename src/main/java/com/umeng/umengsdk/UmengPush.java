/*
 * Wraps the Umeng PushAgent singleton in static helpers. init applies the debug, push-check,
 * channel, foreground and handler settings, then starts registration on a background thread. A
 * successful registration callback sets the shared volatile flag mIsRegister, and the app-start,
 * enable, disable, tag and alias calls do nothing until that flag is true. Incoming messages pass
 * through a handler that lets an optional PushMessageCallback build the notification or judge
 * custom messages. Notification clicks pass through NotificationClickHandler, which lets an
 * optional NotificationClickCallback claim each action before the SDK's default behaviour runs.
 */
package com.umeng.umengsdk;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ox.component.Am.ik;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.umeng.utils.AsyncResultHolder;

import java.util.List;
import java.util.Map;

public class UmengPush {
    /**
     * Holds the token from the last successful registration. It is written only by
     * UmengRegisterCallback.onSuccess and is otherwise only logged.
     */
    private static String mDeviceToken;
    /**
     * Written by init and by setDebugMode. init's registration callback reads it when registration
     * succeeds, so the value in force at that moment decides whether the debug steps run.
     */
    private static boolean mIsDebug = false;
    private static final String TAG = UmengPush.class.getName();
    /**
     * This is the gate for every call that needs a registered device. It is volatile because the
     * registration callback writes it and callers on other threads read it. Because it stays false
     * until success, early tag or alias calls are silently dropped rather than queued.
     */
    private static volatile boolean mIsRegister = false;

    /**
     * Every setting and handler is passed to PushAgent before register is called, so the handlers
     * are in place by the time messages can arrive. The callback and messageHandler arguments may
     * be null. The wrappers built from them then fall back to the SDK's default behaviour.
     */
    public static void init(Context context, boolean isNotificationOnForeground, NotificationClickCallback callback, PushMessageCallback messageHandler, boolean isDebug) {
        UmengPush.mIsDebug = isDebug;
        // The channel id comes from UmengStatistics and is used as the push message channel.
        String channel = UmengStatistics.getChannelId();
        setDebugMode(context, UmengPush.mIsDebug);
        setPushCheck(context, UmengPush.mIsDebug);
        setMessageChannel(context, channel);
        setNotificaitonOnForeground(context, isNotificationOnForeground);
        setNotificationClickHandler(context, callback);
        setMessageHandler(context, messageHandler);
        register(context, new UmengRegisterCallback() {
            public void onSuccess(String deviceToken) {
                // super.onSuccess must run first: it sets mIsRegister. Without it, the addUserTag
                // and addAlias calls below would see false and do nothing.
                super.onSuccess(deviceToken);
                if (UmengPush.mIsDebug) {
                    String registrationId = UmengPush.getRegistrationId(context);
                    ik.Am(UmengPush.TAG, "registrationId:" + registrationId);
                    AnalyticsConfig.getAppkey(context);
                    AnalyticsConfig.getChannel(context);
                    // In debug mode, registration also adds the tag "test" and the alias "test" of
                    // type "test" to this device.
                    PushUserTag.addUserTag(context, "test");
                    PushUserAlias.addAlias(context, "test", "test");
                }
            }

            public void onFailure(String code, String reason) {
                super.onFailure(code, reason);
            }
        });
    }

    public static void setAppkeyAndSecret(Context context, String appkey, String secret) {
        PushAgent.getInstance(context).setAppkeyAndSecret(appkey, secret);
    }

    public static void setMessageChannel(Context context, String key) {
        PushAgent.getInstance(context).setMessageChannel(key);
    }

    public static void setNotificaitonOnForeground(Context context, boolean isShow) {
        PushAgent.getInstance(context).setNotificaitonOnForeground(isShow);
    }

    /**
     * Returns at once, because PushAgent.register runs on a new thread. The outcome arrives only
     * through callback. Callers must therefore not expect mIsRegister to be true when this method
     * returns.
     */
    public static void register(Context context, final UmengRegisterCallback callback) {
        final PushAgent pushAgent = PushAgent.getInstance(context);
        new Thread(new Runnable() {
            public void run() {
                pushAgent.register(callback);
            }
        }).start();
    }

    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }

    /**
     * Does nothing unless registration has already succeeded.
     */
    public static void onAppStart(Context context) {
        if (mIsRegister) {
            PushAgent.getInstance(context).onAppStart();
        }
    }

    public static void setDebugMode(Context context, boolean isDebug) {
        mIsDebug = isDebug;
        PushAgent.getInstance(context).setDebugMode(isDebug);
    }

    public static void setNotificationClickHandler(Context context, NotificationClickCallback callback) {
        NotificationClickHandler handler = new NotificationClickHandler(callback);
        PushAgent.getInstance(context).setNotificationClickHandler(handler);
    }

    public static void setMessageHandler(Context context, final PushMessageCallback callback) {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            // The PushMessageCallback gets the first chance to build the notification. If it
            // returns null or is absent, builder_id picks the layout: 1 uses the notification_view
            // RemoteViews, 2 uses the SDK's own notification, and any other value builds a plain
            // notification. For example, builder_id 7 takes the default case.
            public Notification getNotification(Context context, UMessage uMessage) {
                String title = uMessage.title;
                String text = uMessage.text;
                Bitmap largeIcon = getLargeIcon(context, uMessage);
                int smallIcon = getSmallIconId(context, uMessage);
                // A smallIcon of -1 is taken to mean that no icon id was resolved, so the
                // application's own icon is used instead. The builders below always receive a
                // small icon.
                if (smallIcon == -1) {
                    smallIcon = context.getApplicationInfo().icon;
                }
                String ticker = uMessage.ticker;
                int builder_id = uMessage.builder_id;
                Map<String, String> extra = uMessage.extra;
                if (UmLog.LOG)
                    UmLog.d(UmengPush.TAG, "推送消息：" + String.format("title:%s\ntext:%s\nticker:%s", title, text, ticker));
                Notification notification = null;
                if (callback != null) {
                    // The callback receives the already resolved icons, so a -1 small icon has
                    // already been replaced.
                    notification = callback.getNotification(context, uMessage, title, text, largeIcon, smallIcon, ticker, builder_id, extra);
                    if (notification != null) {
                        return notification;
                    }
                }
                switch (builder_id) {
                    case 1:
                        Notification.Builder builder1 = new Notification.Builder(context);
                        // The views show title, text and both icons; setContent makes this layout
                        // the notification's body.
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, title);
                        myNotificationView.setTextViewText(R.id.notification_text, text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                largeIcon);
                        myNotificationView
                                .setImageViewResource(
                                        R.id.notification_small_icon,
                                        smallIcon);
                        builder1.setContent(myNotificationView)
                                .setSmallIcon(smallIcon).setTicker(ticker)
                                .setAutoCancel(true);
                        notification = builder1.getNotification();
                        break;
                    case 2:
                        notification = super.getNotification(context, uMessage);
                        break;
                    default:
                        Notification.Builder builder = new Notification.Builder(context);
                        builder.setContentTitle(title)
                                .setContentText(text).setTicker(ticker)
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true).setLargeIcon(largeIcon)
                                .setSmallIcon(smallIcon);
                        notification = builder.getNotification();
                        break;
                }
                return notification;
            }

            public void dealWithCustomMessage(Context context, UMessage message) {
                if (UmLog.LOG)
                    UmLog.d(UmengPush.TAG, "自定义消息：" + message.custom);
                // Starts at 0, so with no callback every custom message is tracked as dismissed.
                int actionType = 0;
                if (callback != null) {
                    actionType = callback.dealWithCustomMessage(context, message, message.custom, message.extra);
                }

                // Only the exact value 1 counts as a click. For example, a callback returning 2 or
                // -1 leads to trackMsgDismissed.
                if (actionType == 1) {
                    UTrack.getInstance(context.getApplicationContext()).trackMsgClick(message);
                } else {
                    UTrack.getInstance(context.getApplicationContext()).trackMsgDismissed(message);
                }
            }
        };
        PushAgent.getInstance(context).setMessageHandler(messageHandler);
    }

    /**
     * Hours and minutes are passed on to PushAgent unchanged. No range check is made here.
     */
    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        PushAgent.getInstance(context).setNoDisturbMode(startHour, startMinute, endHour, endMinute);
    }

    public static void setMuteDurationSeconds(Context context, int seconds) {
        PushAgent.getInstance(context).setMuteDurationSeconds(seconds);
    }

    public static void setDisplayNotificationNumber(Context context, int number) {
        PushAgent.getInstance(context).setDisplayNotificationNumber(number);
    }

    // 0 and 1 pass through unchanged, any other value maps to 2
    private static int getNotificationPlayType(int type) {
        if (type == 0) {
            type = 0;
        } else if (type == 1) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    /**
     * Each mode is normalised before it is applied. For example, the arguments (1, 5, -1) set
     * sound to 1, lights to 2 and vibrate to 2.
     */
    public static void setNotificationPlay(Context context, int soundMode, int lightsMode, int vibrateMode) {
        PushAgent instance = PushAgent.getInstance(context);
        instance.setNotificationPlaySound(getNotificationPlayType(soundMode));
        instance.setNotificationPlayLights(getNotificationPlayType(lightsMode));
        instance.setNotificationPlayVibrate(getNotificationPlayType(vibrateMode));
    }

    public static void setPushCheck(Context context, boolean isCheck) {
        PushAgent.getInstance(context).setPushCheck(isCheck);
    }

    /**
     * Silently skipped before registration succeeds. The SDK's success or failure result is
     * received and ignored, so callers get no report of the outcome.
     */
    public static void disable(Context context) {
        if (mIsRegister) {
            PushAgent.getInstance(context).disable(new IUmengCallback() {
                public void onSuccess() {
                }

                public void onFailure(String code, String reason) {
                }
            });
        }
    }

    /**
     * Mirrors disable: it does nothing before registration, and the result of the request is
     * ignored.
     */
    public static void enable(Context context) {
        if (mIsRegister) {
            PushAgent.getInstance(context).enable(new IUmengCallback() {
                public void onSuccess() {
                }

                public void onFailure(String code, String reason) {
                }
            });
        }
    }

    /**
     * Each tag operation is issued only after registration. Its callback only logs whether it
     * succeeded, so callers learn nothing of the outcome.
     */
    public static class PushUserTag {
        public static void addUserTag(Context context, String... tag) {
            if (UmengPush.mIsRegister) {
                PushAgent.getInstance(context).getTagManager().add(new TagManager.TCallBack() {
                    public void onMessage(boolean success, ITagManager.Result result) {
                        if (UmLog.LOG) {
                            UmLog.d(UmengPush.TAG, "addUserTag:" + success);
                        }
                    }
                }, tag);
            }
        }

        public static void deleteUserTag(Context context, String... tag) {
            if (UmengPush.mIsRegister) {
                PushAgent.getInstance(context).getTagManager().delete(new TagManager.TCallBack() {
                    public void onMessage(boolean success, ITagManager.Result result) {
                        if (UmLog.LOG) {
                            UmLog.d(UmengPush.TAG, "deleteUserTag:" + success);
                        }
                    }
                }, tag);
            }
        }

        public static void updateUserTag(Context context, String... tag) {
            if (UmengPush.mIsRegister) {
                PushAgent.getInstance(context).getTagManager().update(new TagManager.TCallBack() {
                    public void onMessage(boolean success, ITagManager.Result result) {
                        if (UmLog.LOG) {
                            UmLog.d(UmengPush.TAG, "updateUserTag:" + success);
                        }
                    }
                }, tag);
            }
        }

        public static void resetUserTag(Context context) {
            if (UmengPush.mIsRegister) {
                PushAgent.getInstance(context).getTagManager().reset(new TagManager.TCallBack() {
                    public void onMessage(boolean success, ITagManager.Result result) {
                        if (UmLog.LOG) {
                            UmLog.d(UmengPush.TAG, "resetUserTag:" + success);
                        }
                    }
                });
            }
        }

        /**
         * Returns null when registration has not succeeded. Otherwise the list callback stores its
         * list in the holder whether or not success is true, and the calling thread reads the
         * holder with timeInMillis as its wait limit.
         */
        public static List<String> getUserTagAsync(Context context, int timeInMillis) {
            List<String> ret = null;
            if (UmengPush.mIsRegister) {
                final AsyncResultHolder<List<String>> holder = new AsyncResultHolder<>("getUserTagAsync");
                PushAgent.getInstance(context).getTagManager().list(new TagManager.TagListCallBack() {
                    public void onMessage(boolean success, List<String> list) {
                        holder.set(list);
                    }
                });

                // The first argument given to the holder is null.
                ret = holder.get(null, timeInMillis);
            }
            return ret;
        }
    }

    /**
     * Alias requests are sent only after registration. Their result callbacks are empty, so
     * success and failure both go unreported.
     */
    public static class PushUserAlias {
        public static void addAlias(Context context, String alias, String aliasType) {
            if (UmengPush.mIsRegister) {
                PushAgent.getInstance(context).addAlias(alias, aliasType, new UTrack.ICallBack() {
                    public void onMessage(boolean success, String result) {
                    }
                });
            }
        }

        public static void addExclusiveAlias(Context context, String alias, String aliasType) {
            if (UmengPush.mIsRegister) {
                PushAgent.getInstance(context).addExclusiveAlias(alias, aliasType, new UTrack.ICallBack() {
                    public void onMessage(boolean success, String result) {
                    }
                });
            }
        }

        public static void removeAlias(Context context, String alias, String aliasType) {
            if (UmengPush.mIsRegister) {
                PushAgent.getInstance(context).removeAlias(alias, aliasType, new UTrack.ICallBack() {
                    public void onMessage(boolean success, String result) {
                    }
                });
            }
        }

        /**
         * Sends the removal of the old alias and the addition of the new one as two separate
         * requests. The addition is issued without waiting for the removal's result, so it goes
         * ahead even if the removal fails.
         */
        public static void updateAlias(Context context, String alias, String aliasType, String newAlias, String newAliasType) {
            if (UmengPush.mIsRegister) {
                PushAgent.getInstance(context).removeAlias(alias, aliasType, new UTrack.ICallBack() {
                    public void onMessage(boolean success, String result) {
                    }
                });
                PushAgent.getInstance(context).addAlias(newAlias, newAliasType, new UTrack.ICallBack() {
                    public void onMessage(boolean success, String result) {
                    }
                });
            }
        }
    }

    /**
     * For each action the optional callback is asked first. A true return means the callback
     * handled it, and the SDK's default is then skipped. A false return, or no callback at all,
     * lets the superclass perform its default.
     */
    private static class NotificationClickHandler extends UmengNotificationClickHandler {
        private static final String TAG = NotificationClickHandler.class.getName();
        private NotificationClickCallback mNotificationClickCallback;

        public NotificationClickHandler(NotificationClickCallback callback) {
            this.mNotificationClickCallback = callback;
        }

        /**
         * Unlike the other actions, dismissal cannot be claimed. The callback is only informed,
         * and the SDK's own dismissal always follows.
         */
        public void dismissNotification(Context context, UMessage msg) {
            if (mNotificationClickCallback != null) {
                mNotificationClickCallback.dismissNotification(context, msg);
            }
            super.dismissNotification(context, msg);
        }

        public void autoUpdate(Context context, UMessage msg) {
            if (mNotificationClickCallback == null || !mNotificationClickCallback.autoUpdate(context))
                super.autoUpdate(context, msg);
        }

        public void openUrl(Context context, UMessage msg) {
            // A null message or url does nothing, and so does a url that is blank after trimming:
            // neither the callback nor the SDK is called. For example, a url of "  " trims to ""
            // and is skipped. The callback receives the trimmed url.
            if (msg != null && msg.url != null) {
                String url = msg.url.trim();
                if (!TextUtils.isEmpty(url)) {
                    if (mNotificationClickCallback == null || !mNotificationClickCallback.openUrl(context, msg, url, msg.extra)) {
                        super.openUrl(context, msg);
                    }
                }
            }
        }

        public void openActivity(Context context, UMessage msg) {
            // The same rule as openUrl, applied to the activity name: a null or blank name does
            // nothing at all, and the callback receives the trimmed name.
            if (msg != null && msg.activity != null) {
                String activity = msg.activity.trim();
                if (!TextUtils.isEmpty(activity)) {
                    if (mNotificationClickCallback == null || !mNotificationClickCallback.openActivity(context, msg, activity, msg.extra)) {
                        super.openActivity(context, msg);
                    }
                }
            }
        }

        public void launchApp(Context context, UMessage msg) {
            // Skipped for a null message. Otherwise the callback can claim the launch, and if it
            // does not, the SDK launches the app.
            if (msg != null) {
                if (mNotificationClickCallback == null || !mNotificationClickCallback.launchApp(context, msg, msg.extra)) {
                    super.launchApp(context, msg);
                }
            }
        }

        /**
         * The superclass is never called here. With no callback, a custom action does nothing, and
         * the callback's return value changes nothing.
         */
        public void dealWithCustomAction(Context context, UMessage msg) {
            if (mNotificationClickCallback != null) {
                if (mNotificationClickCallback.dealWithCustomAction(context, msg)) {
                }
            }
        }
    }

    /**
     * Keeps mIsRegister in step with the latest registration outcome. Subclasses such as the one
     * in init must call super in both methods, or the flag is never updated.
     */
    public static class UmengRegisterCallback implements IUmengRegisterCallback {
        public void onSuccess(String deviceToken) {
            mDeviceToken = deviceToken;
            UmengPush.mIsRegister = true;
            if (UmLog.LOG) {
                UmLog.d(UmengPush.TAG, "mDeviceToken: " + mDeviceToken);
            }
        }

        public void onFailure(String code, String reason) {
            // A failed registration resets the flag. Calls gated on it stop working even if an
            // earlier registration had succeeded.
            UmengPush.mIsRegister = false;
            if (UmLog.LOG) {
                UmLog.d(UmengPush.TAG, "register error: " + code + "@@@@" + reason);
            }
        }
    }

    /**
     * Lets the app take over notification actions. Each boolean method returns true when the app
     * has handled the action itself, which stops the SDK's default for that action.
     */
    public static interface NotificationClickCallback {

        /**
         * NotificationClickHandler.autoUpdate still consults this method. Returning true skips the
         * SDK's autoUpdate.
         */
        @Deprecated
        boolean autoUpdate(Context context);// 已废弃

        /**
         * @param extra some additional data pass through the sending end to the receiving end.
         * @return true:处理点击事件 false：不处理点击事件
         */
        boolean openUrl(Context context, UMessage msg, String url, Map<String, String> extra);

        /**
         * @param extra Some additional data pass through the sending end to the receiving end.
         * @return true:处理点击事件 false：不处理点击事件
         */
        boolean openActivity(Context context, UMessage msg, String activity, Map<String, String> extra);

        /**
         * @param extra Some additional data pass through the sending end to the receiving end.
         * @return true:处理点击事件 false：不处理点击事件
         */
        boolean launchApp(Context context, UMessage msg, Map<String, String> extra);

        /**
         * @return true:处理自定义动作 false：不处理自定义动作
         */
        boolean dealWithCustomAction(Context context, UMessage msg);

        /**
         * Called before the SDK's own dismissal runs. The method has no return value, so it cannot
         * stop that dismissal.
         */
        void dismissNotification(Context context, UMessage msg);
    }

    /**
     * Lets the app build the notification for a push and judge custom messages. Either method may
     * be bypassed when no callback is registered.
     */
    public static interface PushMessageCallback {

        /**
         * @param title    消息中的title
         * @param text     消息中的text
         * @param largeIcon    消息中下发的背景大图
         * @param smallIconId  消息中下发的默认小图标的id
         * @param ticker   消息中下发的ticker
         * @param builderId builder_id
         * @param extra    消息中自定义的扩展数据 值是一个hashmap。
         * @return 返回null表示使用默认消息展示
         */
        Notification getNotification(Context context, UMessage msg, String title, String text, Bitmap largeIcon, int smallIconId, String ticker, int builderId, Map<String, String> extra);

        /**
         * @return 1 records the message as clicked, any other value as dismissed
         */
        int dealWithCustomMessage(Context context, UMessage msg, String custom, Map<String, String> extra);

    }
}
