// Replacement for the Huawei HMS scan kit's HmsScanResult (served by no registry): what a decode
// found, empty when nothing.
package com.huawei.hms.ml.scan;

public class HmsScanResult {
    private final HmsScan[] hmsScans;

    public HmsScanResult(HmsScan[] hmsScans) {
        this.hmsScans = hmsScans;
    }

    public HmsScan[] getHmsScans() {
        return hmsScans;
    }
}
