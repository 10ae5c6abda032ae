// Replacement for the Huawei HMS scan kit's HmsScanFrameOptions (served by no registry): which
// scan types (HmsScan flags) to look for.
package com.huawei.hms.ml.scan;

public class HmsScanFrameOptions {
    private final int hmsScanTypes;

    private HmsScanFrameOptions(int hmsScanTypes) {
        this.hmsScanTypes = hmsScanTypes;
    }

    public int getHmsScanTypes() {
        return hmsScanTypes;
    }

    public static class Creator {
        private int hmsScanTypes;

        public Creator setHmsScanTypes(int hmsScanTypes) {
            this.hmsScanTypes = hmsScanTypes;
            return this;
        }

        public HmsScanFrameOptions create() {
            return new HmsScanFrameOptions(hmsScanTypes);
        }
    }
}
