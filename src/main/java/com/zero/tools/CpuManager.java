/*
 * Reads CPU details as text from the kernel's /sys and /proc files. The three frequency getters
 * return the first line of a cpu0 cpufreq file, so they describe the first core only, while
 * getCpuName scans /proc/cpuinfo. An unreadable file or a blank value gives NOT_AVAILABLE rather
 * than an exception.
 */
package com.zero.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// CPU 频率 (kHz) 和名称, 读不到时为 "N/A"
public class CpuManager
{
    private static final String CPU_FREQ_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";
    private static final String NOT_AVAILABLE = "N/A";

    public static String getMaxCpuFreq()
    {
        return readFirstLine(CPU_FREQ_DIR + "cpuinfo_max_freq");
    }

    public static String getMinCpuFreq()
    {
        return readFirstLine(CPU_FREQ_DIR + "cpuinfo_min_freq");
    }

    public static String getCurCpuFreq()
    {
        return readFirstLine(CPU_FREQ_DIR + "scaling_cur_freq");
    }

    // The Hardware line wins over model name wherever each stands in /proc/cpuinfo.
    public static String getCpuName()
    {
        String modelName = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo")))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // A limit of 2 splits only at the first colon, so any colons in the value are
                // kept; a line with no colon gives one part and is skipped.
                String[] pair = line.split(":", 2);
                if (pair.length == 2 && pair[0].trim().equals("Hardware"))
                {
                    return pair[1].trim();
                }
                if (pair.length == 2 && pair[0].trim().equals("model name") && modelName == null)
                {
                    // The null check keeps the first model name, which is cpu0's on a multi-core
                    // listing, while the scan goes on looking for Hardware.
                    modelName = pair[1].trim();
                }
            }
        }
        catch (IOException e)
        {
        }
        return modelName == null ? NOT_AVAILABLE : modelName;
    }

    private static String readFirstLine(String path)
    {
        try (BufferedReader reader = new BufferedReader(new FileReader(path)))
        {
            String line = reader.readLine();
            return line == null || line.trim().isEmpty() ? NOT_AVAILABLE : line.trim();
        }
        catch (IOException e)
        {
            return NOT_AVAILABLE;
        }
    }
}
