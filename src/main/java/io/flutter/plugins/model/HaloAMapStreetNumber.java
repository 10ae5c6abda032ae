/*
 * The street number nearest a point, as Gson writes it. Its location is a nested latitude and
 * longitude pair.
 */
package io.flutter.plugins.model;

/**
 * The street number nearest a reverse-geocoded point.
 */
public class HaloAMapStreetNumber {
    private HaloAMapLocation location;
    private String direction;
    private String number;
    private String street;
    /**
     * A float, so Gson writes it as a JSON number.
     */
    private float distance;

    public void setLocation(HaloAMapLocation location) {
        this.location = location;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
