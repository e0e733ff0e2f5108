/*
 * Keeps an in-memory, process-wide map from string keys to values. Each entry may carry a timed
 * removal scheduled on one shared background thread, an optional tag and an optional removal
 * callback. Every put first removes any existing entry for the key with status CANCELED and then
 * stores a new Entity. When expire is positive, put also schedules a task that removes the key
 * with status EXPIRED after that many milliseconds. All public methods synchronize on the class,
 * so the map is only touched under that lock, and listener callbacks run while the lock is held,
 * on either the calling thread or the scheduler thread.
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 缓存工具
 */
public class CacheUtil {
    private static final String TAG = CacheUtil.class.getSimpleName();

    /**
     * Keyed by cache key; an entry stays until it is removed explicitly, by tag, or by its own
     * expiry task.
     */
    private static final Map<String, Entity> mCaches;
    /**
     * A single thread runs every expiry task, so expirations never run in parallel with each
     * other.
     */
    private static final ScheduledExecutorService mExecutor;

    static {
        mCaches = new HashMap<>();
        mExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    public static synchronized void put(String key, Object value) {
        LogUtils.d(TAG, "key:" + key);
        // Zero expiry means the entry gets no timer and lives until it is removed.
        put(key, value, 0);
    }

    public static synchronized void put(String key, Object value, long expire) {
        LogUtils.d(TAG, "key:" + key + ",expire:" + expire);
        // Replacing a key first cancels the old entry's pending timer and reports CANCELED to its
        // listener, so the old timer does not stay scheduled against this key.
        remove(key, Listener.Status.CANCELED);
        if (expire > 0) {
            // For example, expire 3000 removes the key about three seconds later through
            // remove(key, EXPIRED), unless a put or remove for the same key comes first.
            ScheduledFuture<?> future = mExecutor.schedule(() -> {
                LogUtils.d(TAG, "remove key:" + key);
                remove(key, Listener.Status.EXPIRED);
            }, expire, TimeUnit.MILLISECONDS);
            mCaches.put(key, new Entity(value, future));
        } else {
            mCaches.put(key, new Entity(value, null));
        }
    }


    /**
     * 添加缓存
     *
     * @param key      key
     * @param expire   有效期，单位毫秒（当expire<=0时，缓存一直有效，直到调用remove()移除）
     * @param value    value
     * @param tag      tag标记（仅expire>0时生效），可通过removeByTag()移除
     * @param listener 缓存被移除时的回调（仅expire>0时生效）
     */
    public static synchronized void put(String key, Object value, long expire, String tag, Listener listener) {
        LogUtils.d(TAG, "key:" + key + ",expire:" + expire);
        remove(key, Listener.Status.CANCELED);
        if (expire > 0) {
            ScheduledFuture<?> future = mExecutor.schedule(() -> {
                LogUtils.d(TAG, "remove key:" + key);
                remove(key, Listener.Status.EXPIRED);

            }, expire, TimeUnit.MILLISECONDS);


            Entity entity = new Entity(value, future);
            entity.setListener(listener);
            entity.setTag(tag);
            mCaches.put(key, entity);

        } else {
            // When expire <= 0 the tag and listener are dropped, so this entry is never matched by
            // removeByTag and never calls back.
            mCaches.put(key, new Entity(value, null));
        }
    }

    /**
     * 添加缓存
     *
     * @param key      key
     * @param expire   有效期，单位毫秒（当expire<=0时，缓存一直有效，直到调用remove()移除）
     * @param value    value
     * @param listener 缓存被移除时的回调（仅expire>0时生效）
     */
    public static synchronized void put(String key, Object value, long expire, Listener listener) {
        LogUtils.d(TAG, "key:" + key + ",expire:" + expire);
        remove(key, Listener.Status.CANCELED);
        if (expire > 0) {
            ScheduledFuture<?> future = mExecutor.schedule(() -> {
                LogUtils.d(TAG, "remove key:" + key);
                remove(key, Listener.Status.EXPIRED);

            }, expire, TimeUnit.MILLISECONDS);


            Entity entity = new Entity(value, future);
            entity.setListener(listener);
            mCaches.put(key, entity);

        } else {
            // When expire <= 0 the listener is dropped, so removing this entry reports nothing.
            mCaches.put(key, new Entity(value, null));
        }
    }


    public static synchronized Object get(String key) {
        LogUtils.d(TAG, "key:" + key);
        Entity entity = mCaches.get(key);
        // A null result means either that no entry exists or that a null value was stored; the two
        // cases cannot be told apart.
        return entity == null ? null : entity.getValue();
    }


    public static synchronized <T> T get(String key, Class<T> clazz) {
        LogUtils.d(TAG, "key:" + key);
        // Class.cast throws ClassCastException when the stored value has another type; a missing
        // key yields null.
        return clazz.cast(get(key));

    }




    public static synchronized Object remove(String key) {
        LogUtils.d(TAG, "key:" + key);
        Entity entity = mCaches.remove(key);
        if (entity == null) {
            return null;
        }
        Future<?> future = entity.getFuture();
        // Entries without a timer are removed silently, and listeners are only ever set alongside
        // a timer, so this check also gates the callback.
        if (future != null) {
            // Stops a pending expiry task so that it does not fire for a key that is already gone.
            future.cancel(true);
            if (entity.listener != null) {
                entity.listener.onCacheRemove(key, entity.getValue(), Listener.Status.CANCELED);
            }
        }
        return entity.getValue();
    }


    /**
     * Same as remove(key), except that the caller picks the reported status: EXPIRED comes from
     * the timer, and CANCELED comes from put and removeByTag.
     */
    public static synchronized Object remove(String key, Listener.Status status) {
        LogUtils.d(TAG, "key:" + key);
        Entity entity = mCaches.remove(key);
        if (entity == null) {
            return null;
        }
        Future<?> future = entity.getFuture();
        if (future != null) {
            future.cancel(true);
            if (entity.listener != null) {
                entity.listener.onCacheRemove(key, entity.getValue(), status);
            }
        }
        return entity.getValue();
    }

    public static synchronized void removeByTag(String tag) {
        LogUtils.d(TAG, "key:" + tag);
        // 遍历副本，移除条目时不影响迭代
        for (Map.Entry<String, Entity> entry : new ArrayList<>(mCaches.entrySet())) {
            if (entry != null) {
                String key = entry.getKey();
                Entity value = entry.getValue();
                // An empty or null tag matches nothing, and untagged entries are skipped, so
                // removeByTag("") removes nothing.
                if (TextUtils.isEmpty(tag) || !tag.equals(value.getTag())) {
                    continue;
                }
                // Tagged entries always have a timer, so each match is cancelled and its listener
                // receives CANCELED.
                remove(key, Listener.Status.CANCELED);
            }
        }

    }

    public static synchronized int size() {
        return mCaches.size();
    }

    public interface Listener {
        void onCacheRemove(String key, Object value, Status status);

        /**
         * CANCELED reports removal by replacement, by tag or by an explicit remove; EXPIRED
         * reports removal by the entry's own timer.
         */
        enum Status {CANCELED, EXPIRED}
    }

    /**
     * Holds one cached value together with its pending expiry future, which is null for entries
     * without a timer.
     */
    public static class Entity {
        private Object value;
        private Future<?> future;
        private Listener listener;
        private String tag;

        public Entity(Object value, Future<?> future) {
            this.value = value;
            this.future = future;
        }

        public Entity(Object value, Future<?> future, Listener listener) {
            this.value = value;
            this.future = future;
            this.listener = listener;
        }


        public Object getValue() {
            return value;
        }

        public Future<?> getFuture() {
            return future;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public Listener getListener() {
            return listener;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }
    }
}
