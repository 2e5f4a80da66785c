/*
 * Runs list UI updates on its Looper's thread in response to numbered messages, most of them
 * posted by ListCallback. Message 1 swaps in a new item list and pushes it to the adapter, and 7
 * ends the refresh. 21 and 22 cut back loading at the end of the data, 10 starts a refresh from
 * the top, and 23 sets a given mode.
 */
package com.renvozo.meipaimv.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class RefreshHandler<T> extends Handler {
    private PullToRefreshListView listView;
    private ListDataAdapter adapter;
    private MessageListener listener;

	/**
	 * 内部数据
	 */
	public ArrayList<T> items = new ArrayList<T>();
    /**
     * Read by ListCallback.sendList: true makes the next page replace items, and false makes it
     * extend them.
     */
    public boolean hasMore;
    private String className = RefreshHandler.class.getName();

	public interface MessageListener {
		void onMessage(Message msg);
	}

	public RefreshHandler(Looper loop){
		super(loop);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Without a list view every message is dropped, item updates included.
		if (listView == null) {
			return;
		}
		switch (msg.what) {
			case 1:	//数据变化
				// The list from msg.obj becomes the handler's items, so the next sendList clones
				// this one.
				items = (ArrayList<T>) msg.obj;
				if(adapter!=null){
					adapter.setData(items);
				}
				listView.notifyDataLoaded();
				break;
			case 10:
				listView.setCurMode(PullToRefreshBase.Mode.PULL_FROM_START);
				listView.startRefreshing();
				break;
			case 21:
				// Turns off pulling from the end: BOTH and PULL_FROM_START both become
				// PULL_FROM_START, and any other mode becomes DISABLED.
				if(listView.getMode()==PullToRefreshBase.Mode.BOTH){
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else if (listView.getMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
				if(listener!=null){
					listener.onMessage(msg);
				}
				break;
			case 22:
				if (listener != null) {
					listener.onMessage(msg);
				}
				listView.showLoadEnd();
				break;
			case 7:	//刷新完毕
				listView.onRefreshComplete();
				break;
			case 23:
				if (msg.obj != null) {
					PullToRefreshBase.Mode mode = (PullToRefreshBase.Mode) msg.obj;
					listView.setMode(mode);
				}
				break;
			default:
				break;
		}
	}
}
