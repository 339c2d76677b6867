/*
 * Sends one analytics event through the Sensors Data SDK, copying the property map into JSON and
 * setting view_name, which overrides any same-named entry.
 */
package app.device

import com.ixlebex.fixed_assets.application.AssetApplication
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

object AnalyticsTracker {

    fun trackEvent(eventName: String, viewName: String, properties: Map<String, Any>) {
        val build = JSONObject(properties).put("view_name", viewName)
        SensorsDataAPI.sharedInstance(AssetApplication.getAppContext()).track(
            eventName,
            build
        )
    }

}
