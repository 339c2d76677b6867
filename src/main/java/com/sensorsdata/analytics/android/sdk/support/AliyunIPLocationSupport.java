/*
 * Fetches the device's IP-based location from an HTTP service and keeps the latest answer in
 * persistent storage, with one instance per application context. Construction reads the service
 * URL from a string resource and immediately issues a lookup. A successful response's data object
 * is timestamped and replaces the stored entry. getIpLocation returns the stored entry and issues
 * another lookup when that entry is over three days old or has no IP.
 */
package com.sensorsdata.analytics.android.sdk.support;

import android.content.Context;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.data.persistent.PersistentIpLocationData;
import com.ixlebex.fixed_assets.R;
import com.sensorsdata.analytics.android.sdk.network.HttpCallback;
import com.sensorsdata.analytics.android.sdk.network.HttpMethod;
import com.sensorsdata.analytics.android.sdk.network.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunIPLocationSupport {

    private static final String TAG = "SA.AliyunIPLocationSupport";
    /**
     * Keyed by application context, so every caller in the app shares one instance and one store;
     * access is guarded by locking the map itself.
     */
    private static final Map<Context, AliyunIPLocationSupport> S_INSTANCES = new HashMap<>();
    private final PersistentIpLocationData mIpLocationData;


    private final static String appCode = "YOUR_APP_CODE";
    // The lookup service's address comes from settings (res/values/analytics.xml).
    private static String path;


    private AliyunIPLocationSupport() {
        mIpLocationData = null;
    }

    private AliyunIPLocationSupport(Context context) {
        // path is static, so each newly constructed instance overwrites it for all instances.
        path = context.getString(R.string.sa_ip_location_url);
        mIpLocationData = new PersistentIpLocationData();

        ipLocation();
    }

    public static AliyunIPLocationSupport getInstance(Context context) {
        synchronized (S_INSTANCES) {
            context = context.getApplicationContext();
            AliyunIPLocationSupport ipLocationSupport;
            if (!S_INSTANCES.containsKey(context)) {
                ipLocationSupport = new AliyunIPLocationSupport(context);
                S_INSTANCES.put(context, ipLocationSupport);
            } else {
                ipLocationSupport = S_INSTANCES.get(context);
            }

            return ipLocationSupport;
        }
    }

    private void ipLocation() {

        Map<String, String> headers = new HashMap<>();
        // The app code is sent in the Authorization header, prefixed with APPCODE.
        headers.put("Authorization", "APPCODE " + appCode);
        String url = path + "?ip=localhost";
        RequestHelper.Builder builder = new RequestHelper.Builder(HttpMethod.GET, url).header(headers).callback(new HttpCallback.JsonCallback() {
            @Override
            public void onFailure(int code, String errorMessage) {

            }

            @Override
            public void onResponse(JSONObject json) {
                if (json != null) {
                    JSONObject resultJson = json.optJSONObject("data");
                    if (resultJson != null) {
                        try {
                            // The timestamp is what getIpLocation uses to judge staleness; a
                            // response without a data object leaves the stored entry untouched.
                            resultJson.put("timestamp", System.currentTimeMillis());
                            mIpLocationData.remove();
                            mIpLocationData.commit(resultJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        builder.execute();

    }

    public JSONObject getIpLocation() {

        JSONObject location = mIpLocationData.get();
        String ip = location.optString("ip");
        long timestamp = location.optLong("timestamp");
        // Refresh when the cached location is older than three days or has no IP
        if ((System.currentTimeMillis() - timestamp > 3 * 24 * 60 * 60 * 1000L || TextUtils.isEmpty(ip))) {
            ipLocation();
        }
        return location;
    }

}
