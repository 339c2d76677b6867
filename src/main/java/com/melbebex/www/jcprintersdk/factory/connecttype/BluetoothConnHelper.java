/*
 * Maps a printer's Bluetooth name to device information by matching it against fixed name
 * patterns, and holds a main-thread Handler for delayed work. The static int lookup returns a
 * numeric type code for the first pattern that matches, or passes the given vendorId through.
 * getDeviceType sorts the name into a PrinterManufacturer constant. keepConnectionInBackground
 * uses reflection on the running Application to unregister one activity lifecycle callback after a
 * delay.
 */
package com.melbebex.www.jcprintersdk.factory.connecttype;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.util.PrinterManufacturer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class BluetoothConnHelper {
    public static final String TAG = "BluetoothConnHelper";

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Tests the patterns in order, case-sensitively, and returns the code of the first match; each
     * pattern is a prefix, a hyphen and 8 to 12 digits. "B50-12345678" matches the B50 check first
     * and gives 0xca01, while "B50W-12345678" matches only the next one and gives 0xca02. An
     * unmatched name returns vendorId unchanged, and a null name throws NullPointerException.
     */
    public static int getDeTonggerDeviceType(String bluetoothName, int vendorId){
        if (bluetoothName.matches("^S[1][a-zA-Z]?-\\d{8,12}$")) {
            return 0xC902;
        }
        if (bluetoothName.matches("^S[2][a-zA-Z]?-\\d{8,12}$")) {
            return 0xC903;
        }
        if (bluetoothName.matches("^S[3][a-zA-Z]?-\\d{8,12}$")) {
            return 0xC904;
        }
        if (bluetoothName.matches("^B[5][0]-\\d{8,12}$")) {
            return 0xca01;
        }
        if (bluetoothName.matches("^B[5][0][W]?-\\d{8,12}$")) {
            return 0xca02;
        }
        if (bluetoothName.matches("^B[1]{2}[a-zA-Z]?-\\d{8,12}$")) {
            return 0xc901;
        }
        if (bluetoothName.matches("^[T][6]-\\d{8,12}$")) {
            return 0xca03;
        }
        if (bluetoothName.matches("^[T][7]-\\d{8,12}$")) {
            return 0xca05;
        }
        if (bluetoothName.matches("^[T][8]-\\d{8,12}$")) {
            return 0xca06;
        }
        if (bluetoothName.matches("^JC-M[9][0]-\\d{8,12}$")) {
            return 0xc905;
        }
        return vendorId;
    }
    /**
     * 根据蓝牙名称获取打印机方式
     */
    public static PrinterManufacturer getDeviceType(String bluetoothName) {
        // Matching is case-insensitive, so "b11-12345678" lands in this first group. This group is
        // tried before the prefix checks, so "T2-12345678" matches the letter-digit pattern and
        // returns the first constant rather than T2; only names such as "T2S1" or "BTP01" reach
        // the prefix branch. "B3_" followed by 4 to 6 digits gets the second constant, and any
        // name that matches nothing falls back to JC.
        if (Pattern.compile("^B[1]{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(bluetoothName).matches() ||
                Pattern.compile("^B[5][0][a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(bluetoothName).matches() ||
                Pattern.compile("^U\\d{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(bluetoothName).matches() ||
                Pattern.compile("^[ST]\\d-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(bluetoothName).matches() ||
                Pattern.compile("^JC-M[9][0]-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(bluetoothName).matches()
        ) {
            return PrinterManufacturer.DeTong;
        } else if (Pattern.compile("^B[3]_\\d{4,6}$", Pattern.CASE_INSENSITIVE).matcher(bluetoothName).matches()) {
            return PrinterManufacturer.zicox;
        } else if (bluetoothName.startsWith("T2") ||
                bluetoothName.startsWith("BTP") ||
                bluetoothName.startsWith("T2S")) {
            return PrinterManufacturer.T2;
        }


        return PrinterManufacturer.JC;
    }

    /**
     * 延迟通过反射移除德佟 SDK 注册的 com.syrovia.common.c 生命周期回调，以便蓝牙连接在后台保持
     */
    private boolean keepConnectionInBackground(){
        // Delay in milliseconds, indexed by the loop counter. The loop runs once, so one removal
        // is scheduled 1000 ms ahead.
        final long[] time = {1000};
        for (int i = 0; i < 1; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ActivityThread.currentApplication and
                    // Application.mActivityLifecycleCallbacks are hidden framework members
                    // reachable here only by reflection. Any failure along the way is caught and
                    // ignored, so the method gives no sign of it.
                    try {
                        // 获取ActivityThread中的currentApplication()方法
                        Method currentApplicationMethod = Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication");

                        // 获取当前的Application
                        Application application = (Application) currentApplicationMethod.invoke(null);

                        Class<?> applicationClass = Class.forName("android.app.Application");

                        // 获取Application类中的mActivityLifecycleCallbacks变量
                        Field mActivityLifecycleCallbacksField = applicationClass.getDeclaredField("mActivityLifecycleCallbacks");
                        mActivityLifecycleCallbacksField.setAccessible(true);

                        // 获取Application类中的mActivityLifecycleCallbacks的值
                        ArrayList<Application.ActivityLifecycleCallbacks> mActivityLifecycleCallbacks =
                                (ArrayList<Application.ActivityLifecycleCallbacks>) mActivityLifecycleCallbacksField.get(application);
                        int size = mActivityLifecycleCallbacks.size();
                        int index = 0;
                        while (index < size) {
                            Application.ActivityLifecycleCallbacks callback = mActivityLifecycleCallbacks.get(index);
                            index++;
                            // Callbacks are matched by exact canonical class name; anonymous and
                            // local classes have a null canonical name, hence the null check.
                            if (callback.getClass().getCanonicalName() != null
                                    && callback.getClass().getCanonicalName().equals("com.syrovia.common.c")) {
                                PrintLog.info(TAG,"keepConnectionInBackground","remove DETONG sdk activity lifecycle success");
                                application.unregisterActivityLifecycleCallbacks(callback);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, time[i]);
        }
        // Returns true as soon as the task is posted, before it runs, so the result says nothing
        // about whether a callback was removed.
        return true;
    }
}
