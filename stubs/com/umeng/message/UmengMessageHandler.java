// Stand-in for the push SDK's message handler and its defaults.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /** A plain notification of the message's title, text and ticker. */
    public Notification getNotification(Context context, UMessage msg) {
        int icon = getSmallIconId(context, msg);
        return new Notification.Builder(context).setContentTitle(msg.title).setContentText(msg.text)
                .setTicker(msg.ticker).setSmallIcon(icon == -1 ? context.getApplicationInfo().icon : icon).build();
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The drawable the message names, or -1 when it names none that the app has. */
    public int getSmallIconId(Context context, UMessage msg) {
        int id = drawableId(context, msg.icon);
        return id == 0 ? -1 : id;
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        int id = drawableId(context, msg.largeIcon);
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    private static int drawableId(Context context, String name) {
        return TextUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
