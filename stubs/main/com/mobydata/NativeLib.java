// Stand-in for MobyData's native bridge to the EVL engine (libhwtoevl); nothing is called on it.
package com.mobydata;

public class NativeLib {
}
