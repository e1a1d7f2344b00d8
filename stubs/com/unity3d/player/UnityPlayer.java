// Stand-in for the Unity engine's UnityPlayer, which is not here: it holds the current activity
// and writes each message meant for the game to android.util.Log under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        // Only logs it, unlike Unity, which calls the method on that GameObject.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
