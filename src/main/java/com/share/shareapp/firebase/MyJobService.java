/*
 * Job service that logs a line when a scheduled job starts and reports no further work.
 */
package com.share.shareapp.firebase;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("MyJobService", "Performing long running task in scheduled job");
        // Returning false tells the system the job finished on this thread, so no jobFinished call
        // is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job stopped early.
        return false;
    }
}
