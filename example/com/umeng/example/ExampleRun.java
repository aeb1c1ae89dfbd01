/*
 * Starts ExampleApp as an installed app would be started and waits for the registration that init
 * began. It then passes made-up messages through the message and click handlers that init
 * installed, and prints what each one produces. Those results are the notification each builder_id
 * gives, the custom-message outcomes, the URL clicks and a dismissal. Last come the tags, the
 * aliases, the tracked messages and the activities that were started. Nothing is asserted: the
 * printed lines are the result.
 */
package com.umeng.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.umengsdk.R;
import com.umeng.umengsdk.UmengPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs ExampleApp as Robolectric starts an installed app, then plays the push server's part through
 * the handlers that the app's init gave the agent. Started by mvn -q -Pexample test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {
    private final Application app = RuntimeEnvironment.getApplication();

    private static UMessage message(int builderId, String title, String text) {
        UMessage msg = new UMessage();
        msg.builder_id = builderId;
        msg.title = title;
        msg.text = text;
        return msg;
    }

    private String show(Notification notification, CharSequence title, CharSequence text) {
        // Prints the small icon's resource entry name rather than its number; getResId expects an
        // icon backed by a resource.
        return title + " / " + text + ", icon " + app.getResources().getResourceEntryName(notification.getSmallIcon().getResId());
    }

    private static List<String> titles(List<UMessage> messages) {
        return messages.stream().map(msg -> msg.title).collect(Collectors.toList());
    }

    @Test
    public void run() throws Exception {
        PushAgent agent = PushAgent.getInstance(app);
        // init registers on a background thread; the stand-in answers inside the agent's lock.
        for (int i = 0; i < 500 && agent.getRegistrationId() == null; i++) {
            Thread.sleep(10);
        }
        // Because register holds the agent's lock while it calls back, taking the lock here waits
        // until that callback has finished.
        synchronized (agent) {
            System.out.println("registration id: " + UmengPush.getRegistrationId(app));
        }

        UmengMessageHandler messages = agent.getMessageHandler();
        // With builder_id 1 the notification carries a custom content view, so the title and text
        // are read by inflating it into a throwaway FrameLayout.
        Notification sale = messages.getNotification(app, message(1, "Sale", "Half price today"));
        View view = sale.contentView.apply(app, new FrameLayout(app));
        System.out.println("builder_id 1 shows: " + show(sale, ((TextView) view.findViewById(R.id.notification_title)).getText(),
                ((TextView) view.findViewById(R.id.notification_text)).getText()));
        UMessage news = message(0, "News", "A new article");
        // builder_id 0 gives a notification with no custom view, so its title and text are read
        // from the extras.
        Notification plain = messages.getNotification(app, news);
        System.out.println("builder_id 0 shows: " + show(plain, plain.extras.getCharSequence(Notification.EXTRA_TITLE),
                plain.extras.getCharSequence(Notification.EXTRA_TEXT)));
        UMessage coupon = message(0, "Coupon", null);
        coupon.custom = "open:coupon";
        // The app's callback answers 1 for "open:coupon", so Coupon is tracked as clicked.
        messages.dealWithCustomMessage(app, coupon);
        UMessage reminder = message(0, "Reminder", null);
        reminder.custom = "remind:later";
        // "remind:later" gets 0, so Reminder is tracked as dismissed.
        messages.dealWithCustomMessage(app, reminder);

        UmengNotificationClickHandler clicks = agent.getNotificationClickHandler();
        UMessage blank = message(0, "Blank link", null);
        blank.url = "   ";
        // A URL of only spaces trims to nothing, and UmengPushTest shows such a click is dropped
        // before the callback and starts nothing.
        clicks.openUrl(app, blank);
        UMessage link = message(0, "Link", null);
        link.url = "  https://example.com/sale  ";
        // The callback receives the trimmed URL. Its false answer lets the default start an
        // ACTION_VIEW intent for it.
        clicks.openUrl(app, link);
        // Prints through the callback and records News as dismissed.
        clicks.dismissNotification(app, news);

        UmengPush.PushUserTag.addUserTag(app, "vip");
        UmengPush.PushUserAlias.addAlias(app, "user42", "account");
        // Waits up to 1000 ms for the tag list. Because init ran in debug, it should hold test as
        // well as vip.
        System.out.println("tags: " + UmengPush.PushUserTag.getUserTagAsync(app, 1000));
        System.out.println("aliases: " + agent.aliases);
        UTrack track = UTrack.getInstance(app);
        // Should show Coupon as clicked, and Reminder and News as dismissed.
        System.out.println("tracked as clicked: " + titles(track.clicked) + ", as dismissed: " + titles(track.dismissed));
        // Each call takes the next recorded activity start and gives null once there are none
        // left, so this loop empties the queue in order.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("click handler started: " + started.getAction() + " " + started.getDataString());
        }
    }
}
