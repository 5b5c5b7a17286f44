package com.tordaria.ingosdk.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.tordaria.ingosdk.android.asynctask.ValidateCheckImagesWithA2iaAsyncTask;
import com.tordaria.ingosdk.android.asynctask.callback.ValidateCheckImagesWithA2iaAsyncTaskCallback;
import com.tordaria.ingosdk.android.asynctask.model.A2iAOutputWrapper;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * The <code>A2iAService</code> does A2iA validation of check images.
 * 
 */
public class A2iaService extends Service
{
	private static final Logger logger = new Logger(A2iaService.class);
	ValidateCheckImagesWithA2iaAsyncTask task;
	/**
	 * Set by readFrontBytes and readBackBytes, then passed to the task by validateImages; they
	 * stay null until their read call has run, and onDestroy clears them.
	 */
	private byte[] frontBytes;
	private byte[] backBytes;
	private String paramsFolder;

	//receive unsolicited commands 
	public final A2iaServiceRemoteInterface.Stub mBinder = new A2iaServiceRemoteInterface.Stub()
	{

	@Override
	public void readFrontBytes(int dummy)
	{
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService setFrontBytes()");
		}
		//important to populate these instance variables in a separate method called prior to validate images
		frontBytes = FilesUtil.getFrontCheckBytes(getApplicationContext());
		//TODO remove file if setFrontBytes fails?
		if(!FilesUtil.deleteFrontCheckFile(A2iaService.this))
		{
			logger.error("Error deleting check image!");
		}
	}

	@Override
	public void readBackBytes(int dummy)
	{
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService setBackBytes()");
		}
		//important to populate these instance variables in a separate method called prior to validate images
		backBytes = FilesUtil.getBackCheckBytes(getApplicationContext());
		//TODO remove file if setBackBytes fails?
		if(!FilesUtil.deleteBackCheckFile(A2iaService.this))
		{
			logger.error("Error deleting check image!");
		}
	}

	@Override
	public void setParamsFolder(String paramsFolder)
	{
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService setParamsFolder()");
		}
		A2iaService.this.paramsFolder = paramsFolder;
	}

	@Override
	public void validateImages()
	{	
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService validateImages()");
		}

		//DON'T DO THIS ON UI THREAD
		ValidateCheckImagesWithA2iaAsyncTaskCallback validateImagesWithA2iaCallback = new ValidateCheckImagesWithA2iaAsyncTaskCallback(A2iaService.this)
		{
			@Override
			protected void onSuccess(A2iAOutputWrapper resultObject)
			{
				if(Logger.isDebugEnabled())
				{
					logger.debug("A2iaService validateImages() onSuccess, stopping self, broadcasting");
					logger.debug(resultObject.message);
				}
				A2iaService.this.broadcastResult(resultObject, true);
			}

			@Override
			protected void onFailure(A2iAOutputWrapper resultObject)
			{
				if(Logger.isDebugEnabled())
				{
					logger.debug("A2iaService validateImages() onFailure, stopping self, broadcasting");
				}
				// Failures are logged and passed to broadcastResult as unsuccessful.
				logger.error(resultObject.message);
				A2iaService.this.broadcastResult(resultObject, false);
			}
		};
		
		// The task takes the current field values at this moment, so the folder and both images
		// must be set by earlier calls on the binder.
		A2iaService.this.task = new ValidateCheckImagesWithA2iaAsyncTask(paramsFolder, frontBytes, backBytes, validateImagesWithA2iaCallback);
		
		A2iaService.this.task.execute();
	}

	@Override
	public int getPid()
	{
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService getPid()");
		}
		// Returns the pid of the process hosting the service, which may differ from the caller's
		// when bound across processes.
		return Process.myPid();
	}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService onStartCommand");
		}
		// Work is driven only through the bound binder, so the service is not recreated after
		// being killed.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onCreate()
	{
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService onCreate()");
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService onDestroy()");
		}
		//help with GC - but not critical
		frontBytes = null;
		backBytes = null;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService onBind()");
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService onUnbind()");
		}
		return super.onUnbind(intent);
	}

	// Only logs the call; no result is sent anywhere
	public void broadcastResult(A2iAOutputWrapper resultObject, boolean isSuccess)
	{
		if(Logger.isDebugEnabled())
		{
			logger.debug("A2iaService broadCastResult()");
		}
	}
}
