/*
 * Wraps one location client and turns each location callback into a string-keyed map sent to a
 * Flutter event sink. The client is built in the constructor and rebuilt in startUpdatingLocation
 * if it is missing. Options stored beforehand are applied when updates start. stopUpdatingLocation
 * destroys the client and nulls it, and the plugin reads that null field to tell whether updates
 * are running.
 */
package com.drasaren.halo.halo_amap_location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import io.flutter.plugin.common.EventChannel;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class HaloAMapLocationManager implements AMapLocationListener {

    private final Context context;
    private final EventChannel.EventSink eventSink;

    /**
     * Public so the plugin can test it: null before a successful creation and after
     * stopUpdatingLocation.
     */
    public AMapLocationClient locationClient;
    /**
     * Defaults apply unless setLocationOption replaces them before startUpdatingLocation.
     */
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    public HaloAMapLocationManager(Context _context, EventChannel.EventSink _eventSink) {
        context = _context;
        eventSink = _eventSink;

        // A failed creation is only logged; the client stays null and startUpdatingLocation tries
        // again.
        try {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLocationOption(AMapLocationClientOption _option) {
        // A null argument keeps the current options; a new one takes effect only at the next
        // start.
        if (_option != null) {
            locationOption = _option;
        }
    }

    public void startUpdatingLocation() {
        try {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(context);
            }
        } catch (Exception e) {
            // No client, for example before the privacy terms are accepted: nothing starts, and
            // the next start tries again.
            e.printStackTrace();
            return;
        }

        // Options and listener are set before startLocation so the first fix uses them and reaches
        // onLocationChanged.
        locationClient.setLocationOption(locationOption); // configure.
        locationClient.setLocationListener(this); // call back.
        locationClient.startLocation(); // start.
    }

    public void stopUpdatingLocation() {
        if (locationClient == null) return;

        locationClient.stopLocation();
        // A destroyed client is not reused; nulling it makes the next start build a fresh one.
        locationClient.onDestroy();
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation _aMapLocation) {
        // The sink is fixed at construction, so with a null sink every callback is dropped.
        if (eventSink == null) return;

        // LinkedHashMap keeps insertion order, so callbackDateTime comes first; a fix adds
        // location fields, a failure adds only errorCode and errorDescription.
        Map<String,Object> dic = new LinkedHashMap<String, Object>();
        dic.put("callbackDateTime", dateTimeFMTString(System.currentTimeMillis()));

        if (_aMapLocation != null) {
            // Code 0 is success; any other code is passed through with the SDK's error text.
            if (_aMapLocation.getErrorCode() == 0) {
                dic.put("locationDateTime", dateTimeFMTString(_aMapLocation.getTime()));
                dic.put("locationType", _aMapLocation.getLocationType());
                dic.put("latitude", _aMapLocation.getLatitude());
                dic.put("longitude", _aMapLocation.getLongitude());
                dic.put("accuracy", _aMapLocation.getAccuracy());
                dic.put("address", _aMapLocation.getAddress());
            } else {
                dic.put("errorCode", _aMapLocation.getErrorCode());
                dic.put("errorDescription", _aMapLocation.getErrorInfo());
            }
        } else {
            dic.put("errorCode", -1);
            dic.put("errorDescription", "location is null.");
        }

        eventSink.success(dic);
    }

    public String dateTimeFMTString(long _timeMillis){
        // The device's default time zone is used, e.g. 0 millis at UTC+8 gives "1970-01-01
        // 08:00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        return sdf.format(_timeMillis);
    }
}
