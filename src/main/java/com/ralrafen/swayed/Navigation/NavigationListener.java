/*
 * Callbacks NavigationHelper invokes for provider status, GPS status, orientation angle and
 * non-null location updates received from the service.
 */
package com.ralrafen.swayed.Navigation;

import android.location.Location;

public interface NavigationListener {

	void actionProviderStatusChanged(int changedStatus);
	
	void actionGPSStatusChanged(int changedStatus);
	
	void actionSensorChanged(float angle);
	
	void actionLocationChanged(Location location);
	
}
