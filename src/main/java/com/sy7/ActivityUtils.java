/*
 * Static helpers the game can call to show a short toast and to read the SIM operator name, the
 * app's version code and name, and the OS release. Each one goes through
 * UnityPlayer.currentActivity, so that field must be set before any call. Both version getters
 * share getPackageInfo and give an empty string when the package lookup fails.
 */
package com.sy7;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ActivityUtils
{
    public static void toast(final String text)
    {
        final Activity activity = UnityPlayer.currentActivity;
        // Toasts must be shown on the UI thread, so the work is posted there and the method can be
        // called from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 运营商
    public static String getMno()
    {
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    public static String getVersionCode()
    {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName()
    {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    private static PackageInfo getPackageInfo()
    {
        Activity activity = UnityPlayer.currentActivity;
        try
        {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
