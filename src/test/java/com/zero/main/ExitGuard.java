package com.zero.main;

import java.security.Permission;

// Keeps System.exit from ending the test JVM and records the status that was asked for.
public class ExitGuard extends SecurityManager
{
    public static Integer status;

    public static void install()
    {
        status = null;
        System.setSecurityManager(new ExitGuard());
    }

    public static void uninstall()
    {
        System.setSecurityManager(null);
    }

    /**
     * Empty, so every other permission is allowed and only exit is affected.
     */
    @Override
    public void checkPermission(Permission permission)
    {
    }

    @Override
    public void checkExit(int exitStatus)
    {
        status = exitStatus;
        // Throwing is what stops the exit. The caller of System.exit sees a SecurityException.
        throw new SecurityException("exit " + exitStatus);
    }
}
