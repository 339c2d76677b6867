/*
 * Persists a JSON object under the ip_location_data_key key through PersistentIdentity, supplying
 * a serializer that converts between the stored string and a JSONObject. Its load never returns
 * null: stored text that cannot be parsed is logged and replaced by an empty object.
 */
package com.sensorsdata.analytics.android.sdk.data.persistent;

import com.sensorsdata.analytics.android.sdk.SALog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersistentIpLocationData extends PersistentIdentity<JSONObject> {

    public PersistentIpLocationData() {
        super(
                "ip_location_data_key",
                new PersistentSerializer<JSONObject>() {
                    @Override
                    public JSONObject create() {
                        return new JSONObject();
                    }

                    @Override
                    public JSONObject load(String value) {
                        try {
                            // Parse failures end here instead of reaching callers, so a bad stored
                            // value reads back as an empty object.
                            return new JSONObject(value);
                        } catch (JSONException e) {
                            SALog.d("Persistent", "failed to load IpLocationData from SharedPreferences.", e);
                        }

                        return new JSONObject();
                    }

                    @Override
                    public String save(JSONObject item) {
                        // A null item is written as the text of an empty object, so a later load
                        // parses successfully.
                        if (item == null) {
                            return create().toString();
                        } else {
                            return item.toString();
                        }
                    }
                });
    }
}
