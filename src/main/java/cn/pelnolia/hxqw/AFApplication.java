/*
 * Keeps the running Application in a static field and, once at start, reads the install channel
 * from the manifest's packageChannel meta-data, so other code can read it through
 * AFApplication.getInstance().packageChannel.
 */
package cn.pelnolia.hxqw;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AFApplication extends Application {
    private static AFApplication instance;
    public int packageChannel = 1;      //渠道号，取自清单的 meta-data packageChannel

    public static AFApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // getInt falls back to the current value, so a missing key keeps the default 1, as
                // does a failed lookup below.
                packageChannel = info.metaData.getInt("packageChannel", packageChannel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AFApplication", "packageChannel:error=" + e.getMessage());
        }
    }
}
