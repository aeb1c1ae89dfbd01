// Stand-in for the push SDK's tag manager: it keeps the device's tags here instead of on a server.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    private final Set<String> mTags = new LinkedHashSet<>();

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean success, List<String> tags);
    }

    public synchronized void add(TCallBack callback, String... tags) {
        mTags.addAll(Arrays.asList(tags));
        // Always reports success with an empty Result, on the calling thread, while the SDK
        // answers only after a server request that can fail.
        callback.onMessage(true, new ITagManager.Result());
    }

    public synchronized void delete(TCallBack callback, String... tags) {
        mTags.removeAll(Arrays.asList(tags));
        callback.onMessage(true, new ITagManager.Result());
    }

    /** Replaces all tags. */
    public synchronized void update(TCallBack callback, String... tags) {
        mTags.clear();
        add(callback, tags);
    }

    public synchronized void reset(TCallBack callback) {
        update(callback);
    }

    public synchronized void list(TagListCallBack callback) {
        callback.onMessage(true, new ArrayList<>(mTags));
    }
}
