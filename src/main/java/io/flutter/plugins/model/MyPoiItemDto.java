/*
 * Holds one POI search hit, filled by setters and written by Gson for Dart. The field names are
 * the JSON keys, so changing one changes what Dart reads. The location is a nested object.
 */
package io.flutter.plugins.model;

/**
 * A POI search hit as Gson writes it for Dart.
 */
public class MyPoiItemDto {
    private LocationBean location;
    private String district;
    private String province;
    private String typecode;
    private String city;
    private String adcode;
    private String name;
    private String type;
    private String uid;
    private String pcode;
    private String citycode;
    private String address;

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Gson writes this as {"lng": ..., "lat": ...}.
     */
    public static class LocationBean {
        private double lng;
        private double lat;

        /**
         * Longitude comes first. For example, new LocationBean(116.397, 39.908) puts 116.397 under
         * lng and 39.908 under lat, so swapped arguments would swap the keys' values.
         */
        public LocationBean(double lng, double lat) {
            this.lng = lng;
            this.lat = lat;
        }
    }
}
