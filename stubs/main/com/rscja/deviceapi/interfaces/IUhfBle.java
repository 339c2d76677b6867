// Stand-in for Chainway's device API: a Bluetooth UHF reader's tag buffer, read as a batch.
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

public interface IUhfBle {
    List<UHFTAGInfo> readTagFromBufferList_EpcTidUser();
}
