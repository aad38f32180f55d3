/*
 * Links an Activity to NavigationService through broadcasts. Constructing it starts the service if
 * it is not running and registers a receiver for ACTION_HELPER_SERVICE. Commands go out as
 * ACTION_NAV_SERVICE broadcasts carrying an integer NAV_ACTION extra. Incoming actions are
 * dispatched in doAction either to the GPS settings dialog or to the NavigationListener, which
 * must be set before status, sensor or location actions arrive. stopNavComponents stops the
 * service and unregisters the receiver. Static helpers turn a LatLng into a Location and compute
 * the great-circle distance between two points.
 */
package com.ralrafen.swayed.Navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

public class NavigationHelper {
	
	private static final String TAG = "PNavigationHelper";
	
	private Activity activity;
	/**
	 * The builder and dialog are created together on the first showGPSDialog call and reused
	 * afterwards.
	 */
	private AlertDialog dialog = null;
	private AlertDialog.Builder builder = null;
	public static final int SENSONR_CHANGE_THRESHOLD_ANGLE = 5;
	public static final int GPS_STATUS_THRESHOLD_TIME = 3000;
	/**
	 * In metres, so findDistance returns metres.
	 */
	public static final long EARTH_RADIUS = 6371000; // Earth radius
	// NAV ACTIONs
	public static final int ACTIVITY_RUNNING = 10;
	/**
	 * Activity lifecycle codes this helper sends to the service as NAV_ACTION values.
	 */
	public static final int ACTIVITY_STOPPED = 11;
	public static final int ACTIVITY_RESUMED = 12;
	public static final int ACTIVITY_PAUSED	= 13;
	public static final int SERVICE_RUNNING = 15;
	public static final int SERVICE_STOPPED = 16;
	/**
	 * Received from the service: GPS_OFF shows the settings dialog and GPS_ON dismisses it and
	 * asks the service to start GPS.
	 */
	public static final int GPS_OFF = 20;
	public static final int GPS_ON = 21;
	public static final int ACTION_GPS_PROVIDER_STATUS_CHANGED = 22;
	public static final int ACTION_SEARCHING_GPS = 23;
	public static final int ACTION_GPS_SIGNAL_OK = 24;
	public static final int ACTION_GPS_STATUS_CHANGED = 25;
	/**
	 * Commands this helper sends to the service.
	 */
	public static final int ACTION_CHECKGPS	= 30;
	public static final int ACTION_STARTGPS = 31;
	/**
	 * These two actions carry their payload in CHANGED_LOCATION (a Location) and CHANGED_SENSOR (a
	 * float).
	 */
	public static final int ACTION_LOCATION_CHANGED	= 40;
	public static final int ACTION_SENSOR_CHANGED = 50;
	// ACTIONs END
	
	// EXTRAs
		public static final String NAV_ACTION = "NAV_ACTION";
		/**
		 * Extra keys that hold the payload for the matching ACTION_ code.
		 */
		public static final String CHANGED_GPS_PROVIDER_STATUS = "CHANGED_GPS_PROVIDER_STATUS";
		public static final String CHANGED_GPS_STATUS = "CHANGED_GPS_STATUS";
		public static final String CHANGED_SENSOR					 = "CHANGED_SENSOR";
		public static final String CHANGED_LOCATION  = "CHANGED_LOCATION";
		/**
		 * Outgoing broadcasts use ACTION_NAV_SERVICE and incoming ones must use
		 * ACTION_HELPER_SERVICE to reach the receiver.
		 */
		public static final String ACTION_NAV_SERVICE = "ACTION_NAV_SERVICE";

		public static final String ACTION_HELPER_SERVICE = "ACTION_HELPER_SERVICE";
		
		/**
		 * Called without a null check for provider, GPS status and sensor actions, so an action
		 * arriving before this is set throws NullPointerException.
		 */
		NavigationListener pNavigationListener;
		
		public NavigationHelper(Activity activity) {
			this.activity = activity;
			// The service is started and the receiver registered during construction, so the
			// activity must be in a state where it can register receivers.
			init();
		}
		
		private void init() {
			
			initNavUI();
			initNavComponents();
			
		}
		
		private void initNavComponents() {
			
			// The start request comes before registration, and a SERVICE_RUNNING broadcast is only
			// handled once the receiver is registered.
			startService();
			registerReceiver();
		}

		public void setPNavigationListener(NavigationListener pNavigationListener) {
			this.pNavigationListener = pNavigationListener;
		}
		
		/**
		 * Stops the service first; unregisterReceiver then sends ACTIVITY_STOPPED after the stop
		 * request.
		 */
		public void stopNavComponents() {
			
			stopService();
			unregisterReceiver();
		}
		private void startService() {
			
			// Checking first avoids sending a second start request while the service already runs.
			if(!isNavServiceRunning(activity)) {
				L.i(TAG, "Start service");
				activity.startService(new Intent(activity,	NavigationService.class));
			}
			
		}

		private void stopService() {
			
			if(isNavServiceRunning(activity)) {
				L.i(TAG, "Stop service");
				activity.stopService(new Intent(activity, NavigationService.class));
			}
			
		}
		
		
		/**
		 * Tell the service that the activity is running
		 */
		private void sendInitialAction() {
			// The intent gets its action, ACTION_NAV_SERVICE, inside sendBroadCast.
			Intent intent = new Intent();
			intent.putExtra("NAV_ACTION", ACTIVITY_RUNNING);
			sendBroadCast(intent);
		}

		
		/**
		 * register broadcast receiver
		 */
		private void registerReceiver() {
			L.i(TAG, "Helper receiver started");
			try {
				 IntentFilter filter = new IntentFilter();
				   filter.addAction(ACTION_HELPER_SERVICE);
				// Not exported: only this app's NavigationService sends these actions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// On API 33 and later the receiver is registered as not exported, so other
					// apps' broadcasts do not reach it.
					activity.registerReceiver(helperReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					activity.registerReceiver(helperReceiver, filter);
				}
			} catch (Exception e) {
				// A registration failure is only printed, and the helper then receives no actions.
				System.out.println("PNavigationHelper catch"+e.getMessage());
			}
		    
		}
		
		/**
		 * Unregister broadcast receiver
		 */
		public void unregisterReceiver() {
			Intent intent = new Intent();
			intent.putExtra("NAV_ACTION", ACTIVITY_STOPPED);
			sendBroadCast(intent);
			// Android throws IllegalArgumentException if this receiver is not currently
			// registered, so this must run only once per successful registration.
			activity.unregisterReceiver(helperReceiver);
		}
		
		private void sendBroadCast(Intent intent) {
			// Every outgoing command uses the same action string, and the NAV_ACTION extra tells
			// them apart.
			intent.setAction(ACTION_NAV_SERVICE);
			activity.sendBroadcast(intent);
		}
		
		/**
		 * a broadcast receiver
		 */
		private BroadcastReceiver helperReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter already limits delivery to this action; the check repeats it.
				if(intent.getAction().equals(ACTION_HELPER_SERVICE)) {
					doAction(intent);
				}
				
				
			}
		};
		
		/**
		 * Perform a action
		 * @param intent
		 */
		private void doAction(Intent intent) {
			// getExtras() returns null for an intent with no extras, which would throw here; a
			// missing NAV_ACTION key reads as 0 and falls to default.
			int action = intent.getExtras().getInt(NAV_ACTION);
			switch (action) {
			case GPS_OFF:
				L.i(TAG, "GPS Off");
				showGPSDialog();
				break;
			case GPS_ON:
				L.i(TAG, "GPS On");
				dismissGPSDialog();
				startGPS();
				break;
			case ACTION_GPS_PROVIDER_STATUS_CHANGED:
				actionGPSProviderStatusChanged(intent.getExtras().getInt(CHANGED_GPS_PROVIDER_STATUS));
				break;
			case ACTION_GPS_STATUS_CHANGED:
				actionGPSStatusChanged(intent.getExtras().getInt(CHANGED_GPS_STATUS));
				break;
			case SERVICE_RUNNING:
				L.i(TAG, "service running");
				// On SERVICE_RUNNING the helper tells the service the activity is running, asks
				// for a GPS check, then reports resumed, in that order.
				sendInitialAction();
				checkGPS();
				callActivityResumed();
				break;
			case ACTION_LOCATION_CHANGED:
				// The parcelable may be absent, giving null, which actionLocationChanged logs and
				// drops.
				Location location = (Location) intent.getExtras().getParcelable(CHANGED_LOCATION);
				actionLocationChanged(location);
				break;
			case ACTION_SENSOR_CHANGED:
				actionSensorChanged(intent.getExtras().getFloat(CHANGED_SENSOR));
				break;
			default:
				break;
			}
		}
		
		
		/**
		 * GPS Provider status changed. Its called by navigation service. 
		 * @param changedStatus updated status of the provider.
		 */
		private void actionGPSProviderStatusChanged(final int changedStatus) {
			pNavigationListener.actionProviderStatusChanged(changedStatus);
		}
		
		/**
		 * GPS Status Changed. GPS searching, GPS signals ok. Its called by navigation service.
		 * @param changedStatus Updated gps status.
		 */
		private void actionGPSStatusChanged(final int changedStatus) {
			pNavigationListener.actionGPSStatusChanged(changedStatus);
		}
		/**
		 * orientation sensor has been changed. Its called by navigation service. 
		 * @param angle
		 */
		private void actionSensorChanged(final float angle){
			pNavigationListener.actionSensorChanged(angle);
		}
		
		/**
		 * GPS provider changed its location. Its called by navigation service.
		 * @param location
		 */
		private void actionLocationChanged(final Location location){
			// A null location is logged and never reaches the listener.
			if(location==null) {
				L.i(TAG, "Location is null.");
				return;
			}
			pNavigationListener.actionLocationChanged(location);
		}



		/**
		 * Asks the service to check the GPS state.
		 */
		public void checkGPS() {
			Intent intent = new Intent();
			intent.putExtra("NAV_ACTION", ACTION_CHECKGPS);
			sendBroadCast(intent);
		}

		/**
		 * Asks the service to start GPS.
		 */
		private void startGPS() {
			Intent intent = new Intent();
			intent.putExtra("NAV_ACTION", ACTION_STARTGPS);
			sendBroadCast(intent);
		}
		
		/**
		 * Show dialog helps to start GPS
		 */
		@SuppressWarnings("deprecation")
		private void showGPSDialog() {
				// The first call builds the dialog; later calls only show the existing one.
				if (builder == null) {
					builder = new AlertDialog.Builder(activity);
					final String message = "You must have turned on GPS. \n"
							+ "Go to Settings?";
					builder.setMessage(message).setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface d, int id) {
									// Yes opens the system location settings so the user can turn
									// GPS on.
									activity.startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface d, int id) {
							// No closes the activity, since navigation cannot continue without
							// GPS.
							activity.finish();
						}
					});
					// Not cancelable, so back or an outside tap cannot dismiss it without a
					// choice.
					builder.setCancelable(false);
					dialog = builder.create();
				}
				// Skips show() when the dialog is already visible.
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
				
		}
		
		/**
		 * Dismiss Gps Dialog
		 */
		private void dismissGPSDialog(){
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		/**
		 * Location initialization.
		 * @param latlong format like latitude and longitude[ex: 12.3234, 56.2234]
		 * @return Location
		 */
		public static Location getLocation(LatLng latlong) {
			// Uses an empty provider name; only latitude and longitude are set.
			Location location = new Location("");
			location.setLatitude(latlong.latitude);
			location.setLongitude(latlong.longitude);
			return location;
		}

		/**
		 * Find out the distance in meters between two locations.
		 * @param locationOne LatLng format (latitude and longitude)
		 * @param locationTwo LatLng format (latitude and longitude)
		 * @return Distance in meters between two location points
		 */
		public static double findDistance(LatLng locationOne, LatLng locationTwo) {
			L.i(TAG, "**---My location --**");
			L.i(TAG, "--> " + locationOne.latitude + "," + locationOne.longitude);
			L.i(TAG, "**---Car location --**");
			L.i(TAG, "--> " + locationTwo.latitude + ","
					+ locationTwo.longitude);
			// Haversine formula: the half differences in latitude and longitude feed the squared
			// sines. For example, (0,0) to (0,1) gives half differences of 0 and 0.5 degrees,
			// sin(0.5°)² ≈ 7.615e-5 = a, c ≈ 0.017453, and a distance of about 111195 m.
			double diff_lat = locationTwo.latitude - locationOne.latitude;
			double diff_lng = locationTwo.longitude - locationOne.longitude;
			diff_lat = diff_lat / 2;
			L.i(TAG, "diff_lat/2=" + diff_lat);
			diff_lng = diff_lng / 2;
			L.i(TAG, "diff_lng/2=" + diff_lng);
			L.i(TAG, "sin(diff_lat/2)=" + (Math.sin(Math.toRadians(diff_lat))));
			L.i(TAG, "sin(diff_lng/2)=" + (Math.sin(Math.toRadians(diff_lng))));
			double sineValue1 = Math.sin(Math.toRadians(diff_lat))
					* Math.sin(Math.toRadians(diff_lat));
			double sineValue2 = Math.sin(Math.toRadians(diff_lng))
					* Math.sin(Math.toRadians(diff_lng));
			L.i(TAG, "sineValue1=" + sineValue1);
			L.i(TAG, "sineValue2=" + sineValue2);
			// a is the squared half-chord between the points; the longitude term is scaled by the
			// cosines of both latitudes.
			double a = sineValue1 + Math.cos(Math.toRadians(locationOne.latitude))
					* Math.cos(Math.toRadians(locationTwo.latitude)) * sineValue2;
			L.i(TAG, "a=" + a);
			// Both atan2 arguments are scaled by the same positive factor, so the angle equals
			// atan2(sqrt(a), sqrt(1 - a)).
			double c = 2 * Math.atan2(Math.toRadians(Math.sqrt(a)),
					Math.toRadians(Math.sqrt(1 - a)));
			L.i(TAG, "c=" + c);
			double distance = (double) EARTH_RADIUS * c;
			// Rounded to whole metres but still returned as a double.
			distance = Math.round(distance);
			L.i(TAG, "Inside findDistance() -> distance=" + distance);
			return distance;
		}
		
		public static boolean isNavServiceRunning(Context context) {
			 
				// Looks for a running service whose class name matches NavigationService.
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
					if (NavigationService.class.getName().equals(service.service.getClassName())) {
						return true;
					}
				}
				return false;
			
		}
		
		
		/**
		 * Life cycle CallBack
		 */
		public void callActivityResumed() {
			// Forwards the activity's resume to the service as ACTIVITY_RESUMED.
			Intent intent = new Intent();
			intent.putExtra("NAV_ACTION", ACTIVITY_RESUMED);
			sendBroadCast(intent);
		}
		
		/**
		 * Life cycle CallBack
		 */
		public void callActivityPaused() {
			// Forwards the activity's pause to the service as ACTIVITY_PAUSED.
			Intent intent = new Intent();
			intent.putExtra("NAV_ACTION", ACTIVITY_PAUSED);
			sendBroadCast(intent);
		}
		private void initNavUI(){}
}
