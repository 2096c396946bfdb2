/*
 * Looks up a resource id for the component's "package/class" key in AppDataManager.iconIdMap and
 * decodes it into a bitmap with DesktopConfig.decodeResource. It returns null in display mode 5,
 * when no id is mapped, or when loading fails.
 */
package com.allarel.util;

import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.allarel.model.AppDataManager;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;

public class IconLoader
{
    public static Bitmap loadIcon(int displayMode, ResolveInfo resInfo)
    {
        Bitmap bmp = null;

        if(displayMode != 0 && displayMode == 5)
        {
            return null;
        }

        try
        {
            String fullName = AppUtils.getPackageName(resInfo) + "/" + AppUtils.getClassName(resInfo);

            Integer resId = AppDataManager.iconIdMap.get(fullName);

            if(resId != null)
            {
                Resources res = MyApplication.getInstance().getResources();
                bmp = DesktopConfig.decodeResource(res, resId.intValue());
            }
        }
        catch (Exception e)
        {
            EventReporter.reportError(e);
        }

        return bmp;
    }
}
