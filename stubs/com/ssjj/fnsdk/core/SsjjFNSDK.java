// Stand-in for the platform SDK, whose upload server is not here. "uploadImage" stores the file
// at "imagePath" under the app's cache dir, in a folder named by the SHA-256 of its content, and
// answers code 0 with "url" the stored copy's file URL; a file it can't read answers code 1.
package com.ssjj.fnsdk.core;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

public class SsjjFNSDK
{
    private static final SsjjFNSDK INSTANCE = new SsjjFNSDK();

    public static SsjjFNSDK getInstance()
    {
        return INSTANCE;
    }

    public void invoke(Activity activity, String name, SsjjFNParams params, SsjjFNListener listener)
    {
        if (!"uploadImage".equals(name))
        {
            listener.onCallback(2, "unsupported: " + name, new SsjjFNParams());
            return;
        }
        File source = new File(params.get("imagePath"));
        SsjjFNParams result = new SsjjFNParams();
        try
        {
            byte[] content = Files.readAllBytes(source.toPath());
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content);
            File folder = new File(activity.getCacheDir(), "uploads/" + String.format("%064x", new BigInteger(1, digest)));
            File stored = new File(folder, source.getName());
            folder.mkdirs();
            Files.write(stored.toPath(), content);
            result.add("url", Uri.fromFile(stored).toString());
        }
        catch (Exception e)
        {
            listener.onCallback(1, "cannot read " + source + ": " + e, result);
            return;
        }
        listener.onCallback(0, "ok", result);
    }
}
