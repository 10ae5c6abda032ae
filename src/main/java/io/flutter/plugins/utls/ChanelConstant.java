/*
 * Holds the channel names shared by the Dart code and the native side for map search, scanning,
 * Bluetooth, printing, scan sound and online service calls.
 */
package io.flutter.plugins.utls;

public class ChanelConstant {
    /**
     * These fields are static but not final, so any code can reassign them; a later change leaves
     * channels already created under the old name unchanged.
     */
    public static String AMAP_CHANEL = "halo.drasaren.com.halo/amap";
    public static String AMAP_GEOCODE_SEARCH_MESSAGE_CHANEL = "halo.drasaren.com.halo/amap_geocode_search";
    public static String AMAP_RE_GEOCODE_SEARCH_MESSAGE_CHANEL = "halo.drasaren.com.halo/amap_re_geocode_search";

    public static String AMAP_POI_SEARCH_MESSAGE_CHANEL = "halo.drasaren.com.halo/amap_poi_search";


    /**
     * Each scan mode has a method-channel name and a separate message-channel name, and both must
     * match the Dart side exactly.
     */
    public static String SCAN_GOODS_METHOD_CHANEL = "halo.drasaren.com.halo/scan_goods_view";
    public static String SCAN_GOODS_MESSAGE_CHANEL = "halo.drasaren.com.halo/scan_goods_finished";

    public static String SCAN_NORMAL_METHOD_CHANEL = "halo.drasaren.com.halo/scan_normal_view";
    public static String SCAN_NORMAL_MESSAGE_CHANEL = "halo.drasaren.com.halo/scan_normal_finished";

    public static String SCAN_SN_METHOD_CHANEL = "halo.drasaren.com.halo/scan_sn_view";
    public static String SCAN_SN_MESSAGE_CHANEL = "halo.drasaren.com.halo/scan_sn_finished";

    public static String BLUETOOTH_METHOD_CHANEL = "halo.drasaren.com.halo/bluetooth";
    public static String BLUETOOTH_EVENT_CHANEL = "halo.drasaren.com.halo/bluetooth_event";
    public static String BLUETOOTH_PRINT_METHOD_CHANEL = "halo.drasaren.com.halo/bluetooth_print";
    public static String SCAN_SOUND_CHANEL = "halo.drasaren.com.halo/scan_sound";

    public static String ONLINE_SERVIE_METHOD_CHANEL = "halo.drasaren.com.halo/online_service";

}
