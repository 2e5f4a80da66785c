/*
 * Turns ApiRequest results into numbered messages for a RefreshHandler. A parsed list is merged
 * with the handler's current items and posted as message 1; errors become message 6 or 8. Each of
 * these paths first posts message 7 to end the refresh, and without a handler nothing is sent.
 */
package com.renvozo.meipaimv.api;

import android.support.v4.app.FragmentManager;

import com.renvozo.meipaimv.bean.ErrorBean;

import java.util.ArrayList;

/**
 * ArrayList请求回调
 */
public abstract class ListCallback<T> extends ApiRequest<T> {
    //自动加载更多的临界定义
    public static int LOAD_MORE_THRESHOLD = 5;

    /**
     * Stays null with the no-argument constructor, and then sendList, sendError and dispatchError
     * do nothing.
     */
    private RefreshHandler handler2=null;
    /**
     * Fixed at 20 and used only to judge whether a page came back short.
     */
    private int pageSize=20;


    public ListCallback(){
        super();
    }

    public ListCallback(RefreshHandler handler){
        super();
        this.handler2=handler;
    }

    public ListCallback(RefreshHandler handler,FragmentManager fragmentManager){
        super(fragmentManager);
        this.handler2=handler;
    }

    @Override
    public void onSuccess(int statusCode, T bean) {
    }

    @Override
    public void onListSuccess(int statusCode, ArrayList<T> beans) {
        sendList(beans);
    }


    @Override
    public void onException(APIException exception) {
    }

    @Override
    public void onErrorBean(ErrorBean bean) {
    }

    /**
     * 发送ArrayList
     *
     * @param list
     */
    public void sendList(ArrayList<T> list) {
        // Works on a clone of handler2.items, so the handler's current list object is not changed
        // here. When hasMore is true the clone is emptied, so the new page replaces the old items
        // instead of being appended.
        if (handler2 != null) {
            handler2.obtainMessage(7).sendToTarget();
            ArrayList<T> newList;
            if(handler2.items !=null){
                newList=(ArrayList<T>)handler2.items.clone();
            }else {
                newList=new ArrayList<T>();
            }

            if (handler2.hasMore) {
                newList.clear();
            }
            newList.addAll(list);
            handler2.obtainMessage(1, newList).sendToTarget();
            // A page shorter than pageSize minus LOAD_MORE_THRESHOLD (20 - 5 = 15) posts 21. For
            // example, a page of 10 items with hasMore false posts 22 as well.
            if (list.size() < (pageSize - LOAD_MORE_THRESHOLD)) {
                handler2.obtainMessage(21).sendToTarget();
                if (!handler2.hasMore){
                    handler2.obtainMessage(22).sendToTarget();
				}
            }
        }
    }

    @Override
    public void onParsed(int statusCode, T bean) {
    }

    @Override
    public void onListParsed(int statusCode, ArrayList<T> beans) {
    }


    @Override
    public void onExceptionParsed(APIException exception) {
        sendError(exception);
    }

    @Override
    public void onErrorParsed(ErrorBean bean) {
        dispatchError(bean);
    }

    /**
     * 发送错误
     *
     * @param apiException
     */
    private void sendError(APIException apiException) {
        if ( handler2 != null) {
            handler2.obtainMessage(7).sendToTarget();
            handler2.obtainMessage(6, apiException.getErrorType()).sendToTarget();
        }
    }

    /**
     * 分发错误
     *
     * @param errorBean
     */
    private void dispatchError(ErrorBean errorBean) {
        if ( handler2 != null) {
            handler2.obtainMessage(7).sendToTarget();
            // Error code 20401 is sent as message 8 and any other code as message 6, both carrying
            // the error text.
            if (errorBean.getError_code() == 20401) {
                handler2.obtainMessage(8, errorBean.getError()).sendToTarget();
            } else {
                handler2.obtainMessage(6, errorBean.getError()).sendToTarget();
            }
        }
    }

}
