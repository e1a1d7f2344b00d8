/*
 * Replaces ActivityManager.getProcessMemoryInfo: whatever pids are asked for, it returns a
 * one-element array holding the static figures object, which a test fills in beforehand.
 */
package com.zero.main;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

// Robolectric has no process memory figures: this shadow gives the device's.
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager
{
    public static Debug.MemoryInfo figures = new Debug.MemoryInfo();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
    {
        return new Debug.MemoryInfo[] { figures };
    }
}
