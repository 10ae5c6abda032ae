/*
 * A latitude and longitude pair that Gson writes as two numbers under those field names.
 */
package io.flutter.plugins.model;

/**
 * A point in AMap coordinates.
 */
public class HaloAMapLocation {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
