/*
 * Checks under Robolectric that creating MainActivity makes it UnityPlayer.currentActivity and
 * that call returns a manager method's answer. It then checks that an unknown method, an unknown
 * manager, malformed JSON and an exception thrown inside the manager each give an empty string.
 */
package com.zero.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void callRunsTheNamedManagersMethodAndAnswersEmptyOnAnyFailure()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("1.0.0", activity.call("UtilsManager", "getVersionName", "[]"));
        assertEquals("", activity.call("UtilsManager", "noSuchMethod", "[]"));
        assertEquals("", activity.call("NoSuchManager", "getVersionName", "[]"));
        assertEquals("", activity.call("UtilsManager", "getVersionName", "not json"));
        // openURL without its argument throws inside the manager.
        assertEquals("", activity.call("UtilsManager", "openURL", "[]"));
    }
}
