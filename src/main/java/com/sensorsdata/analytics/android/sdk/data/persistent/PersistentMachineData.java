/*
 * Keeps machine data in a single static JSONObject shared by every instance, registering a JSON
 * serializer with PersistentIdentity under machine_data_key. The overridden get, remove and commit
 * work only on that in-memory object, so values written by commit are visible through any
 * instance's get.
 */
package com.sensorsdata.analytics.android.sdk.data.persistent;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.analytics.android.sdk.support.MachineDataSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class PersistentMachineData extends PersistentIdentity<JSONObject> {

    /**
     * Static, so each instance reads and writes the same object.
     */
    private static final JSONObject machineData = new JSONObject();

    public PersistentMachineData() {
        super(
                "machine_data_key",
                new PersistentSerializer<JSONObject>() {
                    @Override
                    public JSONObject create() {
                        return new JSONObject();
                    }

                    @Override
                    public JSONObject load(String value) {
                        try {
                            return new JSONObject(value);
                        } catch (JSONException e) {
                            SALog.d("Persistent", "failed to load IpLocationData from SharedPreferences.", e);
                        }

                        return new JSONObject();
                    }

                    @Override
                    public String save(JSONObject item) {
                        if (item == null) {
                            return create().toString();
                        } else {
                            return item.toString();
                        }
                    }
                });
    }

    public void commit(MachineDataSupport.MachineData data) {

        try {
            // With org.json, putting a null value removes the key, so a missing machine id or name
            // clears the earlier entry rather than storing null.
            machineData.put("machine_id", data.getMachineId());
            machineData.put("bt_name", data.getBtName());
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void remove() {
        // Only these two keys are removed; the object itself stays shared and reusable.
        machineData.remove("machine_id");
        machineData.remove("bt_name");
    }

    @Override
    public JSONObject get() {
        // Returns the live shared object, not a copy, so changes a caller makes to it alter what
        // every instance later returns.
        return machineData;
    }
}
