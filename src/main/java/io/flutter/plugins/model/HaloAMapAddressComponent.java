/*
 * Parts of a reverse-geocoded address, filled only through setters and read by Gson. Gson writes
 * private fields by their names, so each field name is the JSON key Dart reads. Renaming a field
 * changes the key, as with citycode and countryCode, which differ in case.
 */
package io.flutter.plugins.model;

import java.util.List;

/**
 * The parts of a reverse-geocoded address, as Gson writes them for Dart.
 */
public class HaloAMapAddressComponent {
    private String neighborhood;
    private String building;
    private String province;
    private String countryCode;
    /**
     * Each area is written as a nested object holding its name and location.
     */
    private List<HaloAMapBusinessArea> businessAreas;
    private String city;
    private String citycode;
    private String district;
    private String adcode;
    /**
     * A nested object with its own location, direction, number, street and distance.
     */
    private HaloAMapStreetNumber streetNumber;
    private String country;
    private String township;
    /**
     * Like the other codes, this is kept as a String, so Gson writes it as a JSON string.
     */
    private String towncode;

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setBusinessAreas(List<HaloAMapBusinessArea> businessAreas) {
        this.businessAreas = businessAreas;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public void setStreetNumber(HaloAMapStreetNumber streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public void setTowncode(String towncode) {
        this.towncode = towncode;
    }
}
