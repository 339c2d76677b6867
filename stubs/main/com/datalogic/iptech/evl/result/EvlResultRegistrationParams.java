// Stand-in for Datalogic's EVL decoding library: result-manager registration.
package com.datalogic.iptech.evl.result;

public class EvlResultRegistrationParams {
}
