/*
 * Tests the avatar upload flow of TouxiangManager. uploadImg starts an album pick, and the album's
 * result starts a crop aimed at a file in the save directory. The crop's result then sends that
 * file to the SDK's uploadImage, whose answer reaches Lua as UploadImgReturnEvent. Each test gets
 * a fresh activity and a cache "avatar" directory as the save path, and unity() gives the first
 * message meant for the game, or null.
 */
package com.zero.manager.touxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zero.main.MainActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TouxiangManagerTest
{
    private MainActivity activity;
    private File dir;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dir = new File(activity.getCacheDir(), "avatar");
        dir.mkdirs();
    }

    // Starts the job and answers the album with data; gives the crop request, or null when none starts.
    private ShadowActivity.IntentForResult pickThenCrop(Intent pickData)
    {
        // The arguments are the save directory with a trailing slash, the file name, and the
        // crop's output width and height.
        assertEquals("true", activity.call("TouxiangManager", "uploadImg", "[\"" + dir + "/\",\"avatar.jpg\",120,80]"));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, pickData);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private String unity()
    {
        // Only the first message is returned; any later ones are not checked.
        return ShadowLog.getLogsForTag("Unity").isEmpty() ? null : ShadowLog.getLogsForTag("Unity").get(0).msg;
    }

    @Test
    public void pickedImageIsCroppedUploadedAndReported() throws Exception
    {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ShadowActivity.IntentForResult crop = pickThenCrop(new Intent().setData(picked));
        assertEquals(679, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(120, crop.intent.getIntExtra("outputX", 0));
        assertEquals(80, crop.intent.getIntExtra("outputY", 0));
        Uri output = crop.intent.getParcelableExtra("output");
        assertEquals(new File(dir, "avatar.jpg").getPath(), output.getPath());

        byte[] image = "cropped jpeg".getBytes();
        // The test acts as the crop app: it writes bytes to the output file and returns RESULT_OK
        // with no data, so what gets uploaded comes from the file.
        Files.write(new File(output.getPath()).toPath(), image);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // %064x pads the SHA-256 to 64 hex digits, which is the folder name the upload uses, so
        // the expected URL is rebuilt from the same bytes.
        String digest = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(image)));
        String url = Uri.fromFile(new File(activity.getCacheDir(), "uploads/" + digest + "/avatar.jpg")).toString();
        // Code 0, the URL and "ok" reach Lua as a table literal, after the event name and a bar.
        assertEquals("AndroidCallback.SendLuaEvent(UploadImgReturnEvent|{0,\"" + url + "\",\"ok\"})", unity());
        // The uploaded file is renamed in its own save directory.
        assertTrue(new File(dir, "avatar.jpg" + url.substring(31, 55).replace("/", "") + ".jpg").isFile());
    }

    @Test
    public void noPickNoCropAndNoFileMeanNoUpload()
    {
        // Without data from the album, no crop request starts.
        assertNull(pickThenCrop(null));

        ShadowActivity.IntentForResult crop = pickThenCrop(new Intent().setData(Uri.parse("content://media/1")));
        // This reports OK although the output file was never written; no event may follow.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        crop = pickThenCrop(new Intent().setData(Uri.parse("content://media/1")));
        new File(dir, "avatar.jpg").mkdir();
        // This is cancelled although something now stands at the output path; there is still no
        // event.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(unity());
    }

    @Test
    public void refusedUploadShowsAToastAndReportsTheCode()
    {
        ShadowActivity.IntentForResult crop = pickThenCrop(new Intent().setData(Uri.parse("content://media/1")));
        // A folder stands where the crop's file should be: it exists, but the SDK can't read it.
        new File(dir, "avatar.jpg").mkdir();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("上传失败  : cannot read " + dir + "/avatar.jpg"));
        // The text after the toast prefix must be exactly what Lua receives, along with code 1 and
        // an empty URL.
        String msg = toast.substring("上传失败  : ".length());
        assertEquals("AndroidCallback.SendLuaEvent(UploadImgReturnEvent|{1,\"\",\"" + msg + "\"})", unity());
    }

    @Test
    public void saveImgDirIsUnderTheExternalCache()
    {
        assertEquals(activity.getExternalCacheDir() + "/UnityImage/", activity.call("TouxiangManager", "getSaveImgDir", "[]"));
    }
}
