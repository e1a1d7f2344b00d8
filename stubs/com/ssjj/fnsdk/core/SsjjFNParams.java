// Stand-in for the platform SDK's parameters, which are not here: named string values.
package com.ssjj.fnsdk.core;

import java.util.HashMap;

public class SsjjFNParams
{
    private final HashMap<String, String> mValues = new HashMap<String, String>();

    public void add(String key, String value)
    {
        mValues.put(key, value);
    }

    public String get(String key)
    {
        return mValues.get(key);
    }
}
