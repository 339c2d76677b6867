/*
 * Exposes the persisted machine record (a machine id and a bt_name value), with one instance per
 * application context shared under a lock on the instance map. getMachineData reads the store on
 * every call and copies both fields into a new MachineData holder. Missing fields become empty
 * strings through optString, so callers never receive null from the getters.
 */
package com.sensorsdata.analytics.android.sdk.support;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.data.persistent.PersistentMachineData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MachineDataSupport {

    protected static final String TAG = "SA.MachineDataSupport";
    private static final Map<Context, MachineDataSupport> S_INSTANCES = new HashMap<>();
    private final PersistentMachineData machineData;

    private MachineDataSupport(Context context) {
        machineData = new PersistentMachineData();
    }

    public static MachineDataSupport getInstance(Context context) {
        synchronized (S_INSTANCES) {
            // Normalizing to the application context means an activity and the application map to
            // the same instance.
            context = context.getApplicationContext();
            MachineDataSupport machineDataSupport;
            if (!S_INSTANCES.containsKey(context)) {
                machineDataSupport = new MachineDataSupport(context);
                S_INSTANCES.put(context, machineDataSupport);
            } else {
                machineDataSupport = S_INSTANCES.get(context);
            }

            return machineDataSupport;
        }
    }

    public MachineData getMachineData() {
        JSONObject data = machineData.get();
        MachineData result = new MachineData(data.optString("machine_id"), data.optString("bt_name"));
        return result;
    }

    /**
     * Holds a snapshot of the two stored values taken when getMachineData ran; later store changes
     * do not affect it.
     */
    public static class MachineData {
        private String machineId;
        private String btName;

        public MachineData(String machineId, String btName) {
            this.machineId = machineId;
            this.btName = btName;
        }

        public String getBtName() {
            return btName;
        }

        public String getMachineId() {
            return machineId;
        }
    }

}
