// Stand-in for the platform SDK's callback, which is not here.
package com.ssjj.fnsdk.core;

public interface SsjjFNListener
{
    void onCallback(int code, String msg, SsjjFNParams result);
}
