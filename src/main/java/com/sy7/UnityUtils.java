package com.sy7;

import com.unity3d.player.UnityPlayer;

// 通过 Unity 消息回调游戏
public class UnityUtils
{
    // The game object that receives every message from the Android side.
    public static final String GAME_OBJECT = "AndroidCallback";

    public static void call(String method, String message)
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }

    // The event's name and its Lua table travel as one message, "name|table".
    public static void SendLuaEvent(String eventName, String luaTable)
    {
        // The name must not contain "|", or the first "|" no longer marks where the name ends.
        call("SendLuaEvent", eventName + "|" + luaTable);
    }
}
