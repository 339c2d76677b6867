// Stand-in for Chainway's native device API (mtk build): the same modules as the qcom build,
// a separate device with its own state.
package com.rscja.team.mtk.deviceapi;

public class DeviceAPI extends com.rscja.team.qcom.deviceapi.DeviceAPI {
    private static DeviceAPI instance;

    public static synchronized DeviceAPI a() {
        if (instance == null) {
            instance = new DeviceAPI();
        }
        return instance;
    }
}
