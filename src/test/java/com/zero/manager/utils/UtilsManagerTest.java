package com.zero.manager.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zero.main.ExitGuard;
import com.zero.main.MainActivity;
import com.zero.main.ShadowProcessMemory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsManagerTest
{
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp()
    {
        // setup runs through onStart, so the observer and receiver the manager registers are
        // already in place.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String call(String method, String args)
    {
        return activity.call("UtilsManager", method, args);
    }

    /**
     * Unchecked cast. T comes from the assignment, and a wrong type fails there with
     * ClassCastException.
     */
    private <T> T service(String name)
    {
        return (T) activity.getSystemService(name);
    }

    private void network(int type, int subtype)
    {
        ConnectivityManager cm = service(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkStatusCodesAndTheConnectivityCallback()
    {
        network(-1, 0);
        // Codes: no network 1, EDGE 4, UMTS 5, LTE 6, Wi-Fi 3.
        assertEquals("1", call("getNetworkStatus", "[]"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("4", call("getNetworkStatus", "[]"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("5", call("getNetworkStatus", "[]"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("6", call("getNetworkStatus", "[]"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        // A mobile subtype with no code of its own comes back as its raw number.
        assertEquals("" + TelephonyManager.NETWORK_TYPE_NR, call("getNetworkStatus", "[]"));
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals("3", call("getNetworkStatus", "[]"));

        // The connectivity broadcast runs on the main looper. Its callback carries the status at
        // that moment, Wi-Fi's 3.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AndroidCallback.callback_NetworkChange(3)", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void wifiMobileAndImeiComeFromTheDevice()
    {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setLinkSpeed(72);
        shadowOf(wifi).setRssi(-55);
        shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The SSID comes quoted as WifiInfo gives it, followed by link speed in Mbps and RSSI in
        // dBm, all joined by ":".
        assertEquals("\"home\":72:-55", call("getWifiInfo", "[]"));

        TelephonyManager tm = service(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("China Mobile");
        shadowOf(tm).setDeviceId("861234567890123");
        // Granted before the IMEI is read.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("China Mobile", call("getMobileInfo", "[]"));
        assertEquals("861234567890123", call("getImei", "[]"));
    }

    @Test
    public void rotationSettingAndItsObserverFollowTheLifecycle()
    {
        // An unset setting counts as off.
        assertEquals("false", call("getRotationSetting", "[]"));
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertEquals("true", call("getRotationSetting", "[]"));
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertEquals("false", call("getRotationSetting", "[]"));

        Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        // One observer while the activity is started. Stopping removes it.
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(uri).size());
        controller.stop();
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(uri).isEmpty());
    }

    @Test
    public void restartGameSetsTheLaunchAlarmThenExits()
    {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        ExitGuard.install();
        try
        {
            // A delay that is not a number answers "false", sets no alarm and does not exit.
            assertEquals("false", call("restartGame", "[\"x\"]"));
            assertNull(alarms.getNextScheduledAlarm());
            assertNull(ExitGuard.status);

            // ExitGuard throws inside the call, so its answer is "" and is ignored.
            call("restartGame", "[5000]");
            // Status 0 is asked for after the alarm is set.
            assertEquals(Integer.valueOf(0), ExitGuard.status);
        }
        finally
        {
            ExitGuard.uninstall();
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger is wall-clock time at the call plus 5000 ms, bounded by the times before and
        // after.
        assertTrue(alarm.getTriggerAtMs() >= before + 5000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 5000);
        // The alarm relaunches MainActivity.
        assertEquals(new ComponentName(activity, MainActivity.class), shadowOf(alarm.operation).getSavedIntent().getComponent());
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void versionsCpuAndMemory() throws Exception
    {
        assertEquals("1", call("getVersionCode", "[]"));
        assertEquals("1.0.0", call("getVersionName", "[]"));
        assertEquals(Build.VERSION.RELEASE, call("getOSVersion", "[]"));

        String cpufreq = "/sys/devices/system/cpu/cpu0/cpufreq/";
        // These read the host's real files, so the answer is the trimmed content, or "N/A" where
        // the file does not exist.
        assertEquals(readOrNone(cpufreq + "cpuinfo_max_freq"), call("getMaxCpuFreq", "[]"));
        assertEquals(readOrNone(cpufreq + "cpuinfo_min_freq"), call("getMinCpuFreq", "[]"));
        // The current frequency changes between reads, so only its shape is compared.
        assertEquals(new File(cpufreq + "scaling_cur_freq").exists(), call("getCurCpuFreq", "[]").matches("\\d+"));
        String name = call("getCpuName", "[]");
        String cpuinfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
        // "N/A" is allowed only when neither key appears. Otherwise the name must stand as a whole
        // value after ": ".
        assertTrue(name, name.equals("N/A") ? !cpuinfo.matches("(?s).*(Hardware|model name).*") : cpuinfo.contains(": " + name + "\n"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 3221225472L;
        shadowOf((ActivityManager) service(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 3221225472 bytes / 1024 / 1024 = 3072, so the answer is in MB.
        assertEquals("3072", call("getFreeMem", "[]"));
        ShadowProcessMemory.figures.dalvikPrivateDirty = 1000;
        ShadowProcessMemory.figures.nativePrivateDirty = 200;
        ShadowProcessMemory.figures.otherPrivateDirty = 30;
        // 1000 + 200 + 30 = 1230: the sum of the three private dirty figures.
        assertEquals("1230", call("getTotalPrivateDirtyMem", "[]"));
    }

    private static String readOrNone(String path) throws Exception
    {
        return new File(path).exists() ? new String(Files.readAllBytes(Paths.get(path))).trim() : "N/A";
    }

    @Test
    public void openUrlOnlyWhenSomeAppHandlesIt()
    {
        call("openURL", "[\"https://example.com/a\"]");
        // With no app to handle the URL, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        call("openURL", "[\"https://example.com/a\"]");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/a", started.getDataString());
    }

    @Test
    public void saveTextureToAlbumCopiesTheFileAndIgnoresAMissingOne() throws Exception
    {
        // The copy is expected at this fixed name in DCIM.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "gsdzz.jpg");
        // A missing source leaves no album file behind.
        call("saveTextureToAlbum", "[\"/no/such/shot.png\"]");
        assertFalse(album.exists());

        File shot = File.createTempFile("shot", ".png");
        byte[] bytes = new byte[5000];
        // A nonzero last byte makes a zero-filled file of the right size fail.
        bytes[4999] = 7;
        Files.write(shot.toPath(), bytes);
        call("saveTextureToAlbum", "[\"" + shot + "\"]");
        assertArrayEquals(bytes, Files.readAllBytes(album.toPath()));
    }

    @Test
    public void cameraAccessIsTrueWhenCameraZeroOpens()
    {
        assertEquals("true", call("getCameraAccess", "[]"));
        // The check opens camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Implements(Camera.class)
    public static class ShadowBusyCamera
    {
        @Implementation
        protected static Camera open(int cameraId)
        {
            // Any exception from open counts as no camera access.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void cameraAccessIsFalseWhenOpeningThrows()
    {
        assertEquals("false", call("getCameraAccess", "[]"));
    }

    @Test
    public void appSettingAndClipboard()
    {
        call("goToAppSetting", "[]");
        // The started activity is the system Settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Non-ASCII text must reach the clipboard unchanged.
        assertEquals("true", call("copyTextToClipboard", "[\"邀请码 42\"]"));
        ClipboardManager clipboard = service(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
