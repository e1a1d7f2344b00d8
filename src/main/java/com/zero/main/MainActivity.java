/*
 * Hosts the Unity player and passes game calls on to Java managers. onCreate registers each
 * manager under a string key and starts it. Each later lifecycle callback and activity result then
 * goes to all managers in registration order, which the LinkedHashMap keeps. call finds, by
 * reflection, the named manager's public method that takes a single JSONArray, and returns its
 * result as a string.
 */
package com.zero.main;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.zero.manager.touxiang.TouxiangManager;
import com.zero.manager.utils.UtilsManager;
import com.zero.tools.ZLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

public class MainActivity extends UnityPlayerActivity
{
    // 管理器按类名登记, 游戏用这个名字调用
    private final Map<String, BaseManager> mManagers = new LinkedHashMap<String, BaseManager>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mManagers.put("UtilsManager", new UtilsManager());
        mManagers.put("TouxiangManager", new TouxiangManager());
        // Managers start only after super.onCreate, which makes this activity
        // UnityPlayer.currentActivity.
        for (BaseManager manager : mManagers.values())
        {
            manager.start(savedInstanceState);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (BaseManager manager : mManagers.values())
        {
            manager.onStart();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (BaseManager manager : mManagers.values())
        {
            manager.onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseManager manager : mManagers.values())
        {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 游戏调用的入口: 管理器名, 方法名, 参数 JSON 数组; 出错时返回 ""
    public String call(String manager, String method, String jsonArgs)
    {
        try
        {
            BaseManager target = mManagers.get(manager);
            // An unknown manager makes target null, and an unknown method or malformed JSON
            // throws; each of these ends in the catch below.
            Object result = target.getClass().getMethod(method, JSONArray.class).invoke(target, new JSONArray(jsonArgs));
            return result == null ? "" : result.toString();
        }
        catch (Exception e)
        {
            // invoke wraps an exception thrown by the manager's method, so its cause is what gets
            // logged.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            ZLogger.Warning("call {0}.{1}({2}) failed: {3}", manager, method, jsonArgs, cause);
            return "";
        }
    }
}
