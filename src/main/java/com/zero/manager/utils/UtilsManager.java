/*
 * Answers device, network, memory and CPU queries as strings, runs a few device actions, and
 * pushes network changes out through UnityUtils.call. start registers a connectivity receiver on
 * the current activity. onStart and onStop add and remove a rotation-setting observer, so it is
 * attached only while the activity is started. Actions that start activities or touch the
 * clipboard are posted to the UI thread, so they complete after their method has returned. The two
 * memory queries share one ActivityManager, created lazily on first use.
 */
package com.zero.manager.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sy7.ActivityUtils;
import com.sy7.UnityUtils;
import com.unity3d.player.UnityPlayer;
import com.zero.main.BaseManager;
import com.zero.tools.CpuManager;
import com.zero.tools.ZLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class UtilsManager extends BaseManager
{
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only connectivity broadcasts are handled. Each one pushes a fresh code from
            // getNetworkStatus, which ignores its argument, so null is passed. Exceptions are
            // dropped, so a failed query never escapes the receiver.
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
            {
                try
                {
                    UnityUtils.call("callback_NetworkChange", getNetworkStatus(null));
                }
                catch (Exception e)
                {
                }
            }
        }
    };

    @Override
    public void start(Bundle bundle)
    {
        initNetworkReceiver();
    }

    @Override
    public void onStart()
    {
        regRotationSettingReceiver();
    }

    @Override
    public void onStop()
    {
        unRegRotationSettingReceiver();
    }

    private void initNetworkReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        UnityPlayer.currentActivity.registerReceiver(mReceiver, filter);
    }

    public String getWifiInfo(JSONArray jsonArray) throws JSONException
    {
        WifiManager wifi_service = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi_service.getConnectionInfo();
        // Joins the SSID, the link speed in Mbps and the RSSI in dBm with colons, for example
        // SSID:72:-55.
        return wifiInfo.getSSID() + ":" + wifiInfo.getLinkSpeed() + ":" + wifiInfo.getRssi();
    }

    public String getMobileInfo(JSONArray jsonArray) throws JSONException
    {
        return ActivityUtils.getMno();
    }

    public String getNetworkStatus(JSONArray jsonArray) throws JSONException
    {
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The codes are "1" for no usable network, "3" for Wi-Fi, "4" for 2G, "5" for 3G and "6"
        // for LTE. An active network of any other type, such as Ethernet, also keeps "1".
        String code = "1";
        if (ni == null || !ni.isAvailable())
        {
            code = "1";
        }
        else if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            // A mobile subtype missing from the cases below keeps this raw value. For example,
            // NETWORK_TYPE_UNKNOWN (0) returns "0".
            code = "" + ni.getSubtype();
            switch (ni.getSubtype())
            {
            case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
            case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
            case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 电信2g
                code = "4";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS: // 联通3g
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 联通3g
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3g
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3g
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 电信3g
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 3g
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: // 3G 系统
                code = "5";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                code = "6";
                break;
            default:
                break;
            }
        }
        else if (ni.getType() == ConnectivityManager.TYPE_WIFI)
        {
            code = "3";
        }
        return code;
    }

    public String getImei(JSONArray jsonArray) throws JSONException
    {
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public String getRotationSetting(JSONArray jsonArray) throws JSONException
    {
        String result = "false";
        // Reads as 0, and so gives "false", when the setting is absent.
        int accelerometerRotation = Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        if (accelerometerRotation != 0)
        {
            result = "true";
        }
        return result;
    }

    /**
     * Registration is tied to onStart and onStop. onChange only calls the base class, so a
     * rotation change causes no action here.
     */
    private final ContentObserver mRotateMonitor = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
        }
    };

    private void regRotationSettingReceiver()
    {
        Uri settingUri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        UnityPlayer.currentActivity.getContentResolver().registerContentObserver(settingUri, false, mRotateMonitor);
    }

    private void unRegRotationSettingReceiver()
    {
        UnityPlayer.currentActivity.getContentResolver().unregisterContentObserver(mRotateMonitor);
    }

    public String restartGame(JSONArray jsonArray) throws JSONException
    {
        String result = "false";
        try
        {
            // The delay is in milliseconds; with 500, the alarm fires 500 ms after the current
            // wall-clock time.
            long delay = jsonArray.getLong(0);
            Context context = UnityPlayer.currentActivity.getBaseContext();
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, delay + System.currentTimeMillis(), restartIntent);
            // The process ends here, and the alarm set above relaunches the app. Any exception
            // before this point, such as a missing array element or a null launch intent hitting
            // setFlags, is swallowed and "false" is returned.
            System.exit(0);
            result = "true";
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public String getVersionCode(JSONArray jsonArray) throws JSONException
    {
        return ActivityUtils.getVersionCode();
    }

    public String getVersionName(JSONArray jsonArray) throws JSONException
    {
        return ActivityUtils.getVersionName();
    }

    public String getOSVersion(JSONArray jsonArray) throws JSONException
    {
        return ActivityUtils.getOSVersion();
    }

    public String getMaxCpuFreq(JSONArray jsonArray) throws JSONException
    {
        return CpuManager.getMaxCpuFreq();
    }

    public String getMinCpuFreq(JSONArray jsonArray) throws JSONException
    {
        return CpuManager.getMinCpuFreq();
    }

    public String getCurCpuFreq(JSONArray jsonArray) throws JSONException
    {
        return CpuManager.getCurCpuFreq();
    }

    public String getCpuName(JSONArray jsonArray) throws JSONException
    {
        return CpuManager.getCpuName();
    }

    private ActivityManager mActivityManager = null;

    public String getFreeMem(JSONArray jsonArray) throws JSONException
    {
        // The manager is created on first use and reused by getTotalPrivateDirtyMem.
        if (mActivityManager == null)
        {
            mActivityManager = (ActivityManager) (UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE));
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        // Integer division turns bytes into whole MiB; for example, 1610612736 bytes gives "1536".
        return String.valueOf(memoryInfo.availMem / 1024 / 1024);
    }

    public String getTotalPrivateDirtyMem(JSONArray jsonArray) throws JSONException
    {
        if (mActivityManager == null)
        {
            mActivityManager = (ActivityManager) (UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE));
        }
        int[] pids = new int[1];
        pids[0] = android.os.Process.myPid();
        // Only this process's pid is queried, so the array holds one entry. getTotalPrivateDirty
        // reports kB.
        android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(pids);
        android.os.Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
        return memoryInfo.getTotalPrivateDirty() + "";
    }

    // 拍照存储路径
    public String getCameraPath()
    {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    }

    public void openURL(JSONArray jsonArray) throws JSONException
    {
        final String url = jsonArray.getString(0);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // If no installed app can handle the URL, nothing happens and no error is
                // reported.
                if (i.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null)
                {
                    UnityPlayer.currentActivity.startActivity(i);
                }
            }
        });
    }

    // 保存截屏图片到本地
    public void saveTextureToAlbum(JSONArray jsonArray) throws JSONException
    {
        int bytesum = 0;
        String path = jsonArray.getString(0);
        ZLogger.Warning("刷新相册：{0}", path);
        try
        {
            if (new File(path).exists())
            { // 文件存在时
                ZLogger.Warning(getCameraPath());
                // Both streams are closed when the copy ends, whether it succeeds or throws.
                // Every save writes to the same file name in DCIM, replacing the previous copy.
                try (InputStream inStream = new FileInputStream(path); // 读入原文件
                     FileOutputStream fs = new FileOutputStream(getCameraPath() + "/gsdzz.jpg"))
                {
                    // The copy runs in 1444-byte chunks. A 3000-byte file reads 1444, 1444 and
                    // then 112 bytes, printing running totals of 1444, 2888 and 3000.
                    byte[] buffer = new byte[1444];
                    while (true)
                    {
                        int byteread = inStream.read(buffer);
                        if (byteread == -1)
                        {
                            break;
                        }
                        bytesum += byteread; // 字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
                // A path that does not exist skips the copy and ends the method silently. I/O
                // errors are only printed.
                return;
            }
        }
        catch (Exception e)
        {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * @描述 检查摄像头是否可以打开
     */
    public String getCameraAccess(JSONArray jsonArray) throws JSONException
    {
        String result = "true";
        // Only API levels above KITKAT_WATCH actually probe camera 0. Older devices always get
        // "true".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
        {
            Camera camera = null;
            try
            {
                camera = Camera.open(0);
            }
            catch (Exception e)
            {
                result = "false";
            }
            finally
            {
                // The camera is released right after a successful open, so the probe does not keep
                // it held.
                if (null != camera)
                {
                    camera.release();
                    camera = null;
                }
            }
        }
        return result;
    }

    /**
     * @描述 跳转到应用承载手机的系统设置
     */
    public void goToAppSetting(JSONArray jsonArray) throws JSONException
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Intent i = new Intent();
                // This opens the device's main Settings screen, not a page for this app.
                i.setAction(Settings.ACTION_SETTINGS);
                UnityPlayer.currentActivity.startActivity(i);
            }
        });
    }

    public String copyTextToClipboard(JSONArray jsonArray) throws JSONException
    {
        final String text = jsonArray.getString(0);
        // "true" is returned before the clip is set, because the copy runs later on the UI thread
        // under the label "simple text".
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            public void run()
            {
                ClipboardManager cm = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("simple text", text));
            }
        });
        return "true";
    }
}
