/*
 * Runs a script of manager calls against MainActivity in one Robolectric test. Before the calls,
 * it grants the manifest's permissions and copies the host process's private dirty memory into the
 * memory shadow. After each call it does several things in order: it reports any System.exit
 * caught by ExitGuard along with the alarm set before it, answers every activity started for a
 * result, and idles the main looper. It then prints new Unity messages and the latest toast.
 */
package com.zero.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game's part: starts MainActivity, makes each call of the file named by -Dunity.calls
 * ("Manager method [json args]" a line) and prints its answer and what reaches Unity. It answers
 * the album and the crop as the device's apps would, with the image named by -Dunity.pick.
 * Run: mvn -q test -Dtest=UnityHostExample -Dunity.calls=FILE [-Dunity.pick=IMAGE]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class UnityHostExample
{
    @Test
    public void run() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The player accepts the permissions that the manifest asks for.
        shadowOf(activity.getApplication()).grantPermissions(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The process's private dirty memory is this JVM's, in kB.
        for (String line : Files.readAllLines(Paths.get("/proc/self/smaps_rollup")))
        {
            if (line.startsWith("Private_Dirty:"))
            {
                // A line such as "Private_Dirty: 1234 kB" loses every non-digit and gives 1234.
                ShadowProcessMemory.figures.otherPrivateDirty = Integer.parseInt(line.replaceAll("\\D", ""));
            }
        }
        String pick = System.getProperty("unity.pick");
        // A manager's System.exit now throws SecurityException instead of ending the JVM; call
        // catches it and answers "", so the script goes on.
        ExitGuard.install();
        // Counts the Unity log items already printed, so each call shows only new ones.
        int logged = 0;
        try
        {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls"))))
            {
                // The line splits into at most three parts, so the JSON may contain spaces; blank
                // or one-word lines are skipped, and missing JSON becomes "[]".
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length < 2)
                {
                    continue;
                }
                System.out.println("> " + line.trim());
                System.out.println("= " + activity.call(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]"));
                if (ExitGuard.status != null)
                {
                    // A call that exits is expected to have scheduled an alarm first, and that
                    // alarm's time and intent are printed.
                    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
                    System.out.println("  alarm at " + alarm.getTriggerAtMs() + " for " + shadowOf(alarm.operation).getSavedIntent());
                    System.out.println("  process exit(" + ExitGuard.status + ")");
                    ExitGuard.status = null;
                }
                ShadowActivity.IntentForResult started;
                // Drains the queue, so a request started while answering another, such as the crop
                // after the album, is answered in the same pass.
                while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
                {
                    answer(activity, started, pick);
                }
                shadowOf(Looper.getMainLooper()).idle();
                List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
                for (; logged < unity.size(); logged++)
                {
                    System.out.println("  unity: " + unity.get(logged).msg);
                }
                if (ShadowToast.getLatestToast() != null)
                {
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                    ShadowToast.reset();
                }
            }
        }
        finally
        {
            ExitGuard.uninstall();
        }
    }

    // The gallery answers with the picked image, the crop app writes it to its "output" file.
    private static void answer(Activity activity, ShadowActivity.IntentForResult started, String pick) throws Exception
    {
        Intent request = started.intent;
        System.out.println("  started " + request);
        // With a negative request code Android returns no result, so there is nothing to answer.
        if (started.requestCode < 0)
        {
            return;
        }
        if (pick == null)
        {
            // Without -Dunity.pick every request is cancelled.
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        }
        else if (Intent.ACTION_PICK.equals(request.getAction()))
        {
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pick))));
        }
        else
        {
            Uri output = request.getParcelableExtra("output");
            // The crop request names its output file in the "output" extra; the picked image is
            // copied there before success is reported.
            Files.copy(Paths.get(pick), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        }
    }
}
