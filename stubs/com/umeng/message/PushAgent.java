// Stand-in for the push SDK's agent: it keeps what it is handed and registers without a server.
package com.umeng.message;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.common.UmLog;
import com.umeng.message.tag.TagManager;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;

public class PushAgent {
    private static final Map<Context, PushAgent> sAgents = new WeakHashMap<>();
    private final Context mContext;
    private final TagManager mTagManager = new TagManager();
    private UmengMessageHandler mMessageHandler;
    private UmengNotificationClickHandler mNotificationClickHandler;
    private volatile String mRegistrationId;
    public String appkey, secret, messageChannel;
    public boolean notificationOnForeground, debugMode, pushCheck, enabled = true;
    public int[] noDisturbMode;
    public int muteDurationSeconds, displayNotificationNumber, playSound, playLights, playVibrate, appStarts;
    /** Aliases by alias type. */
    public final Map<String, Set<String>> aliases = new TreeMap<>();

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        return sAgents.computeIfAbsent(context.getApplicationContext(), PushAgent::new);
    }

    public void setAppkeyAndSecret(String appkey, String secret) {
        this.appkey = appkey;
        this.secret = secret;
    }

    public void setMessageChannel(String channel) {
        messageChannel = channel;
    }

    public void setNotificaitonOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
        UmLog.LOG = debug;
    }

    public void setPushCheck(boolean check) {
        pushCheck = check;
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        noDisturbMode = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public void setMuteDurationSeconds(int seconds) {
        muteDurationSeconds = seconds;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setNotificationPlaySound(int mode) {
        playSound = mode;
    }

    public void setNotificationPlayLights(int mode) {
        playLights = mode;
    }

    public void setNotificationPlayVibrate(int mode) {
        playVibrate = mode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    /**
     * Answers on the caller's thread, inside this agent's lock: the token is derived from the
     * appkey, the secret and the package name.
     */
    public synchronized void register(IUmengRegisterCallback callback) {
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(secret)) {
            callback.onFailure("-1", "appkey or secret is not set");
            return;
        }
        // The real SDK gets the device token from its push server. This stub makes the token
        // locally and answers at once, so the same appkey, secret and package always give the same
        // token.
        String seed = appkey + "/" + secret + "/" + mContext.getPackageName();
        mRegistrationId = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
        callback.onSuccess(mRegistrationId);
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void onAppStart() {
        appStarts++;
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        callback.onSuccess();
    }

    public TagManager getTagManager() {
        return mTagManager;
    }

    public synchronized void addAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(aliasesOf(type).add(alias), alias);
    }

    /** Replaces the other aliases of that type. */
    public synchronized void addExclusiveAlias(String alias, String type, UTrack.ICallBack callback) {
        aliasesOf(type).clear();
        addAlias(alias, type, callback);
    }

    public synchronized void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(aliasesOf(type).remove(alias), alias);
    }

    private Set<String> aliasesOf(String type) {
        return aliases.computeIfAbsent(type, k -> new LinkedHashSet<>());
    }
}
