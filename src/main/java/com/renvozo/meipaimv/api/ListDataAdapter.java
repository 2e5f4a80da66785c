/*
 * Base adapter whose setData receives the full list each time RefreshHandler handles message 1.
 */
package com.renvozo.meipaimv.api;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表数据适配器，配合RefreshHandler设置列表数据
 *
 * @param <T>
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {
    abstract public void setData(ArrayList<T> items);
}
