// Stand-in for JCore's privacy consent switch (cn.jiguang.api.utils.JCollectionAuth): it keeps
// whether the app allowed JCore to collect device data.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
