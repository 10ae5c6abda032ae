/*
 * Bridges Flutter to the AMap SDK: one method channel takes commands, and three message channels
 * carry the results of asynchronous POI, geocode and reverse-geocode searches back to Dart. Each
 * search method starts a query and returns at once. The SDK later calls searchListener or
 * geocodeSearchListener, which turn the result into JSON, or null on failure, and send it on the
 * matching message channel. Both geocode kinds share one listener, so each callback method picks
 * its own channel. registerWith must run before any call, because it sets the context, the
 * channels and the POI listener that the searches use. GPS conversion is answered directly on the
 * method result.
 */
package io.flutter.plugins.registrant;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;
import com.google.gson.Gson;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.model.HaloAMapAddressComponent;
import io.flutter.plugins.model.HaloAMapBusinessArea;
import io.flutter.plugins.model.HaloAMapLocation;
import io.flutter.plugins.model.HaloAMapReGeocode;
import io.flutter.plugins.model.HaloAMapStreetNumber;
import io.flutter.plugins.model.MyPoiItemDto;
import io.flutter.plugins.utls.ChanelConstant;
import io.flutter.plugins.utls.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapPluginRegistrant extends BasePluginRegistrant implements BasicMessageChannel.MessageHandler<Object> {
    /**
     * Default page size, used by poiSearch when the caller passes no pageSize or an empty one. It
     * is a string because every paging argument arrives as a string and is parsed later.
     */
    private static final String POI_PAGE_SIZE = "10";

    /**
     * Shared by every PoiSearchV2 created below and built in registerWith, which must therefore
     * run before any POI search.
     */
    private PoiSearchV2.OnPoiSearchListener searchListener;
    /**
     * Result channels, one per search kind. Each carries a JSON string on success or null on
     * failure, so Dart must listen on them rather than wait for the method call's answer.
     */
    private BasicMessageChannel<Object> reGeocodeSearchMsgChannel;
    private BasicMessageChannel<Object> geocodeSearchMsgChannel;
    private BasicMessageChannel<Object> poiSearchMsgChannel;

    @Override
    public void registerWith(Context context, FlutterEngine flutterEngine) {
        // Runs first so that context, flutterEngine and the method channel are set before the
        // message channels are built from the same engine.
        super.registerWith(context, flutterEngine);
        // The listener reads poiSearchMsgChannel only when a search completes, so assigning the
        // channel further down is enough as long as it happens before the first search.
        searchListener = new PoiSearchV2.OnPoiSearchListener() {

            @Override
            public void onPoiSearched(PoiResultV2 poiResult, int errorCode) {
                // Any code other than 1000 sends null, so Dart can tell a failed search from an
                // empty one, which sends an empty JSON array.
                if (errorCode != 1000) {
                    poiSearchMsgChannel.send(null);
                    return;
                }

                List<MyPoiItemDto> resultList = new ArrayList<>();
                // A success with no result or no POI list still sends "[]" rather than null.
                if (poiResult != null && poiResult.getPois() != null){
                    for(PoiItemV2 poiItem : poiResult.getPois()){
                        MyPoiItemDto dto = new MyPoiItemDto();
                        // LocationBean receives longitude before latitude.
                        dto.setLocation(
                                new MyPoiItemDto.LocationBean(
                                        poiItem.getLatLonPoint().getLongitude(),
                                        poiItem.getLatLonPoint().getLatitude()
                                )
                        );
                        dto.setDistrict(poiItem.getAdName());
                        dto.setProvince(poiItem.getProvinceName());
                        dto.setTypecode(poiItem.getTypeCode());
                        dto.setCity(poiItem.getCityName());
                        dto.setAdcode(poiItem.getAdCode());
                        dto.setName(poiItem.getTitle());
                        dto.setType(poiItem.getTypeDes());
                        dto.setUid(poiItem.getPoiId());
                        dto.setPcode(poiItem.getProvinceCode());
                        dto.setCitycode(poiItem.getCityCode());
                        dto.setAddress(poiItem.getSnippet());
                        resultList.add(dto);
                    }
                }
                // Serialises the whole page as one JSON array of MyPoiItemDto. A fresh Gson per
                // callback shares no state between searches.
                poiSearchMsgChannel.send(new Gson().toJson(resultList));
            }

            @Override
            public void onPoiItemSearched(PoiItemV2 poiItem, int errorCode) {
            }
        };

        // All three channels use StandardMessageCodec, so the JSON payloads travel as plain
        // strings and Dart decodes them itself.
        poiSearchMsgChannel = new BasicMessageChannel<>(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                ChanelConstant.AMAP_POI_SEARCH_MESSAGE_CHANEL,
                StandardMessageCodec.INSTANCE);

        reGeocodeSearchMsgChannel = new BasicMessageChannel<>(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                ChanelConstant.AMAP_RE_GEOCODE_SEARCH_MESSAGE_CHANEL,
                StandardMessageCodec.INSTANCE
        );

        geocodeSearchMsgChannel = new BasicMessageChannel<>(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                ChanelConstant.AMAP_GEOCODE_SEARCH_MESSAGE_CHANEL,
                StandardMessageCodec.INSTANCE
        );

        // Only the POI channel gets a handler, and onMessage sends no reply. The two geocode
        // channels are only sent on from this side.
        poiSearchMsgChannel.setMessageHandler(this);
    }

    @Override
    String getChannelName() {
        // registerWith in the base class reads this to name the method channel that this handler
        // serves.
        return ChanelConstant.AMAP_CHANEL;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Privacy consent and the API key are applied on every call, before the switch creates any
        // converter or search object.
        ServiceSettings.updatePrivacyAgree(context, true);
        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.getInstance().setApiKey("YOUR_AMAP_API_KEY");
        // A method name not listed here leaves result unanswered.
        switch (methodCall.method) {
            case "gps2AMap":
                // The arguments are unboxed into double, so a missing lat or lng throws before any
                // reply is sent.
                double lat = methodCall.argument("lat");
                double lng = methodCall.argument("lng");

                // Pre-filled with the raw input so that a failed conversion still answers with the
                // unconverted point. For example, a failure for lat 30.5 and lng 114.3 still
                // returns latitude 30.5 and longitude 114.3.
                Map<String, Object> amapPoint = new HashMap<>();
                amapPoint.put("latitude", lat);
                amapPoint.put("longitude", lng);

                try {
                    CoordinateConverter converter = new CoordinateConverter(context);
                    converter.from(CoordinateConverter.CoordType.GPS);
                    converter.coord(new LatLng(lat, lng));
                    // Both keys are overwritten only after convert returns, so a failure inside
                    // convert leaves the raw pair intact.
                    LatLng latLon = converter.convert();
                    amapPoint.put("latitude", latLon.latitude);
                    amapPoint.put("longitude", latLon.longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result.success(new Gson().toJson(amapPoint));
                break;
            // The method result is answered with null once the search starts. The address is
            // delivered on the reverse-geocode message channel.
            case "doAMapReGeocodeSearch":
                doAMapReGeocodeSearch(
                        methodCall.argument("lat"),
                        methodCall.argument("lng")
                );
                result.success(null);
                break;
            // The method result is answered with null once the search starts. Matches are
            // delivered on the geocode message channel.
            case "doAMapGeocodeSearch":
                doAMapGeocodeSearch(
                        methodCall.argument("address"),
                        methodCall.argument("city")
                );
                result.success(null);
                break;
            case "poiSearch":
                // Answers true once a search has started, and false if the arguments were rejected
                // or the SDK threw. The POI list itself arrives later on the POI message channel.
                result.success(poiSearch(false, methodCall));
                break;
            case "poiSearchByKeywords":
                result.success(poiSearch(true, methodCall));
                break;
        }
    }

    /**
     * Reads the shared arguments as strings, fills in a default for each one that is null or
     * empty, and hands off to one of the two search methods. For example, a call with only lat and
     * lng gives page 1, size 10, sortRule "0" and radius 3000.
     */
    public boolean poiSearch(boolean isHasKeywords, MethodCall methodCall) {
        String lat = methodCall.argument("lat");
        String lng = methodCall.argument("lng");
        String pageNum = methodCall.argument("pageIndex");
        String pageSize = methodCall.argument("pageSize");

        if (pageNum == null || pageNum.isEmpty()) {
            pageNum = "1";
        }

        if (pageSize == null || pageSize.isEmpty()) {
            pageSize = POI_PAGE_SIZE;
        }

        String sortRule = methodCall.argument("sortRule");
        if (sortRule == null || sortRule.isEmpty()) {
            sortRule = "0";
        }

        String searchRadius = methodCall.argument("searchRadius");
        if (searchRadius == null || searchRadius.isEmpty()) {
            searchRadius = "3000";
        }

        if (isHasKeywords) {
            // Keywords get no default. A null value makes poiSearchByKeywords return false.
            String keywords = methodCall.argument("keywords");
            return poiSearchByKeywords(
                    keywords,
                    lat,
                    lng,
                    pageNum,
                    pageSize,
                    sortRule,
                    searchRadius
            );
        } else {
            return poiSearchWithoutKeywords(lat, lng, pageNum, pageSize, sortRule, searchRadius);
        }
    }

    /**
     * Searches POIs of the fixed type list around a required centre. Returns false without lat or
     * lng, or when the SDK throws AMapException. A non-numeric lat, lng, page, size or radius
     * instead throws NumberFormatException out of the method. True means only that the
     * asynchronous search was started.
     */
    public boolean poiSearchWithoutKeywords(
            String lat,
            String lng,
            String pageNum,
            String pageSize,
            String sortRule,
            String searchRadius
    ) {

        String defaultSearchType = "010000|020000|030000|040000|050000|060000|070000|080000|090000|100000|110000|120000|130000|140000|150000|160000|170000|180000|190000|200000";

        if (StringUtils.isNullOrEmpty(lat) || StringUtils.isNullOrEmpty(lng))
            return false;

        LatLonPoint latLonPoint = new LatLonPoint(
                Double.parseDouble(lat),
                Double.parseDouble(lng)
        );

        // Keyword and city are both empty strings here. The search area comes from the bound set
        // below.
        PoiSearchV2.Query query = new PoiSearchV2.Query("", defaultSearchType, "");
        query.setPageSize(Integer.parseInt(pageSize));
        query.setPageNum(Integer.parseInt(pageNum));

        try {
            PoiSearchV2 poiSearchV2 = new PoiSearchV2(context, query);
            // Setting the shared listener routes this search's result to poiSearchMsgChannel.
            poiSearchV2.setOnPoiSearchListener(searchListener);

            // sortRule "0" sorts by distance
            PoiSearchV2.SearchBound bound = new PoiSearchV2.SearchBound(
                    latLonPoint,
                    Integer.parseInt(searchRadius),
                    "0".equals(sortRule)
            );
            // The bound is attached before searchPOIAsyn starts the request, so the request is
            // limited to the circle around the point.
            poiSearchV2.setBound(bound);
            // Returns at once, and the result comes later through searchListener.
            poiSearchV2.searchPOIAsyn();
        } catch (AMapException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Keyword search around an optional centre. Returns false for null or blank keywords, or on
     * AMapException. Without both lat and lng no bound is set, so the search is not limited to a
     * circle. With both, the same radius and sort rule apply as in poiSearchWithoutKeywords.
     */
    public boolean poiSearchByKeywords(
            String keywords,
            String lat,
            String lng,
            String pageNum,
            String pageSize,
            String sortRule,
            String searchRadius
    ) {
        if (keywords == null) return false;

        // Trimmed before the emptiness check, so "  " is rejected, and the trimmed text is what
        // gets searched.
        keywords = keywords.trim();
        if (TextUtils.isEmpty(keywords)) return false;

        String defaultSearchType = "010000|020000|030000|040000|050000|060000|070000|080000|090000|100000|110000|120000|130000|140000|150000|160000|170000|180000|190000|200000";

        PoiSearchV2.Query query = new PoiSearchV2.Query(keywords, defaultSearchType, "");
        query.setPageSize(Integer.parseInt(pageSize));
        query.setPageNum(Integer.parseInt(pageNum));

        try {
            PoiSearchV2 poiSearchV2 = new PoiSearchV2(context, query);
            poiSearchV2.setOnPoiSearchListener(searchListener);

            // Both coordinates must be present. If only one is given it is ignored, and the search
            // runs without a bound.
            if (!StringUtils.isNullOrEmpty(lat) && !StringUtils.isNullOrEmpty(lng)) {
                LatLonPoint latLonPoint = new LatLonPoint(
                        Double.parseDouble(lat),
                        Double.parseDouble(lng)
                );
                // For example, sortRule "1" passes false here, while the default-filled "0" passes
                // true.
                PoiSearchV2.SearchBound bound = new PoiSearchV2.SearchBound(
                        latLonPoint,
                        Integer.parseInt(searchRadius),
                        "0".equals(sortRule));
                poiSearchV2.setBound(bound);
            }
            poiSearchV2.searchPOIAsyn();
        } catch (AMapException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Shared by every GeocodeSearch this class creates. Each callback sends on its own channel, so
     * reverse and forward results never mix even though one object serves both.
     */
    private final GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
            // A success whose RegeocodeAddress is null still sends the JSON of an empty
            // HaloAMapReGeocode, not null. Only an error code or a null result sends null.
            if (AMapException.CODE_AMAP_SUCCESS == errorCode && result != null) {
                // 创建一个新的 HaloAMapReGeocode 实例
                HaloAMapReGeocode haloAMapReGeocode = new HaloAMapReGeocode();

                // 获取 RegeocodeAddress 实例
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                if (regeocodeAddress != null) {
                    // 设置格式化的地址
                    haloAMapReGeocode.setFormattedAddress(regeocodeAddress.getFormatAddress());

                    // 获取商圈信息并转换为 HaloAMapBusinessArea 列表
                    List<BusinessArea> businessAreas = regeocodeAddress.getBusinessAreas();
                    // Created even when there are no business areas, so the component always
                    // carries a list, which may be empty.
                    List<HaloAMapBusinessArea> haloAMapBusinessAreas = new ArrayList<>();
                    if (businessAreas != null) {
                        for (BusinessArea businessArea : businessAreas) {
                            HaloAMapLocation haloAMapLocation = new HaloAMapLocation();
                            LatLonPoint latLonPoint = businessArea.getCenterPoint();
                            haloAMapLocation.setLatitude(latLonPoint.getLatitude()); // 设置纬度
                            haloAMapLocation.setLongitude(latLonPoint.getLongitude()); // 设置经度
                            HaloAMapBusinessArea haloAMapBusinessArea = new HaloAMapBusinessArea();
                            haloAMapBusinessArea.setName(businessArea.getName()); // 设置商圈名称
                            haloAMapBusinessArea.setLocation(haloAMapLocation); // 设置商圈位置
                            haloAMapBusinessAreas.add(haloAMapBusinessArea); // 将商圈添加到列表中
                        }
                    }

                    // 获取街道信息
                    HaloAMapStreetNumber haloAMapStreetNumber = new HaloAMapStreetNumber();
                    // The street-number object is attached to the component in every case. When
                    // the SDK gives none it keeps its default fields, and its location is set only
                    // when the SDK point is present.
                    StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
                    if (streetNumber != null) {
                        LatLonPoint streetLatLonPoint = streetNumber.getLatLonPoint();
                        if (streetLatLonPoint != null) {
                            HaloAMapLocation haloAMapLocation = new HaloAMapLocation();
                            haloAMapLocation.setLatitude(streetLatLonPoint.getLatitude()); // 设置纬度
                            haloAMapLocation.setLongitude(streetLatLonPoint.getLongitude()); // 设置经度
                            haloAMapStreetNumber.setLocation(haloAMapLocation); // 设置街道位置
                        }
                        haloAMapStreetNumber.setDirection(streetNumber.getDirection()); // 设置方向
                        haloAMapStreetNumber.setNumber(streetNumber.getNumber()); // 设置街道号码
                        haloAMapStreetNumber.setStreet(streetNumber.getStreet()); // 设置街道
                        haloAMapStreetNumber.setDistance(streetNumber.getDistance()); // 设置距离
                    }

                    // 创建 HaloAMapAddressComponent 实例并设置其属性
                    HaloAMapAddressComponent haloAMapAddressComponent = new HaloAMapAddressComponent();
                    haloAMapAddressComponent.setNeighborhood(regeocodeAddress.getNeighborhood()); // 设置社区
                    haloAMapAddressComponent.setBuilding(regeocodeAddress.getBuilding()); // 设置建筑
                    haloAMapAddressComponent.setProvince(regeocodeAddress.getProvince()); // 设置省份
                    haloAMapAddressComponent.setCountryCode(regeocodeAddress.getCountryCode()); // 设置国家代码
                    haloAMapAddressComponent.setBusinessAreas(haloAMapBusinessAreas); // 设置商圈
                    haloAMapAddressComponent.setCity(regeocodeAddress.getCity()); // 设置城市
                    haloAMapAddressComponent.setCitycode(regeocodeAddress.getCityCode()); // 设置城市代码
                    haloAMapAddressComponent.setDistrict(regeocodeAddress.getDistrict()); // 设置区县
                    haloAMapAddressComponent.setAdcode(regeocodeAddress.getAdCode()); // 设置行政代码

                    // 设置街道号码
                    haloAMapAddressComponent.setStreetNumber(haloAMapStreetNumber);
                    haloAMapAddressComponent.setCountry(regeocodeAddress.getCountry()); // 设置国家
                    haloAMapAddressComponent.setTownship(regeocodeAddress.getTownship()); // 设置乡镇
                    haloAMapAddressComponent.setTowncode(regeocodeAddress.getTowncode());
                    haloAMapReGeocode.setAddressComponent(haloAMapAddressComponent); // 将地址组件设置到 haloAMapReGeocode 中
                }
                reGeocodeSearchMsgChannel.send(new Gson().toJson(haloAMapReGeocode)); // 发送包含 JSON 格式地址组件的消息
            } else {
                reGeocodeSearchMsgChannel.send(null); // 如果发生错误，发送空消息
            }
        }


        @Override
        public void onGeocodeSearched(GeocodeResult result, int errorCode) {
            // Null is sent in three cases: an error code or null result, a null or empty address
            // list, or a list whose entries are all null.
            if (AMapException.CODE_AMAP_SUCCESS == errorCode && result != null) {
                List<GeocodeAddress> geocodeAddressList = result.getGeocodeAddressList();
                if(geocodeAddressList == null || geocodeAddressList.isEmpty()) {
                    geocodeSearchMsgChannel.send(null);
                    return;
                }
                List<Map<String, Object>> resultList = new ArrayList<>();
                for(GeocodeAddress address : geocodeAddressList){
                    // Null entries are skipped rather than sent as null elements.
                    if(address == null){
                        continue;
                    }
                    Map<String, Object> haloAMapGeocode = new HashMap<>();
                    haloAMapGeocode.put("formattedAddress", address.getFormatAddress());
                    haloAMapGeocode.put("province", address.getProvince());
                    haloAMapGeocode.put("city", address.getCity());
                    haloAMapGeocode.put("district", address.getDistrict());
                    haloAMapGeocode.put("township", address.getTownship());
                    haloAMapGeocode.put("neighborhood", address.getNeighborhood());
                    haloAMapGeocode.put("building", address.getBuilding());
                    haloAMapGeocode.put("level", address.getLevel());
                    LatLonPoint latLonPoint = address.getLatLonPoint();
                    // When the point is missing, the map still gets latitude and longitude keys,
                    // with null values.
                    if(latLonPoint != null){
                        haloAMapGeocode.put("latitude", latLonPoint.getLatitude());
                        haloAMapGeocode.put("longitude", latLonPoint.getLongitude());
                    } else {
                        haloAMapGeocode.put("latitude", null);
                        haloAMapGeocode.put("longitude", null);
                    }
                    resultList.add(haloAMapGeocode);
                }
                // The list is empty here only when every entry was null.
                if(resultList.isEmpty()){
                    geocodeSearchMsgChannel.send(null);
                } else {
                    geocodeSearchMsgChannel.send(new Gson().toJson(resultList));
                }
            } else {
                geocodeSearchMsgChannel.send(null);
            }
        }
    };

    /**
     * Looks up addresses within 200 metres of the point, which is taken as AMap coordinates. EXTENSIONS_ALL
     * requests the extended result that the listener reads business areas and street numbers from.
     * An AMapException is rethrown unchecked, and then nothing is sent on the channel.
     */
    public void doAMapReGeocodeSearch(double lat, double lng) {
        try {
            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(geocodeSearchListener);
            LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            query.setExtensions(GeocodeSearch.EXTENSIONS_ALL);
            geocodeSearch.getFromLocationAsyn(query);
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Forward-geocodes an address text, optionally within a city. A null or empty address, or an
     * AMapException, sends null on the geocode channel instead of starting a search, so Dart still
     * hears back on the channel.
     */
    public void doAMapGeocodeSearch(String address, String city) {
        if(StringUtils.isNullOrEmpty(address)){
            geocodeSearchMsgChannel.send(null);
            return;
        }
        try {
            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(geocodeSearchListener);
            // A null or empty city becomes "", so GeocodeQuery never receives null.
            GeocodeQuery query = new GeocodeQuery(address, StringUtils.isNullOrEmpty(city) ? "" : city);
            geocodeSearch.getFromLocationNameAsyn(query);
        } catch (AMapException e){
            geocodeSearchMsgChannel.send(null);
        }
    }

    /**
     * Messages arriving on the POI channel get no reply.
     */
    @Override
    public void onMessage(Object o, BasicMessageChannel.Reply<Object> reply) {

    }
}
