// Stand-in for the push SDK's message tracker: it records what it is told, per application.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

public class UTrack {
    private static final Map<Context, UTrack> sTracks = new WeakHashMap<>();
    public final List<UMessage> clicked = new Vector<>(), dismissed = new Vector<>();

    public interface ICallBack {
        void onMessage(boolean success, String result);
    }

    public static synchronized UTrack getInstance(Context context) {
        return sTracks.computeIfAbsent(context.getApplicationContext(), k -> new UTrack());
    }

    public void trackMsgClick(UMessage msg) {
        // Only records the message, whereas the real SDK reports the click to its server.
        clicked.add(msg);
    }

    public void trackMsgDismissed(UMessage msg) {
        dismissed.add(msg);
    }
}
