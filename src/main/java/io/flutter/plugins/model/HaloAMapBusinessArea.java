package io.flutter.plugins.model;

/**
 * A business area near a reverse-geocoded point: its name and centre.
 */
public class HaloAMapBusinessArea {
    private String name;
    private HaloAMapLocation location;

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(HaloAMapLocation location) {
        this.location = location;
    }
}
