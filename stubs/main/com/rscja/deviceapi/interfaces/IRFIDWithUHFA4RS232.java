// Stand-in for Chainway's device API: an A4 board's GPIO reached over its RS232 link.
package com.rscja.deviceapi.interfaces;

public interface IRFIDWithUHFA4RS232 extends IRFIDWithUHFA4 {
}
