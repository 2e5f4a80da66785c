/*
 * ApiRequest callback for a video delete call. The constructor shows a progress bar in the host
 * activity at once. A successful parsed response lowers the logged-in user's stored video count; a
 * successful result in onSuccess hides the progress, notifies the MediaUnlockListener with the
 * media bean, toasts, and posts the media id on the default EventBus. Error code 20401 takes the
 * same deleted path without the listener call; other failures end in a toast.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.feedline.listener.MediaUnlockListener;
import com.renvozo.meipaimv.event.LongIdHolder;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.MainThreadUtils;
import com.renvozo.meipaimv.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public final class VideoDeleter extends ApiRequest
{
	/**
	 * Held weakly so a pending request does not keep the listener alive; once it is collected,
	 * start() returns null and the callback is skipped.
	 */
	private final WeakReference<MediaUnlockListener> listenerRef;

	/**
	 * Not final because onVideoDeleted clears it; after that, progress show and hide calls receive
	 * null and do nothing.
	 */
	private FragmentActivity activity2;

	/**
	 * The media being deleted: passed to the listener on success, and its id is posted on the bus.
	 */
	private final MediaBean activity;

	public VideoDeleter(FragmentActivity activity2,FragmentManager fragmentManager,MediaBean activity,MediaUnlockListener listener)
	{
		this.activity = activity;
		this.activity2 = activity2;
		listenerRef = new WeakReference<MediaUnlockListener>(listener);
		showProgress();
	}
	
	/**
	 * Any exception from the lookup or from ViewUtils is caught so a missing progress view does
	 * not interrupt the request.
	 */
	private void showDeleteProgress(FragmentActivity activity)
	{
		try 
		{
			if(null!=activity)
				ViewUtils.show(activity.findViewById(R.id.ll_del_progress_bar));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public  void onException(APIException e)
	{
		UiHelper.showToastText(e.getErrorType());
	}

	private void isJsonArray(String error) 
	{
	    UiHelper.showToastText(error);
    }

	@Override
	public  void onErrorBean(ErrorBean errorBean)
	{
		// Error code 20401 shares the deleted path (toast, event, cleared activity2) but does not
		// get the listener callback.
		if(errorBean.getError_code() == 20401) 
		{  // 已被删除
			hideProgress();
			onVideoDeleted();
		} 
		else if(!ErrorHandler.getInstance().hasProcessor(errorBean)) 
		{
			isJsonArray(errorBean.getError());
		}
	}

	private void hideDeleteProgress(FragmentActivity activity) 
	{
		try
		{
			if(null!=activity)
				ViewUtils.hide(activity.findViewById(R.id.ll_del_progress_bar));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onErrorParsed(ErrorBean errorBean)
	{

	}

	private MediaUnlockListener start()
	{
		return listenerRef != null ? listenerRef.get() : null;
	}

	@Override
	protected void showProgress() 
	{
		// View changes must happen on the main thread, so a call from another thread is reposted
		// through MainThreadUtils.
		if(Thread.currentThread() == Looper.getMainLooper().getThread()) 
		{
			showDeleteProgress(activity2);
		} else 
		{
			MainThreadUtils.runOnMainThread(new Runnable() 
			{
				@Override
				public void run()
				{
					showDeleteProgress(activity2);
				}
			});
		}

	}

	@Override
	protected void hideProgress() 
	{
		if(Thread.currentThread() == Looper.getMainLooper().getThread()) 
		{
			hideDeleteProgress(activity2);
		} 
		else 
		{
			MainThreadUtils.runOnMainThread(new Runnable()
			{
				@Override
				public void run()
				{
					hideDeleteProgress(activity2);
				}
			});
		}
	}



	/**
	 * Clamps at 0, so a null or 0 stored count stays 0; for example 5 becomes 4 and is written
	 * back through UserDatabaseManager. The parameters are not read.
	 */
	public void decreaseVideoCount(int result, CommonBean response) 
	{
		UserBean currentUser = UserDatabaseManager.getInstance().getLoginUser();
		if(currentUser != null) 
		{
			int videoCount = currentUser.getVideo_count() == null ? 0 : currentUser.getVideo_count();
			videoCount--;
			videoCount = Math.max(0, videoCount);
			currentUser.setVideo_count(videoCount);
			UserDatabaseManager.getInstance().updateUser(currentUser);
		}
	}

	public void onDeleteResult(int type, CommonBean response) 
	{
		// A null response or isResult() false counts as failure and only shows the delete-failed
		// toast.
		boolean success = (response != null && response.isResult());
		if(success) 
		{
			// 删除成功
			hideProgress();
			MediaUnlockListener callback = start();
			if(callback != null) 
			{
				callback.onMediaUnlocked(activity);
			}
			onVideoDeleted();
		} 
		else 
		{
			UiHelper.showToastById(R.string.delete_video_failed);
		}
	}

	/**
	 * activity2 is cleared first, so later progress calls find no activity; the LongIdHolder
	 * carries the media id to subscribers.
	 */
	private void onVideoDeleted() 
	{
		activity2 = null;
		UiHelper.showToastById(R.string.has_deleted);
		if(activity != null) 
		{
			EventBus.getDefault().post(new LongIdHolder(activity.getId()));
		}
	}

	@Override
	public void onParsed(int method, Object o) 
	{
		CommonBean response = (CommonBean)o;
		if(response != null && response.isResult())
		{
			decreaseVideoCount(method, response);
		}
	}

	@Override
	public void onSuccess(int method, Object o) 
	{
		onDeleteResult(method, (CommonBean) o);
	}
}
