/*
 * Runs as a started, unbound service that turns the helper's request broadcasts into starting or
 * stopping GPS updates and orientation-sensor listening, and reports results back as broadcasts
 * kept inside this package. The flags gpsStarted and sensorStarted make each start and stop happen
 * once, so repeated RUNNING or RESUMED requests don't register listeners twice. Location and
 * sensor callbacks are forwarded through sendAction.
 */
package com.ralrafen.swayed.Navigation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

/**
 * The service NavigationHelper starts. It takes the helper's requests (ACTION_NAV_SERVICE
 * broadcasts) and answers with ACTION_HELPER_SERVICE broadcasts: SERVICE_RUNNING once started,
 * GPS_ON / GPS_OFF, each new GPS location, GPS provider status changes and orientation changes.
 * Location and sensor updates run while the activity is running or resumed and stop when it
 * pauses or stops.
 */
public class NavigationService extends Service implements LocationListener, SensorEventListener {

	private static final String TAG = "PNavigationService";
	/**
	 * GPS updates arrive at most about once a second, and a MIN_DISTANCE of 0 means movement alone
	 * holds none back.
	 */
	private static final long MIN_TIME = 1000;
	private static final float MIN_DISTANCE = 0;

	private LocationManager locationManager;
	private SensorManager sensorManager;
	private boolean gpsStarted = false;
	private boolean sensorStarted = false;
	/**
	 * NaN marks that no angle has been sent yet, so the first sensor reading is always broadcast.
	 */
	private float lastAngle = Float.NaN;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.i(TAG, "Service created");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		IntentFilter filter = new IntentFilter(NavigationHelper.ACTION_NAV_SERVICE);
		// From TIRAMISU on, the receiver is registered as not exported, so broadcasts from other
		// apps can't reach it; older versions take the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(navReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(navReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i(TAG, "Service running");
		sendAction(NavigationHelper.SERVICE_RUNNING, null);
		// START_NOT_STICKY keeps the system from recreating the service after killing it; it runs
		// again only when started again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		L.i(TAG, "Service destroyed");
		// Listeners are removed before the receiver goes, so no location or sensor callback stays
		// registered on a destroyed service.
		stopGPS();
		stopSensor();
		unregisterReceiver(navReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver navReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (NavigationHelper.ACTION_NAV_SERVICE.equals(intent.getAction())) {
				// A missing extra reads as 0 and only acts if a NavigationHelper action has that
				// value.
				doAction(intent.getIntExtra(NavigationHelper.NAV_ACTION, 0));
			}
		}
	};

	private void doAction(int action) {
		switch (action) {
			case NavigationHelper.ACTIVITY_RUNNING:
			case NavigationHelper.ACTIVITY_RESUMED:
				L.i(TAG, "Activity running " + action);
				startSensor();
				// GPS is requested only when its provider is enabled; enabling the provider later
				// does not start updates here, so the helper has to send ACTION_STARTGPS.
				if (isGpsOn()) {
					startGPS();
				}
				break;
			case NavigationHelper.ACTIVITY_PAUSED:
			case NavigationHelper.ACTIVITY_STOPPED:
				L.i(TAG, "Activity paused or stopped " + action);
				stopGPS();
				stopSensor();
				break;
			case NavigationHelper.ACTION_CHECKGPS:
				sendAction(isGpsOn() ? NavigationHelper.GPS_ON : NavigationHelper.GPS_OFF, null);
				break;
			case NavigationHelper.ACTION_STARTGPS:
				startGPS();
				break;
			default:
				break;
		}
	}

	private boolean isGpsOn() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void startGPS() {
		if (!gpsStarted && isGpsOn()) {
			L.i(TAG, "Start GPS");
			// Passing the main looper delivers location callbacks on the main thread, whatever
			// thread called startGPS.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
			gpsStarted = true;
		}
	}

	private void stopGPS() {
		if (gpsStarted) {
			L.i(TAG, "Stop GPS");
			locationManager.removeUpdates(this);
			gpsStarted = false;
		}
	}

	private void startSensor() {
		if (!sensorStarted) {
			Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			// A device without this sensor returns null; sensorStarted then stays false, so each
			// later start tries again and stopSensor does nothing.
			if (orientation != null) {
				sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_UI);
				sensorStarted = true;
			}
		}
	}

	private void stopSensor() {
		if (sensorStarted) {
			sensorManager.unregisterListener(this);
			sensorStarted = false;
		}
	}

	/**
	 * Sends one ACTION_HELPER_SERVICE broadcast with the action and, when given, its extras.
	 */
	private void sendAction(int action, Bundle extras) {
		Intent intent = new Intent(NavigationHelper.ACTION_HELPER_SERVICE);
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra(NavigationHelper.NAV_ACTION, action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		sendBroadcast(intent);
	}

	private void sendProviderStatus(int status) {
		Bundle extras = new Bundle();
		extras.putInt(NavigationHelper.CHANGED_GPS_PROVIDER_STATUS, status);
		sendAction(NavigationHelper.ACTION_GPS_PROVIDER_STATUS_CHANGED, extras);
	}

	@Override
	public void onLocationChanged(Location location) {
		Bundle extras = new Bundle();
		extras.putParcelable(NavigationHelper.CHANGED_LOCATION, location);
		sendAction(NavigationHelper.ACTION_LOCATION_CHANGED, extras);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			sendProviderStatus(status);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			// Enabling the GPS provider is sent as two broadcasts, an AVAILABLE status and GPS_ON;
			// disabling it sends OUT_OF_SERVICE and GPS_OFF.
			sendProviderStatus(LocationProvider.AVAILABLE);
			sendAction(NavigationHelper.GPS_ON, null);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			sendProviderStatus(LocationProvider.OUT_OF_SERVICE);
			sendAction(NavigationHelper.GPS_OFF, null);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float angle = event.values[0];
		// An angle is sent only when it differs from the last sent one by at least the threshold:
		// with lastAngle 10, a reading of 12 goes out only if the threshold is 2 or less, and
		// lastAngle then becomes 12; smaller drifts are dropped without moving lastAngle.
		if (Float.isNaN(lastAngle) || Math.abs(angle - lastAngle) >= NavigationHelper.SENSONR_CHANGE_THRESHOLD_ANGLE) {
			lastAngle = angle;
			Bundle extras = new Bundle();
			extras.putFloat(NavigationHelper.CHANGED_SENSOR, angle);
			sendAction(NavigationHelper.ACTION_SENSOR_CHANGED, extras);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
