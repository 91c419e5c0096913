/*
 * Scheduled job that uploads the beacon-action and application bulk logs through the running
 * BeaconReceiver singleton, skipping any run that starts within a minute of its SCHEDULE_TIME.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.BaseBundle;

public class TGRLogJobService extends JobService {
    private static final int TAG_LOG_UPLOAD_JOB = 10701;

    public TGRLogJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        BaseBundle bundle = jobParameters.getExtras();
        long scheduleTime = bundle.getLong("SCHEDULE_TIME");
        long gapTime = System.currentTimeMillis() - scheduleTime;
        // Example: a SCHEDULE_TIME 30000 ms before now gives gapTime 30000, below 60000, so
        // nothing is sent; a missing extra reads as 0, so the gap is huge and the upload runs.
        if (gapTime < 1 * 60 * 1000) { // under 1 minute
            //ignore.
            return false;
        }

        BeaconReceiver instance = BeaconReceiver.getInstance();
        if (instance != null) {
            instance.sendBeaconActionBulkLog();
            instance.sendApplicationBulkLog();
        }
        // Returning false tells the system the job's work is done; onStopJob returning false asks
        // for no reschedule.
        return false;
    }

    public static int getJobTagForApplicationLog() {
        return TAG_LOG_UPLOAD_JOB;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
