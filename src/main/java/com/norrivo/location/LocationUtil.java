/*
 * Wraps the system LocationManager and a Geocoder to check location providers, measure distance
 * from the last known fix and turn a location into addresses. Location updates, observers and the
 * last fix all live in the shared MyLocationListener.INSTANCE, so every LocationUtil works on the
 * same listener state. register, unregister and the observer calls are forwarded to that listener.
 * When no fix is known, distances come back as 0.
 */
package com.norrivo.location;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

public class LocationUtil {

	public final static double defaultLatitude = 23.1d;
	public final static double defaultLongitude = 123.4d;

	/**
	 * Static and replaced by every constructor call, so all instances use the Geocoder from the
	 * most recent construction.
	 */
	private static Geocoder geocoder;
	private MyLocationListener locationListener = MyLocationListener.INSTANCE;
	LocationManager locationManager;

	public LocationUtil(Application app) {
		// The Geocoder is created with Locale.CHINA, which sets the locale of the address text it
		// returns.
		geocoder = new Geocoder(app, Locale.CHINA);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * check location provider is enable. includes NETWORK_PROVIDER and
	 * GPS_PROVIDER
	 */
	public boolean isProviderEnabled() {
		// Returns false only when both the network and GPS providers are off.
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * check location provider is enable
	 * 
	 * @param provider
	 *            the provider name described in {@link LocationManager}
	 */
	public boolean isProviderEnabled(String provider) {
		return locationManager.isProviderEnabled(provider);
	}

	/**
	 * get distance to dest location
	 * 
	 * @param dest
	 *            location
	 * @return meters, or 0 if no location is known yet
	 */
	public float distanceTo(Location dest) {
		// Location.distanceTo gives meters. Without a fix the method returns 0, which callers
		// cannot tell apart from a zero distance.
		Location src = this.getLastKnownLocation();
		if (src != null) {
			return src.distanceTo(dest);
		} else {
			return 0;
		}
	}

	public float distanceTo(double x, double y) {
		Location src = this.getLastKnownLocation();
		if (src != null) {
			// x is used as the latitude and y as the longitude of the first point, and the fix
			// supplies the second point.
			return distanceTo(x, y, src.getLatitude(), src.getLongitude());
		} else {
			return 0;
		}
	}

	/**
	 * Distance in meters between two points on the WGS84 ellipsoid, computed
	 * iteratively with Vincenty's inverse formula.
	 */
	private float distanceTo(double lat1, double lon1, double lat2, double lon2) {
		// At most 20 refinement passes are made; if lambda has not settled by then, the last
		// values are used.
		int MAXITERS = 20;
		double a = 6378137.0;
		double b = 6356752.3142;
		// f is the ellipsoid flattening, about 0.00335 for these axes. aSqMinusBSqOverBSq later
		// scales cosSqAlpha into uSquared.
		double f = (a - b) / a;
		double aSqMinusBSqOverBSq = (a * a - b * b) / (b * b);
		double L = lon2 * 0.017453292519943295 - lon1 * 0.017453292519943295;
		double A = 0.0;
		// These are the reduced latitudes: the tangent of each latitude is scaled by (1 - f)
		// before atan.
		double U1 = Math.atan((1.0 - f) * Math.tan(lat1 * 0.017453292519943295));
		double U2 = Math.atan((1.0 - f) * Math.tan(lat2 * 0.017453292519943295));
		double cosU1 = Math.cos(U1);
		double cosU2 = Math.cos(U2);
		double sinU1 = Math.sin(U1);
		double sinU2 = Math.sin(U2);
		double cosU1cosU2 = cosU1 * cosU2;
		double sinU1sinU2 = sinU1 * sinU2;
		double sigma = 0.0;
		double deltaSigma = 0.0;
		// lambda starts as the raw longitude difference L and is refined on each pass.
		double lambda = L;
		for (int iter = 0; iter < MAXITERS; iter++) {
			double lambdaOrig = lambda;
			double cosLambda = Math.cos(lambda);
			double sinLambda = Math.sin(lambda);
			double t1 = cosU2 * sinLambda;
			double t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
			double sinSqSigma = t1 * t1 + t2 * t2;
			double sinSigma = Math.sqrt(sinSqSigma);
			double cosSigma = sinU1sinU2 + cosU1cosU2 * cosLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			double sinAlpha;
			// Identical points give sinSigma 0, so sinAlpha is set to 0 to avoid dividing by zero;
			// sigma is then 0 and the result is 0.
			if (sinSigma == 0.0) {
				sinAlpha = 0.0;
			} else {
				sinAlpha = cosU1cosU2 * sinLambda / sinSigma;
			}
			double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
			double cos2SM;
			// cosSqAlpha is 0 when the path runs along the equator, so cos2SM is set to 0 instead
			// of dividing by it.
			if (cosSqAlpha == 0.0) {
				cos2SM = 0.0;
			} else {
				cos2SM = cosSigma - 2.0 * sinU1sinU2 / cosSqAlpha;
			}
			double uSquared = cosSqAlpha * aSqMinusBSqOverBSq;
			// A is declared outside the loop because the final distance uses the value from the
			// last pass.
			A = 1.0 + uSquared / 16384.0 * (4096.0 + (-768.0 + (320.0 - 175.0 * uSquared) * uSquared) * uSquared);
			double B = uSquared / 1024.0 * (256.0 + (-128.0 + (74.0 - 47.0 * uSquared) * uSquared) * uSquared);
			double C = f / 16.0 * cosSqAlpha * (4.0 + (4.0 - 3.0 * cosSqAlpha) * f);
			double cos2SMSq = cos2SM * cos2SM;
			deltaSigma = B * sinSigma * (B / 4.0 * ((-1.0 + 2.0 * cos2SMSq) * cosSigma
					- B / 6.0 * cos2SM * (-3.0 + 4.0 * sinSigma * sinSigma) * (-3.0 + 4.0 * cos2SMSq)) + cos2SM);
			lambda = L + (1.0 - C) * f * sinAlpha
					* (C * sinSigma * (C * cosSigma * (-1.0 + 2.0 * cos2SM * cos2SM) + cos2SM) + sigma);
			// The loop stops once the relative change in lambda drops below 1e-12.
			double delta = (lambda - lambdaOrig) / lambda;
			if (Math.abs(delta) < 1e-12) {
				break;
			}
		}
		// The distance is b times A times (sigma - deltaSigma), narrowed to float.
		double result = b * A * (sigma - deltaSigma);
		return (float) result;
	}

	/**
	 * start receiving location info from GPS device or Internet
	 */
	public void requestLocationUpdates() {
		// Registers the shared listener; updates then reach every observer added through
		// addLocationUpdates on any instance.
		locationListener.register(locationManager);
	}

	/**
	 * add location listener to repeatedly handle the location info
	 * 
	 * @param observer
	 */
	public void addLocationUpdates(Observer observer) {
		locationListener.addObserver(observer);
	}

	/**
	 * stop update the location info from GPS or Internet
	 */
	public void stopLocationUpdates() {
		locationListener.unregister(locationManager);
	}

	/**
	 * 
	 * the observer add by {@code Observer} will no longer accept the location
	 * info
	 * 
	 * @param observer
	 */
	public void removeLocationUpdates(Observer observer) {
		locationListener.deleteObserver(observer);
	}

	public Location getLastKnownLocation() {
		return locationListener.getLastKnownLocation();
	}

	public void clearLastKnownLocation() {
		// The last fix is cleared in the shared listener, so every LocationUtil instance is
		// affected.
		locationListener.clearLastKnownLocation();
	}

	/**
	 * A null location, or any exception from the Geocoder, gives an empty list instead of an
	 * error.
	 */
	public List<Address> getAddressList(Location loc, int maxResults) {
		if (loc != null) {
			try {
				return geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), maxResults);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Collections.emptyList();
	}

	public Address getAddress(Location loc) {
		List<Address> addresses = getAddressList(loc, 1);
		// The null check also covers a null list returned by the Geocoder.
		if (addresses != null && addresses.size() > 0) {
			return addresses.get(0);
		} else {
			return null;
		}
	}
}
