package com.jaldelin.hunter;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckPackage
{
    /**
     * True when the package manager knows the package, for example com.google.android.gsf,
     * which GCM needs.
     */
    public boolean isInstall(String packageName, Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
