/*
 * Supplies an SLSTokenData on each emit call; ServerInfo.Builder requires one.
 */
package com.sensorsdata.analytics.android.sdk.external;

public interface SLSTokenEmitter {
     SLSTokenData emit();
}
