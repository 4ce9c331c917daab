/*
 * Wraps the platform LocationManager, a Geocoder and the shared MyLocationListener.INSTANCE so
 * callers can check providers, start and stop updates, and attach observers. The listener also
 * holds the last known location, and the distance and address lookups read that stored fix rather
 * than querying the manager. requestLocationUpdates and stopLocationUpdates pass this instance's
 * manager to the listener, so every LocationUtil drives the same listener state. Distances fall
 * back to 0 when no fix is stored.
 */
package com.jalbenia.commons.location;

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
    public static final double defaultLatitude = 23.10000000;
    public static final double defaultLongitude = 123.40000000;

    LocationManager locationManager;
    /**
     * Static, so each new LocationUtil replaces the geocoder used by all instances; the
     * constructor builds it for Locale.CHINA, which sets the language of returned addresses.
     */
    private static Geocoder geocoder;
    /**
     * A shared singleton, so registration, observers and the stored last location are common to
     * all instances.
     */
    private MyLocationListener locationListener =MyLocationListener.INSTANCE;
    public LocationUtil(Application application) {
        geocoder = new Geocoder(application, Locale.CHINA);
        locationManager = (LocationManager) application
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isProviderEnabled() {
        // True when either the network or the GPS provider is enabled; other providers are not
        // checked.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)||locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isProviderEnabled(String provider){
        return locationManager.isProviderEnabled(provider);
    }

    /**
     * Returns the approximate distance in meters between the last known location
     * and the given location, or 0 if there is no last known location.
     *
     * @param dest the destination location
     * @return the approximate distance in meters
     */
    public float distanceTo(Location dest) {
        Location last = getLastKnownLocation();
        return last != null ? last.distanceTo(dest) : 0;
    }

    /**
     * Returns the approximate distance in meters between the last known location
     * and the given coordinates, or 0 if there is no last known location.
     * Distance is defined using the WGS84 ellipsoid.
     *
     * @param destLatitude  destination latitude in degrees
     * @param destLongitude destination longitude in degrees
     * @return the approximate distance in meters
     */
    public float distanceTo(double destLatitude, double destLongitude) {
        // The stored fix supplies the other endpoint, and the distance comes from the private
        // Vincenty routine below instead of Location.distanceTo.
        Location destLocation = getLastKnownLocation();
        return destLocation != null ? distanceTo(destLatitude, destLongitude,
                destLocation.getLatitude(), destLocation.getLongitude()) : 0;
    }

    /**
     * Returns the ellipsoidal distance in meters; the result does not depend on which pair is
     * passed first.
     */
    private float distanceTo(double latitude, double longitude,
                             double targetLatitude, double targetLongitude) {
        /*
         * Vincenty inverse formula on the WGS-84 ellipsoid.
         */

        final int MAXITERS = 20;
        // Convert locations to radian angles
        double lon1 = longitude * Math.PI / 180;
        double lat1 = latitude * Math.PI / 180;
        double lon2 = targetLongitude * Math.PI / 180;
        double lat2 = targetLatitude * Math.PI / 180;
        // WGS-84 ellipsiod
        double a = 6378137, b = 6356752.3142;
        // Flattening f and the second eccentricity squared, (a² − b²)/b², are both derived from
        // the semi-axes in meters.
        double f = (a - b) / a;
        double aSqMinusBSqOverBSq = (a * a - b * b) / (b * b);
        double L = lon2 - lon1;
        double cosU1, cosU2, sinU1, sinU2, cosLambda, sinLambda, sigma, sinSigma, cosSigma, cosSqAlpha, cosSM, C;
        double deltaSigma, lambdaOrig;
        double lambda = L;
        double uSq = 0;
        double A, B;
        // initial value
        double U1 = Math.atan((1 - f) * Math.tan(lat1));
        double U2 = Math.atan((1 - f) * Math.tan(lat2));
        cosU1 = Math.cos(U1);
        cosU2 = Math.cos(U2);
        sinU1 = Math.sin(U1);
        sinU2 = Math.sin(U2);
        double cosU1cosU2 = cosU1 * cosU2;
        double sinU1sinU2 = sinU1 * sinU2;
        int maxIters = MAXITERS;
        // eliminate lambda using iterations
        do {
            lambdaOrig = lambda;
            cosLambda = Math.cos(lambda);
            sinLambda = Math.sin(lambda);
            double t1 = cosU2 * sinLambda;
            double t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            double sinSqSigma = t1 * t1 + t2 * t2;
            sinSigma = Math.sqrt(sinSqSigma);
            cosSigma = sinU1sinU2 + cosU1cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha;
            // Coincident points give sinSigma 0, and forcing sinAlpha to 0 avoids a division by
            // zero; sigma is then atan2(0, 1) = 0, so the distance comes out 0.
            if (sinSigma == 0) {
                sinAlpha = 0; // co-location of points
            } else {
                sinAlpha = cosU1cosU2 * sinLambda / sinSigma;
            }
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            // A geodesic along the equator has cosSqAlpha 0, so the cosSM term, which would divide
            // by it, is set to 0.
            if (cosSqAlpha == 0) {
                cosSM = 0; // equatorial geodesic
            } else {
                cosSM = cosSigma - 2 * sinU1sinU2 / cosSqAlpha;
            }
            uSq = cosSqAlpha * aSqMinusBSqOverBSq;
            // A and B are series coefficients in uSq that turn the arc sigma on the auxiliary
            // sphere into a length on the ellipsoid; deltaSigma below is the correction subtracted
            // from sigma.
            A = 1 + (uSq / 16384) * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
            B = (uSq / 1024) * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
            C = (f / 16) * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            double cos2SMSq = cosSM * cosSM;
            deltaSigma = B
                    * sinSigma
                    * (cosSM + (B / 4)
                    * (cosSigma * (-1 + 2 * cos2SMSq)
                    - (B / 6) * cosSM * (-3 + 4 * sinSigma * sinSigma)
                    * (-3 + 4 * cos2SMSq)));

            lambda = L + (1 - C) * f * sinAlpha
                    * (sigma + C * sinSigma * (cosSM + C * cosSigma * (-1 + 2 * cosSM * cosSM)));
            // Convergence is measured relative to the new lambda, not as an absolute difference.
            double delta = (lambda - lambdaOrig) / lambda;
            if (Math.abs(delta) < 1.0e-12) {
                break;
            }
        } while (--maxIters > 0);

        // Evaluate Distance

        double distance = b * A * (sigma - deltaSigma);
        // The distance in meters is narrowed to float to match the public distanceTo methods.
        return (float) distance;
    }

    public void requestLocationUpdates() {
        // Hands this instance's LocationManager to the shared listener; observers are attached to
        // that same listener through addLocationUpdates.
        locationListener.register(locationManager);
    }

    public void addLocationUpdates(Observer observer){
        locationListener.addObserver(observer);
    }

    public void stopLocationUpdates() {
        // Observers are detached separately, through removeLocationUpdates.
        locationListener.unregister(locationManager);
    }

    public void removeLocationUpdates(Observer observer){
        locationListener.deleteObserver(observer);
    }

    public Location getLastKnownLocation() {
        // Returns whatever fix the shared listener holds, which may be null; both distanceTo
        // methods and getAddress depend on it.
        return locationListener.getLastKnownLocation();
    }

    public void clearLastKnownLocation() {
        locationListener.clearLastKnownLocation();
    }

    public List<Address> getAddressList(Location location, int maxResults) {
        // A null location gives an empty list without calling the geocoder.
        if (location == null) {
            return Collections.emptyList();
        }
        try {
            return geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), maxResults);
        } catch (Exception e) {
            // Any geocoder failure, for example an I/O error from the lookup or out-of-range
            // coordinates, is printed and becomes an empty list, so callers never receive an
            // exception.
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    public Address getAddress(Location location) {
        List<Address> addressList = getAddressList(location,1);
        // Requests a single result and returns it, or null when the lookup found nothing or
        // failed.
        return addressList!=null&&addressList.size()>0?addressList.get(0):null;
    }
}
