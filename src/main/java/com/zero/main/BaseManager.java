/*
 * Every hook is empty, so a subclass overrides only those it needs; start gets onCreate's saved
 * state, which is null on a first launch.
 */
package com.zero.main;

import android.content.Intent;
import android.os.Bundle;

// 管理器基类: MainActivity 把生命周期转给每个管理器, 游戏按名字调用它们的方法
public class BaseManager
{
    public void start(Bundle bundle)
    {
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
