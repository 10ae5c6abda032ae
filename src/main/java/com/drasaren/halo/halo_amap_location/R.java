package com.drasaren.halo.halo_amap_location;

public final class R {
    private R() {}
}
