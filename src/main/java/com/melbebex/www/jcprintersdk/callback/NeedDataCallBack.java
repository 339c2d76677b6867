/*
 * Listener contract with two no-argument notifications and an error notification carrying
 * PagePrintTask lists.
 */
package com.melbebex.www.jcprintersdk.callback;

import com.melbebex.www.jcprintersdk.printer.PagePrintTask;

import java.util.ArrayList;

public interface NeedDataCallBack {
    void need();

    void onError(ArrayList<PagePrintTask> preData);

    void needAppData();
}
