/*
 * Persists a single string under last_event_data_key with a serializer that passes the value
 * through unchanged in both directions. Because create returns null, the default value when
 * nothing is stored is null.
 */
package com.sensorsdata.analytics.android.sdk.data.persistent;

public class PersistentLastTrackEventData extends PersistentIdentity<String> {
    public PersistentLastTrackEventData() {
        super("last_event_data_key",
                new PersistentSerializer<String>() {
                    @Override
                    public String create() {
                        return null;
                    }

                    @Override
                    public String load(String value) {
                        return value;
                    }

                    @Override
                    public String save(String item) {
                        return item;
                    }
                });
    }
}
