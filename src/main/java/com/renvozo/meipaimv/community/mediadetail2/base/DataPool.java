/*
 * Ordered list of detail items looked up by their data id, where every method first checks it runs
 * on the main thread and throws IllegalStateException otherwise. Reads by index or by id return
 * null instead of throwing when nothing matches, while the index-based add and set pass straight
 * to ArrayList and keep its bounds checks.
 */
package com.renvozo.meipaimv.community.mediadetail2.base;

import android.os.Looper;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.bean.MediaDetailItem;

import java.util.ArrayList;
import java.util.List;

public class DataPool<T extends MediaDetailItem> {

    private final List<T> items = new ArrayList<>();

    private static <T> boolean isValidIndex(@NonNull final List<T> items, final int index) {
        // Valid means 0 through size - 1; with three items, both 3 and -1 fail.
        return index >= 0 && index <= items.size() - 1;
    }

    /**
     * check is main thread
     * 
     * @throws IllegalStateException
     */
    private void checkMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("DataPool must be access by the main thread.");
        }
    }

    public T get(final int index) {
        checkMainThread();
        return !isValidIndex(items, index) ? null : items.get(index);
    }

    public T getById(final long dataId) {
        checkMainThread();
        final int index = indexOfId(dataId);
        // indexOfId returns -1 for an unknown id, which fails the range check, so the result is
        // null.
        return !isValidIndex(items, index) ? null : items.get(index);
    }

    public void clear() {
        checkMainThread();
        items.clear();
    }

    public void add(final int index, final T value) {
        checkMainThread();
        items.add(index, value);
    }

    public void add(final T value) {
        checkMainThread();
        items.add(value);
    }

    public void addAll(@NonNull final List<T> value) {
        checkMainThread();
        items.addAll(value);
    }

    public int size() {
        checkMainThread();
        return items.size();
    }

    public int removeById(final long dataId) {
        checkMainThread();
        int index = indexOfId(dataId);
        if (index != -1) {
            // Only the first item with this id is removed; the returned value is the position it
            // had, or -1 if absent.
            items.remove(index);
        }
        return index;
    }

    public void set(final int index, final T item) {
        checkMainThread();
        items.set(index, item);
    }

    public int indexOfId(final long dataId) {
        checkMainThread();
        // Linear scan from the front, so duplicate ids resolve to the lowest index.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDataId() == dataId) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEmpty() {
        checkMainThread();
        return items.size() == 0;
    }

    public List<T> getList() {
        checkMainThread();
        // Returns the backing list itself, so changes made through it bypass the main-thread
        // check.
        return items;
    }

}
