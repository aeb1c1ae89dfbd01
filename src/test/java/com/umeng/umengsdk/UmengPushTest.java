/*
 * Tests UmengPush against the agent, tracker and handlers found under stubs. One dynamic proxy
 * plays both callback interfaces. It logs every call into calls and answers with whatever handled,
 * customResult or ownNotification holds at that moment. A test steers the handlers by setting
 * those fields before a call. Helpers register or init first, then fetch the handlers that
 * UmengPush installed on the agent. The tests then assert on what the agent, the tracker and
 * Robolectric's started-activity queue recorded.
 */
package com.umeng.umengsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.umengsdk.UmengPush.PushUserAlias;
import com.umeng.umengsdk.UmengPush.PushUserTag;
import com.umeng.utils.AsyncResultHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each test gets a new Application, so a new PushAgent, but UmengPush's static gate outlives a
 * test: each one registers (or fails to) before it relies on the gate.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengPushTest {
    /**
     * The agent and tracker are looked up by the application context, so they are the same objects
     * UmengPush reaches through context.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final PushAgent agent = PushAgent.getInstance(context);
    private final UTrack track = UTrack.getInstance(context);
    /** Each callback call: its method name, and the url, activity, title or custom text it got. */
    private final List<String> calls = new ArrayList<>();
    /**
     * The proxy's answer to boolean methods. true counts as a handled click, which keeps the
     * default from starting an activity.
     */
    private boolean handled;
    private Notification ownNotification;
    /**
     * The proxy's answer to int methods such as dealWithCustomMessage. 1 is tracked as a click,
     * anything else as a dismissal.
     */
    private int customResult;
    private final Object callbacks = Proxy.newProxyInstance(UmengPush.class.getClassLoader(),
            new Class<?>[]{UmengPush.NotificationClickCallback.class, UmengPush.PushMessageCallback.class}, (proxy, method, args) -> {
                calls.add(method.getName() + (args.length > 2 && args[2] instanceof String ? ":" + args[2] : ""));
                Class<?> type = method.getReturnType();
                // Every other return type gets ownNotification. For void methods the proxy's
                // answer is ignored.
                return type == boolean.class ? handled : type == int.class ? customResult : ownNotification;
            });

    /** Registers through UmengPush, with or without an appkey, and waits for the answer. */
    private boolean register(boolean withAppkey) throws InterruptedException {
        // A null appkey makes the agent's register fail with "appkey or secret is not set", which
        // is how a failed registration is produced.
        UmengPush.setAppkeyAndSecret(context, withAppkey ? "appkey" : null, "secret");
        CountDownLatch answered = new CountDownLatch(1);
        boolean[] success = new boolean[1];
        UmengPush.register(context, new UmengPush.UmengRegisterCallback() {
            public void onSuccess(String deviceToken) {
                // Calling super keeps UmengRegisterCallback's own handling, which opens or closes
                // the gate, in the path.
                super.onSuccess(deviceToken);
                success[0] = true;
                answered.countDown();
            }

            public void onFailure(String code, String reason) {
                super.onFailure(code, reason);
                answered.countDown();
            }
        });
        // Bounds the wait at 5 seconds whether the answer comes on this thread or on another. The
        // assertion fails if none comes.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        return success[0];
    }

    /** Waits for init's registration: the stand-in answers inside the agent's lock. */
    private void initAndWait(boolean isDebug) throws InterruptedException {
        // Without an appkey the registration that init starts would fail, and the lock-and-assert
        // below would fail too.
        UmengPush.setAppkeyAndSecret(context, "appkey", "secret");
        UmengPush.init(context, true, (UmengPush.NotificationClickCallback) callbacks, (UmengPush.PushMessageCallback) callbacks, isDebug);
        for (int i = 0; i < 500 && agent.getRegistrationId() == null; i++) {
            Thread.sleep(10);
        }
        // Taking the agent's lock waits for a register call that is still running its callback.
        synchronized (agent) {
            assertNotNull(agent.getRegistrationId());
        }
    }

    private List<String> agentTags() {
        List<String> tags = new ArrayList<>();
        // Reads the agent's tag manager directly, bypassing UmengPush and its gate. It returns
        // whatever the callback added by the time list returns.
        agent.getTagManager().list((success, list) -> tags.addAll(list));
        return tags;
    }

    private UmengMessageHandler messageHandler() {
        // UmengPush wraps the proxy in a message handler on the agent. The tests call that wrapper
        // rather than the proxy.
        UmengPush.setMessageHandler(context, (UmengPush.PushMessageCallback) callbacks);
        return agent.getMessageHandler();
    }

    private UmengNotificationClickHandler clickHandler() {
        UmengPush.setNotificationClickHandler(context, (UmengPush.NotificationClickCallback) callbacks);
        return agent.getNotificationClickHandler();
    }

    private static UMessage message(int builderId) {
        UMessage msg = new UMessage();
        // Title and text carry the builder id, for example "Title 7", so the logged calls show
        // which message reached the callback.
        msg.title = "Title " + builderId;
        msg.text = "Text " + builderId;
        msg.builder_id = builderId;
        return msg;
    }

    private Intent started() {
        // Gives the oldest activity start not yet taken, or null when there is none. Each call
        // takes one.
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void initSetsUpTheAgentThenRegistersAndTagsTheDeviceInDebug() throws Exception {
        UmengStatistics.setChannelId("store");
        initAndWait(true);
        // A debug init sets debug mode and push check, and also notification-on-foreground. The
        // message channel comes from UmengStatistics.
        assertTrue(agent.debugMode && agent.pushCheck && agent.notificationOnForeground);
        assertEquals("store", agent.messageChannel);
        assertNotNull(agent.getMessageHandler());
        assertNotNull(agent.getNotificationClickHandler());
        assertEquals(List.of("test"), PushUserTag.getUserTagAsync(context, 1000));
        // The alias map is keyed by type, so the test alias sits under the type test.
        assertEquals("{test=[test]}", agent.aliases.toString());
    }

    @Test
    public void initOutsideDebugAddsNoTestTagOrAlias() throws Exception {
        initAndWait(false);
        assertFalse(agent.debugMode || agent.pushCheck);
        // The list is empty rather than null: registration succeeded, so the gate is open, and a
        // non-debug init adds no tag.
        assertEquals(List.of(), PushUserTag.getUserTagAsync(context, 1000));
        assertTrue(agent.aliases.isEmpty());
    }

    @Test
    public void registerKeepsTheTokenAndOpensTheGateUntilAFailure() throws Exception {
        assertTrue(register(true));
        assertNotNull(UmengPush.getRegistrationId(context));
        assertNotNull(PushUserTag.getUserTagAsync(context, 1000));
        // The gate follows the latest registration: this failure closes it again, and the tag
        // query then gives null.
        assertFalse(register(false));
        assertNull(PushUserTag.getUserTagAsync(context, 1000));
    }

    @Test
    public void agentSettingsPassThrough() {
        UmengPush.setAppkeyAndSecret(context, "appkey", "secret");
        UmengPush.setMessageChannel(context, "store");
        UmengPush.setNotificaitonOnForeground(context, true);
        UmengPush.setDebugMode(context, true);
        UmengPush.setPushCheck(context, true);
        UmengPush.setNoDisturbMode(context, 23, 30, 7, 15);
        UmengPush.setMuteDurationSeconds(context, 60);
        UmengPush.setDisplayNotificationNumber(context, 3);
        // Each setter only copies its arguments onto the agent.
        assertEquals("appkey secret store", agent.appkey + " " + agent.secret + " " + agent.messageChannel);
        assertTrue(agent.notificationOnForeground && agent.debugMode && agent.pushCheck);
        // The no-disturb window is kept as start hour, start minute, end hour, end minute.
        assertEquals("[23, 30, 7, 15] 60 3", Arrays.toString(agent.noDisturbMode) + " " + agent.muteDurationSeconds + " " + agent.displayNotificationNumber);
    }

    @Test
    public void notificationPlayModesAreNormalised() {
        UmengPush.setNotificationPlay(context, 0, 1, 5);
        // Modes 0 and 1 pass unchanged, while the out-of-range 5 comes out as 2.
        assertArrayEquals(new int[]{0, 1, 2}, new int[]{agent.playSound, agent.playLights, agent.playVibrate});
    }

    @Test
    public void onAppStartIsRecordedAfterRegistration() throws Exception {
        assertTrue(register(true));
        UmengPush.onAppStart(context);
        assertEquals(1, agent.appStarts);
    }

    @Test
    public void disableAndEnableTurnPushOffAndOn() throws Exception {
        assertTrue(register(true));
        UmengPush.disable(context);
        assertFalse(agent.enabled);
        UmengPush.enable(context);
        assertTrue(agent.enabled);
    }

    @Test
    public void userTagsAreAddedDeletedUpdatedAndReset() throws Exception {
        assertTrue(register(true));
        // Adding a, b and c and then deleting b leaves [a, c] in the order they were added.
        // Updating replaces the whole list with [d], and resetting leaves an empty list.
        PushUserTag.addUserTag(context, "a", "b", "c");
        PushUserTag.deleteUserTag(context, "b");
        assertEquals(List.of("a", "c"), PushUserTag.getUserTagAsync(context, 1000));
        PushUserTag.updateUserTag(context, "d");
        assertEquals(List.of("d"), PushUserTag.getUserTagAsync(context, 1000));
        PushUserTag.resetUserTag(context);
        assertEquals(List.of(), PushUserTag.getUserTagAsync(context, 1000));
    }

    @Test
    public void aliasesAreAddedReplacedRemovedAndUpdated() throws Exception {
        assertTrue(register(true));
        PushUserAlias.addAlias(context, "x", "qq");
        PushUserAlias.addAlias(context, "y", "qq");
        PushUserAlias.addAlias(context, "m", "mail");
        PushUserAlias.addExclusiveAlias(context, "n", "mail");
        PushUserAlias.removeAlias(context, "x", "qq");
        PushUserAlias.updateAlias(context, "y", "qq", "z", "wx");
        // Trace: qq holds x and y, and mail holds m. The exclusive n replaces m. Removing x leaves
        // y. The update moves y out of qq and puts z under wx, so qq stays as an empty set. The
        // TreeMap prints the types in alphabetical order.
        assertEquals("{mail=[n], qq=[], wx=[z]}", agent.aliases.toString());
    }

    @Test
    public void gatedCallsDoNothingAfterAFailedRegistration() throws Exception {
        // These seed the agent directly, past the gate, so the checks below can show that gated
        // calls removed nothing.
        agent.getTagManager().add((success, result) -> { }, "kept");
        agent.addAlias("kept", "qq", (success, result) -> { });
        assertFalse(register(false));
        UmengPush.onAppStart(context);
        UmengPush.disable(context);
        assertTrue(agent.enabled);
        // Flipping the flag by hand shows that enable, like disable, leaves the agent unchanged
        // once the gate is closed.
        agent.enabled = false;
        UmengPush.enable(context);
        assertFalse(agent.enabled);
        PushUserTag.addUserTag(context, "a");
        PushUserTag.deleteUserTag(context, "kept");
        PushUserTag.updateUserTag(context, "b");
        PushUserTag.resetUserTag(context);
        PushUserAlias.addAlias(context, "x", "qq");
        PushUserAlias.addExclusiveAlias(context, "y", "qq");
        PushUserAlias.removeAlias(context, "kept", "qq");
        PushUserAlias.updateAlias(context, "kept", "qq", "z", "qq");
        assertNull(PushUserTag.getUserTagAsync(context, 1000));
        assertEquals(0, agent.appStarts);
        assertEquals(List.of("kept"), agentTags());
        assertEquals("{qq=[kept]}", agent.aliases.toString());
    }

    @Test
    public void asyncResultIsHandedOverOrTimesOut() throws Exception {
        AsyncResultHolder<String> holder = new AsyncResultHolder<>("test");
        new Thread(() -> holder.set("answer")).start();
        // set runs on another thread, and get waits up to 5 seconds for it.
        assertEquals("answer", holder.get("none", 5000));
        // This holder is never set, so get gives the default after 50 ms.
        assertEquals("none", new AsyncResultHolder<String>("test").get("none", 50));
    }

    @Test
    public void builderIdOneShowsTitleAndTextThroughNotificationView() {
        Notification n = messageHandler().getNotification(context, message(1));
        View view = n.contentView.apply(context, new FrameLayout(context));
        // The content view comes from this library's layout, with its notification_title and
        // notification_text views.
        assertEquals("Title 1", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Text 1", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());
    }

    @Test
    public void notificationComesFromTheCallbackTheDefaultOrAStandardBuilder() {
        UmengMessageHandler handler = messageHandler();
        ownNotification = new Notification();
        // A notification returned by the callback is used as it is.
        assertSame(ownNotification, handler.getNotification(context, message(1)));
        ownNotification = null;
        Notification byDefault = handler.getNotification(context, message(2));
        assertEquals("Title 2", byDefault.extras.getString(Notification.EXTRA_TITLE));
        // With the callback answering null, builder_id 2 gets a notification that does not cancel
        // itself when tapped.
        assertEquals(0, byDefault.flags & Notification.FLAG_AUTO_CANCEL);
        Notification standard = handler.getNotification(context, message(7));
        assertEquals("Text 7", standard.extras.getString(Notification.EXTRA_TEXT));
        // Any other id, such as 7, gets a standard notification that does auto-cancel. Because the
        // message names no icon, it uses the app's icon.
        assertNotEquals(0, standard.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(context.getApplicationInfo().icon, standard.getSmallIcon().getResId());
        // The callback is asked first for every builder id, even when its answer is not used.
        assertEquals(List.of("getNotification:Title 1", "getNotification:Title 2", "getNotification:Title 7"), calls);
    }

    @Test
    public void customMessageIsTrackedAsClickedOnlyWhenTheCallbackAnswersOne() {
        UMessage clicked = message(0), dismissed = message(0), unhandled = message(0);
        customResult = 1;
        messageHandler().dealWithCustomMessage(context, clicked);
        customResult = 0;
        messageHandler().dealWithCustomMessage(context, dismissed);
        // With no callback at all, the custom message is tracked as dismissed.
        UmengPush.setMessageHandler(context, null);
        agent.getMessageHandler().dealWithCustomMessage(context, unhandled);
        assertEquals(List.of(clicked), track.clicked);
        assertEquals(List.of(dismissed, unhandled), track.dismissed);
    }

    @Test
    public void urlClickReachesTheCallbackTrimmedThenTheDefault() {
        UMessage msg = message(0);
        msg.url = "  https://example.com/news  ";
        clickHandler().openUrl(context, msg);
        // The callback receives the URL with its surrounding spaces removed.
        assertEquals(List.of("openUrl:https://example.com/news"), calls);
        // handled is false, so the default then opens the URL.
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    @Test
    public void blankTargetsAreDroppedAndAHandledClickSkipsTheDefault() {
        UmengNotificationClickHandler handler = clickHandler();
        UMessage msg = message(0);
        handler.openUrl(context, msg);
        handler.openActivity(context, msg);
        msg.url = " ";
        msg.activity = " ";
        handler.openUrl(context, msg);
        handler.openActivity(context, msg);
        handler.openUrl(context, null);
        // A null or blank URL or activity, and a null message, are each dropped: no callback call
        // and no activity start.
        assertNull(started());
        msg.activity = " com.example.News ";
        handler.openActivity(context, msg);
        // A padded activity name reaches the callback trimmed, and the default then starts it.
        assertNotNull(started());
        handled = true;
        msg.url = "https://example.com";
        handler.openUrl(context, msg);
        handler.openActivity(context, msg);
        handler.launchApp(context, msg);
        // With handled set to true, the callback still runs each time but no default activity is
        // started.
        assertNull(started());
        assertEquals(List.of("openActivity:com.example.News", "openUrl:https://example.com",
                "openActivity:com.example.News", "launchApp"), calls);
    }

    @Test
    public void launchCustomActionAndDismissal() throws Exception {
        ComponentName main = new ComponentName(context, "com.umeng.umengsdk.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        // Gives the package a launcher activity, so the package manager has a launch intent to
        // start.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        UmengNotificationClickHandler handler = clickHandler();
        UMessage msg = message(0);
        handler.launchApp(context, null);
        // A null message starts nothing and reaches no callback, since the logged calls begin with
        // the later launchApp.
        assertNull(started());
        handler.launchApp(context, msg);
        assertEquals(main, started().getComponent());
        handler.dealWithCustomAction(context, msg);
        handler.dismissNotification(context, msg);
        assertEquals(List.of("launchApp", "dealWithCustomAction", "dismissNotification"), calls);
        // Dismissal both reaches the callback and records the message with the tracker.
        assertEquals(List.of(msg), track.dismissed);
    }
}
