/*
 * Process-wide location listener built on Observable. register subscribes it to the enabled
 * providers of a LocationManager, and unregister removes it from all of them. Each fix is stored
 * as the last known location before observers are notified with it. The stored location survives
 * unregister until clearLastKnownLocation is called, so a later reader may get an old fix.
 */
package com.jalbenia.commons.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Observable;

/**
 * The one listener all LocationUtil instances share: it keeps the last location the providers
 * reported and hands each new one to the observers.
 */
public class MyLocationListener extends Observable implements LocationListener {

    public static final MyLocationListener INSTANCE = new MyLocationListener();

    private Location lastKnownLocation;

    private MyLocationListener() {
    }

    public void register(LocationManager locationManager) {
        // Network is registered before GPS, and disabled providers are skipped, so with both off
        // no updates arrive.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // A minimum time and distance of 0 ask for every update the provider produces.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        }
    }

    public void unregister(LocationManager locationManager) {
        // Removes this listener from every provider in one call.
        locationManager.removeUpdates(this);
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void clearLastKnownLocation() {
        lastKnownLocation = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before notifying, so an observer calling getLastKnownLocation sees the new fix.
        lastKnownLocation = location;
        // Observable sends nothing unless setChanged was called first.
        setChanged();
        notifyObservers(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
