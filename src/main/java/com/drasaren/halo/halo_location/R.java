package com.drasaren.halo.halo_location;

public final class R {
    private R() {}
}
