// Stand-in for the Jolimark printer SDK's DeviceInfo (see JolimarkPrint).
package com.yingmei.printsdk.bean;

public class DeviceInfo {
    private String address;
    private TransType transType;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTransType(TransType transType) {
        this.transType = transType;
    }
}
