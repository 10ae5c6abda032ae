package io.flutter.plugins.model;

/**
 * A reverse-geocoding result as Gson writes it for Dart.
 */
public class HaloAMapReGeocode {
    private String formattedAddress;
    private HaloAMapAddressComponent addressComponent;

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setAddressComponent(HaloAMapAddressComponent addressComponent) {
        this.addressComponent = addressComponent;
    }
}
