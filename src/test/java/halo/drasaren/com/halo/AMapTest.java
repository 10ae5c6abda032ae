/*
 * Exercises MainActivity's AMap method channel through Dart, which starts the activity and lets a
 * test invoke methods and read what the native side sends on message channels. Coordinate
 * conversion is checked within a tolerance. Searches are checked for the false they answer on
 * missing input and for the null message a failed network search sends. The geocode and POI
 * listeners are taken from the registered handler by reflection and fed hand-built results, so the
 * JSON they produce is checked without reaching any server.
 */
package halo.drasaren.com.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flutter.plugins.utls.ChanelConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** AMapPluginRegistrant with the real AMap SDKs; AMap's servers are out of reach here. */
@RunWith(RobolectricTestRunner.class)
public class AMapTest {
    /**
     * Every call() goes to this method channel, while search results come back on separate message
     * channels that are read through sent().
     */
    private static final String CHANNEL = ChanelConstant.AMAP_CHANEL;

    /**
     * Made fresh in setUp, so each test has its own activity and its own executor playing the Dart
     * side.
     */
    private Dart app;

    @Before
    public void setUp() {
        app = new Dart();
    }

    /**
     * Returns the answer's value straight away; for a search this is only the immediate reply, and
     * the result arrives later on a message channel.
     */
    private Object call(String method, Map<String, Object> args) {
        return app.dart.invokeMethod(CHANNEL, method, args).value;
    }

    /**
     * Everything sent so far on that channel, in order, so the first search result of a test is at
     * index 0.
     */
    private List<Object> sent(String channel) {
        return app.dart.sent(channel);
    }

    @Test
    public void gps2AMapAnswersTheConvertedPointAsJson() {
        Map<String, Object> args = new HashMap<>();
        args.put("lat", 39.908823);
        args.put("lng", 116.397470);
        // The answer is a JSON string rather than a map, so it is parsed before the fields are
        // read.
        JsonObject point = JsonParser.parseString((String) call("gps2AMap", args)).getAsJsonObject();
        double lat = point.get("latitude").getAsDouble();
        double lng = point.get("longitude").getAsDouble();
        // GPS to AMap's coordinates moves a point in Beijing by a few hundred metres
        assertNotEquals(39.908823, lat, 1e-5);
        // The point must move by more than 1e-5 degrees but less than 0.01, which is about a
        // kilometre, so an unconverted or swapped pair fails.
        assertEquals(39.908823, lat, 0.01);
        assertNotEquals(116.397470, lng, 1e-5);
        assertEquals(116.397470, lng, 0.01);
    }

    /**
     * The real SDK has no server to reach, so every search result message is null. Network
     * searches are awaited by message count, while an empty address is answered at once.
     */
    @Test
    public void searchesReportTheNetworkErrorAsNullAndRejectMissingInput() {
        Map<String, Object> point = new HashMap<>();
        point.put("lat", 39.9);
        point.put("lng", 116.4);
        call("doAMapReGeocodeSearch", point);
        Dart.await(() -> sent(ChanelConstant.AMAP_RE_GEOCODE_SEARCH_MESSAGE_CHANEL).size() == 1);
        assertNull(sent(ChanelConstant.AMAP_RE_GEOCODE_SEARCH_MESSAGE_CHANEL).get(0));

        // The empty address sends its null before the call returns, with no await, so the list
        // already holds exactly that one entry.
        call("doAMapGeocodeSearch", Map.of("address", ""));
        assertEquals(Collections.singletonList(null), sent(ChanelConstant.AMAP_GEOCODE_SEARCH_MESSAGE_CHANEL));
        // This geocode goes to the network, and its null arrives at index 1 once the looper has
        // run.
        call("doAMapGeocodeSearch", Map.of("address", "北京市朝阳区阜通东大街6号", "city", "010"));
        Dart.await(() -> sent(ChanelConstant.AMAP_GEOCODE_SEARCH_MESSAGE_CHANEL).size() == 2);
        assertNull(sent(ChanelConstant.AMAP_GEOCODE_SEARCH_MESSAGE_CHANEL).get(1));

        // Blank keywords and a point without lng are refused synchronously with false and send
        // nothing. That is why the POI channel later holds exactly two messages, one for each
        // accepted search.
        assertEquals(false, call("poiSearchByKeywords", Map.of("keywords", "  ")));
        assertEquals(false, call("poiSearch", Map.of("lat", "39.9")));
        assertEquals(true, call("poiSearch", Map.of("lat", "39.9", "lng", "116.4")));
        assertEquals(true, call("poiSearchByKeywords", Map.of("keywords", "咖啡")));
        Dart.await(() -> sent(ChanelConstant.AMAP_POI_SEARCH_MESSAGE_CHANEL).size() == 2);
        assertNull(sent(ChanelConstant.AMAP_POI_SEARCH_MESSAGE_CHANEL).get(0));
        assertNull(sent(ChanelConstant.AMAP_POI_SEARCH_MESSAGE_CHANEL).get(1));
    }

    @Test
    public void searchResultsComeOutAsTheRegistrantsJson() {
        Object registrant = app.dart.handler(CHANNEL);
        // These private field names must match the registrant's; renaming a field there breaks
        // this lookup at runtime, not at compile time.
        GeocodeSearch.OnGeocodeSearchListener geocode = ReflectionHelpers.getField(registrant, "geocodeSearchListener");
        PoiSearchV2.OnPoiSearchListener poi = ReflectionHelpers.getField(registrant, "searchListener");

        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("北京市东城区东华门街道天安门");
        address.setCity("北京市");
        BusinessArea area = new BusinessArea();
        area.setName("天安门");
        area.setCenterPoint(new LatLonPoint(39.90, 116.39));
        address.setBusinessAreas(List.of(area));
        StreetNumber number = new StreetNumber();
        number.setStreet("长安街");
        number.setNumber("1号");
        number.setLatLonPoint(new LatLonPoint(39.91, 116.40));
        number.setDistance(12.5f);
        address.setStreetNumber(number);
        // 1000 is AMap's success code; the listener turns the address into JSON on the reverse
        // geocode channel.
        geocode.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        JsonObject reGeocode = JsonParser.parseString((String) sent(ChanelConstant.AMAP_RE_GEOCODE_SEARCH_MESSAGE_CHANEL).get(0)).getAsJsonObject();
        assertEquals("北京市东城区东华门街道天安门", reGeocode.get("formattedAddress").getAsString());
        JsonObject component = reGeocode.getAsJsonObject("addressComponent");
        assertEquals("北京市", component.get("city").getAsString());
        // Business areas become an array of objects, each with its centre nested under location as
        // latitude and longitude.
        JsonObject businessArea = component.getAsJsonArray("businessAreas").get(0).getAsJsonObject();
        assertEquals("天安门", businessArea.get("name").getAsString());
        // The delta is 0 because coordinates must pass through unrounded.
        assertEquals(116.39, businessArea.getAsJsonObject("location").get("longitude").getAsDouble(), 0);
        JsonObject street = component.getAsJsonObject("streetNumber");
        assertEquals("长安街", street.get("street").getAsString());
        // 12.5 is exact as a float, so the widened distance can be compared with delta 0.
        assertEquals(12.5, street.get("distance").getAsDouble(), 0);
        assertEquals(39.91, street.getAsJsonObject("location").get("latitude").getAsDouble(), 0);

        GeocodeAddress place = new GeocodeAddress();
        place.setFormatAddress("北京市朝阳区阜通东大街6号");
        place.setLevel("门牌号");
        place.setLatLonPoint(new LatLonPoint(39.99, 116.48));
        // A geocode result is sent as an array with one object per address, and the coordinates
        // are flat on the object rather than nested.
        geocode.onGeocodeSearched(new GeocodeResult(null, List.of(place)), 1000);
        JsonObject found = JsonParser.parseString((String) sent(ChanelConstant.AMAP_GEOCODE_SEARCH_MESSAGE_CHANEL).get(0))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("门牌号", found.get("level").getAsString());
        assertEquals(116.48, found.get("longitude").getAsDouble(), 0);

        PoiItemV2 item = new PoiItemV2("B000A8UIN8", new LatLonPoint(39.99, 116.48), "望京SOHO", "阜通东大街6号");
        item.setCityName("北京市");
        // A paged result built around a one-item list, passed with the success code.
        poi.onPoiSearched(PoiResultV2.createPagedResult(null, null, 1, new ArrayList<>(List.of(item))), 1000);
        JsonArray pois = JsonParser.parseString((String) sent(ChanelConstant.AMAP_POI_SEARCH_MESSAGE_CHANEL).get(0)).getAsJsonArray();
        JsonObject hit = pois.get(0).getAsJsonObject();
        assertEquals("望京SOHO", hit.get("name").getAsString());
        assertEquals("B000A8UIN8", hit.get("uid").getAsString());
        assertEquals("阜通东大街6号", hit.get("address").getAsString());
        // POI locations use lat and lng keys, unlike the latitude and longitude keys of the
        // geocode JSON.
        assertEquals(116.48, hit.getAsJsonObject("location").get("lng").getAsDouble(), 0);
        assertEquals(39.99, hit.getAsJsonObject("location").get("lat").getAsDouble(), 0);

        // A null result with an error code sends null, the same message the failed network
        // searches produced.
        poi.onPoiSearched(null, 1804);
        assertNull(sent(ChanelConstant.AMAP_POI_SEARCH_MESSAGE_CHANEL).get(1));
    }
}
