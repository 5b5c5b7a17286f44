/*
 * Gets a one-off location fix: each start registers a listener with every enabled provider, and a
 * background handler then waits up to about 14 seconds for a fresh fix before it unregisters and
 * stops the service. Listener callbacks run on their own looper thread, and the waiting handler
 * runs on another, so a blocked wait never delays a fix. The two threads coordinate through
 * volatile flags. Fixes are reverse-geocoded and stored in one static LocationData that any caller
 * can read through getLocationData, which on an emulator or under mock configuration overwrites it
 * with fixed coordinates.
 */
package com.tordaria.ingosdk.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.tordaria.ingosdk.android.http.json.model.LocationData;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The <code>LocationService</code> is Service that attempts to fetch the user's location either via GPS or Network
 * connectivity.
 * 
 */
public final class LocationService extends Service
{
	private IBinder localBinder;
	private Looper serviceLooper;
	/**
	 * A separate looper for listener callbacks is needed because the service handler sleeps while
	 * waiting; callbacks queued on that same looper could not set hasFreshFix until the wait had
	 * ended.
	 */
	private Looper listenerLooper;
	private ServiceHandler serviceHandler;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Static, so the last stored location outlives the service instance and is shared with every
	 * reader.
	 */
	private static volatile LocationData locationData;

	private boolean hasGPSTurnedOn = false;
	/**
	 * Set once providers are registered, and cleared by the handler's finally block and by
	 * onDestroy; the wait loop exits as soon as it reads false.
	 */
	private volatile boolean isRequestingUpdates = false;
	/**
	 * Reset at each start and set by the listener after it stores a fix.
	 */
	private volatile boolean hasFreshFix = false;

	private static final Logger logger = new Logger(LocationService.class);

	/**
	 * A fix lying exactly on the equator or on the prime meridian counts as invalid, because
	 * either coordinate being 0.0 fails the check.
	 */
	public static boolean isLocationDataValid()
	{
		return getLocationData() != null && getLocationData().getLatitude() != 0.0 && getLocationData().getLongitude() != 0.0;
	}
	
	/**
	 * Reading has a side effect: on an emulator, the stored data becomes latitude -36.0 and
	 * longitude 87.0 with a null country and state, and under mock configuration the configured
	 * coordinates overwrite it; the emulator check wins over the mock setting.
	 */
	public static LocationData getLocationData()
	{
		IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
		
		if(DeviceUtils.isEmulator())
		{
			setLocation(-36.0d, 87.0d, null, null);
		}
		else if(buildConfigs.isUsingMockLocation())
		{
			setLocation(buildConfigs.getMockLatitude(), buildConfigs.getMockLongitude(), null, null);
		}
		
		return locationData;
	}

	@Override
	public void onCreate()
	{
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		// getLooper waits until each started thread has its looper ready, so the handler and the
		// listener registration get a live looper.
		thread.start();
		HandlerThread listenerThread = new HandlerThread("LocationListener", Process.THREAD_PRIORITY_BACKGROUND);
		listenerThread.start();
		listenerLooper = listenerThread.getLooper();

		// Get the HandlerThread's Looper and use it for our Handler
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		logger.debug("Destroying LocationService");
		// Clearing the flag makes a wait loop that is still running exit at its next check;
		// quitting both loopers ends the two background threads.
		isRequestingUpdates = false;
		serviceLooper.quit();
		listenerLooper.quit();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		// A start that arrives while a run is still requesting updates does not begin a second
		// run; it calls stopSelf() instead.
		if(isRequestingUpdates)
		{
			stopSelf();
		}
		else
		{
			// Check if user has GPS on - if not thats okay
			List<String> enabledProviders = locationManager.getProviders(true);
			// Reset so the wait loop waits for a fix from this run, and so the listener accepts
			// the first fix of this run whatever its accuracy.
			hasFreshFix = false;

			hasGPSTurnedOn = enabledProviders.size() > 0;

			// When only the passive provider is on, nothing is registered and the handler reports
			// location as off. An empty list also leaves hasGPSTurnedOn false, but it still takes
			// the else branch, registers nothing and sets isRequestingUpdates.
			if(enabledProviders.size() == 1 && enabledProviders.get(0).equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER))
			{
				hasGPSTurnedOn = false;
			}
			else
			{
				for(int j = 0; j < enabledProviders.size(); j++)
				{
					// A minimum time of 0 and a minimum distance of 0 ask for every update, and
					// each update is delivered on the listener thread.
					this.locationManager.requestLocationUpdates(enabledProviders.get(j), 0L, 0.0F, locationListener, listenerLooper);
				}

				isRequestingUpdates = true;
			}

			// The start id travels with the message, so stopSelf(int) at the end stops the service
			// only if no later start has arrived.
			Message msg = serviceHandler.obtainMessage();
			msg.arg1 = startId;
			serviceHandler.sendMessage(msg);
		}

		// How the system should restart the service - here we use START_NOT_STICKY so that the service will
		// not create if it gets killed
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Created on the first bind and reused for later binds.
		if(localBinder == null)
		{
			this.localBinder = new LocalBinder();
		}

		return this.localBinder;
	}

	/**
	 * Gives clients in the same process direct access to the service instance.
	 */
	private final class LocalBinder extends Binder
	{
		LocationService getService()
		{
			return LocationService.this;
		}
	}

	private final class ServiceHandler extends Handler
	{
		public ServiceHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Throwing here skips the wait but still runs the finally block, which unregisters
				// the listener and stops the service.
				if(!hasGPSTurnedOn)
				{
					throw new Exception("User does not have Location turned on!");
				}

				// Loop for a specified amount of time (in this implementation 2 * 14)
				for(int i = 0; !hasFreshFix && i < 28 && isRequestingUpdates; i++)
				{
					// The condition is checked before each wait, so the loop ends on a fresh fix,
					// after 28 half-second waits, or once updates are cancelled; a fix can be
					// noticed up to 0.5 s after it arrives.
					waitHalfSecond();
				}

				// locationData is static, so a fix from an earlier run, or an emulator or mock
				// value, passes this check even when this run got no fresh fix.
				if(locationData == null)
				{
					throw new Exception("Could not detect user location!");
				}
			}
			catch(Exception e)
			{
				logger.error("Encountered Exception while trying to fetch location: " + e.toString(), e);
			}
			finally
			{
				// Runs on every path; removing the one listener unregisters it from every provider
				// it was registered with.
				locationManager.removeUpdates(locationListener);

				isRequestingUpdates = false;

				// stopSelf(int) considers pending messages, whereas stopSelf() doesn't
				stopSelf(msg.arg1);
			}
		}

		private void waitHalfSecond()
		{
			try
			{
				// Wait half a second between checks
				logger.debug("LocationService waiting");
				Thread.sleep(500L);
			}
			catch(InterruptedException e)
			{
				// The interrupt is logged and swallowed, and the loop goes on to its next check.
				logger.error("Encountered InterruptedException while trying to wait 2 seconds between location checks: " + e.toString(), e);
			}
		}
	}

	private final class MyLocationListener implements LocationListener
	{
		/**
		 * The listener is created once in onCreate, so this value carries over between runs. For
		 * example, after a 5 m fix, a new run still accepts a 20 m first fix, because hasFreshFix
		 * is false at that point.
		 */
		private float bestAccuracy = Float.MAX_VALUE;
	
		public MyLocationListener()
		{
			super();
		}

		@Override
		public void onLocationChanged(Location location)
		{
			if(location != null)
			{
				if(Logger.isDebugEnabled())
				{
					logger.debug("onLocationChanged");
				}
	
				// Keeps the first fix of a run, then only fixes with a smaller accuracy radius;
				// fixes from mock providers are ignored.
				if((!hasFreshFix || location.getAccuracy() < this.bestAccuracy) && !location.isFromMockProvider())
				{
					this.bestAccuracy = location.getAccuracy();
					String countryCode = null;
					String state = null;
					// The reverse lookup asks for at most one address and blocks the listener
					// thread. If it throws IOException or finds nothing, country and state stay
					// null, but the coordinates are still stored.
					Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());
	
					try
					{
						List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
	
						if(addresses != null && addresses.size() > 0)
						{
							countryCode = addresses.get(0).getCountryCode();
							state = addresses.get(0).getAdminArea();
						}
					}
					catch(IOException e)
					{
						logger.error("Error doing reverse geocode!");
					}
					
					setLocation(location.getLatitude(), location.getLongitude(), countryCode, state);
					// Set only after setLocation, so a waiter that sees the volatile flag also
					// sees the stored data.
					hasFreshFix = true;
				}
			}
		}
	
		@Override
		public void onProviderDisabled(String provider)
		{
			if(Logger.isDebugEnabled())
			{
				logger.debug("onProviderDisabled: " + provider);
			}
		}
	
		@Override
		public void onProviderEnabled(String provider)
		{
			if(Logger.isDebugEnabled())
			{
				logger.debug("onProviderEnabled: " + provider);
			}
		}
	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			if(Logger.isDebugEnabled())
			{
				logger.debug("onStatusChanged: " + provider + ", " + status + ", " + extras);
			}
		}
	}

	/**
	 * Reuses one shared object and overwrites all four fields, so a null country or state replaces
	 * any earlier value.
	 */
	private static void setLocation(double latitude, double longitude, String countryCode, String state)
	{
		if(locationData == null)
		{
			locationData = new LocationData();
		}
		
		locationData.setLatitude(latitude);
		locationData.setLongitude(longitude);
		locationData.setCountryCode(countryCode);
		locationData.setState(state);
	}
}
