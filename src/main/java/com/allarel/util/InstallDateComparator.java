/*
 * Orders ResolveInfo objects by install time, oldest first, using AppUtils.getInstallTime. Each
 * time is cached per component key in a HashMap owned by the instance, so reusing one comparator
 * across a sort reads each file time once. An empty key or a missing time makes the pair compare
 * as equal. The raw compare casts both arguments to ResolveInfo.
 */
package com.allarel.util;

import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.share.shareapp.log.EventReporter;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class InstallDateComparator implements Comparator{
    private HashMap<String,Date> dateCache;

    @Override
    public int compare(Object o1, Object o2) {
        return compareInstallDates((ResolveInfo)o1,(ResolveInfo)o2);
    }

    public InstallDateComparator() {
        try {
            dateCache = new HashMap<String,Date>();
        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }
    }


    /**
     * Compare Install Dates
     */
    public final int compareInstallDates(ResolveInfo o1, ResolveInfo o2)
    {
        try {

            String o1Key = AppUtils.getComponentKey(o1);
            String o2Key = AppUtils.getComponentKey(o2);
            if (TextUtils.isEmpty(o1Key)|| TextUtils.isEmpty(o2Key))
            {
                return 0;
            }

            Date time1 = getInstallDate(o1Key,o1);
            Date time2 = getInstallDate(o2Key,o2);


            if (time1 != null && time2 != null) {


                return time1.compareTo(time2);
            }
        }catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }

       return 0;


    }

    public Date getInstallDate(String key,ResolveInfo r){
        Date installTime=null;
        // Only non-null times are cached, so a lookup that failed is tried again the next time
        // that key is compared.
        if(dateCache.containsKey(key)){
            installTime=dateCache.get(key);
        }else{
            installTime=AppUtils.getInstallTime(r);
            if(installTime!=null){
                dateCache.put(key, installTime);
            }
        }
        return installTime;
    }

}
