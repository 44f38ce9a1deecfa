/*
 * Wraps each value in a SoftValue that remembers its key and is tied to one ReferenceQueue. When
 * the collector clears a value, its reference is queued, and expunge, run before put, remove, size
 * and entrySet, deletes the matching entries; get also drops a cleared entry it meets.
 */
package com.alnora.zhijiao.android.zhijiaoutil;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A memory cache: values are held through SoftReferences, so the garbage collector may drop them
 * under memory pressure; a dropped value reads as absent.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, SoftValue<K, V>> map = new HashMap<K, SoftValue<K, V>>();
    private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

    /**
     * Holding the key lets expunge find the entry of a queued reference without scanning the map.
     */
    private static class SoftValue<K, V> extends SoftReference<V> {
        final K key;

        SoftValue(V value, K key, ReferenceQueue<? super V> q) {
            super(value, q);
            this.key = key;
        }
    }

    public SoftHashMap() {
    }

    @Override
    public V get(Object key) {
        SoftValue<K, V> ref = map.get(key);
        if (ref == null) {
            return null;
        }
        V value = ref.get();
        if (value == null) {
            map.remove(key);
        }
        return value;
    }

    @Override
    public V put(K key, V value) {
        expunge();
        SoftValue<K, V> old = map.put(key, new SoftValue<K, V>(value, key, queue));
        // The previous value is returned only while still held; a cleared one reports as null.
        return old == null ? null : old.get();
    }

    @Override
    public V remove(Object key) {
        expunge();
        SoftValue<K, V> old = map.remove(key);
        return old == null ? null : old.get();
    }

    @Override
    public void clear() {
        map.clear();
        // Draining the queue discards references of entries that clear() has already removed.
        while (queue.poll() != null) {
            // drop cleared references
        }
    }

    @Override
    public int size() {
        // The count can still include values that have been cleared but not yet queued.
        expunge();
        return map.size();
    }

    /** A snapshot of the entries whose values are still held. */
    @Override
    public Set<Entry<K, V>> entrySet() {
        expunge();
        Set<Entry<K, V>> entries = new LinkedHashSet<Entry<K, V>>();
        for (Map.Entry<K, SoftValue<K, V>> e : map.entrySet()) {
            V value = e.getValue().get();
            if (value != null) {
                entries.add(new SimpleImmutableEntry<K, V>(e.getKey(), value));
            }
        }
        return entries;
    }

    @SuppressWarnings("unchecked")
    private void expunge() {
        SoftValue<K, V> ref;
        while ((ref = (SoftValue<K, V>) queue.poll()) != null) {
            // The identity check spares an entry that a newer put has already replaced for the
            // same key.
            if (map.get(ref.key) == ref) {
                map.remove(ref.key);
            }
        }
    }
}
