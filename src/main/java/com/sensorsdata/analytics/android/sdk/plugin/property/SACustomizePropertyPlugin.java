/*
 * Collects per-event dynamic properties (IP-derived location, machine identifiers and an escaped
 * user agent) and merges them into the properties the SDK is assembling. The constructor takes the
 * location and machine-data helpers shared per application context. properties() then fills a
 * fresh map through appendDynamicProperties. The user agent is computed once and cached in ua.
 */
package com.sensorsdata.analytics.android.sdk.plugin.property;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.sensorsdata.analytics.android.sdk.support.AliyunIPLocationSupport;
import com.sensorsdata.analytics.android.sdk.plugin.property.beans.SAPropertiesFetcher;
import com.sensorsdata.analytics.android.sdk.support.MachineDataSupport;
import com.sensorsdata.analytics.android.sdk.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义属性插件
 */
public class SACustomizePropertyPlugin  extends SAPropertyPlugin {

    private final boolean mDisableTrackDeviceId;
    private final Context mContext;
    private final AliyunIPLocationSupport ipLocationSupport;
    private final MachineDataSupport machineDataSupport;
    /**
     * Holds the escaped user agent after the first computation; a non-empty value makes later
     * calls return it directly.
     */
    private String ua;

    public SACustomizePropertyPlugin(Context context, boolean disableTrackDeviceId) {
        this.mContext = context;
        this.mDisableTrackDeviceId = disableTrackDeviceId;
        this.ipLocationSupport = AliyunIPLocationSupport.getInstance(context);
        this.machineDataSupport = MachineDataSupport.getInstance(context);
    }

    private JSONObject getIpLocation() {
        return ipLocationSupport.getIpLocation();
    }

    private String getUserAgent() {
        if (!TextUtils.isEmpty(ua)) {
            return ua;
        }
        // If WebSettings throws, the JVM's http.agent system property is used instead, and either
        // result is escaped and cached.
        try {
            ua = WebSettings.getDefaultUserAgent(mContext);
        } catch (Exception e) {
            ua = System.getProperty("http.agent");
        }
        // Escape control and non-ASCII characters as \\uXXXX
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = ua.length(); i < length; i++) {
            char c = ua.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        ua = sb.toString();
        return ua;
    }

    /** The SDK asks each event's properties here; the dynamic ones below are added to them. */
    @Override
    public void properties(SAPropertiesFetcher fetcher) {
        Map<String, Object> properties = new HashMap<>();
        appendDynamicProperties(properties);
        // A new map per call means every event gets freshly read values.
        JSONUtils.mergeJSONObject(new JSONObject(properties), fetcher.getProperties());
    }

    public void appendProperties(Map<String, Object> properties) {

    }

    public void appendDynamicProperties(Map<String, Object> properties) {
        // May start a location lookup when the cache is stale, but this call still uses the cached
        // object. optString gives an empty string for missing keys, so all four location
        // properties are always put, and the service's region field becomes $province.
        JSONObject location = getIpLocation();
        properties.put("$ip", location.optString("ip"));
        properties.put("$country", location.optString("country"));
        properties.put("$province", location.optString("region"));
        properties.put("$city", location.optString("city"));
        MachineDataSupport.MachineData machineData = machineDataSupport.getMachineData();
        properties.put("$machine_id", machineData.getMachineId());
        properties.put("$bt_name", machineData.getBtName());
        properties.put("$user_agent", getUserAgent());
    }
}
