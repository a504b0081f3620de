/*
 * Receives the jobs scheduled by DaemonScheduler and turns each run into a start of
 * SuperBoostService, tagging the intent with why the process woke.
 */
package multiple_account.dual.account.service.alive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import multiple_account.dual.account.service.SuperBoostService;

/**
 * <p/>
 * JobService：被 JobScheduler 唤醒时启动 SuperBoostService。
 **/

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ReliveService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent service = new Intent(this, SuperBoostService.class);
        Bundle bundle = new Bundle();
        StringBuilder msg = new StringBuilder();
        msg.append("waked_by_jobSchedule_for_");
        // The job ID picks the suffix: ID 2 gives "waked_by_jobSchedule_for_charging", and an
        // unknown ID leaves only the prefix.
        switch (jobParameters.getJobId()) {
            case 1:
                msg.append("periodic");
                break;
            case 3:
                msg.append("idle");
                break;
            case 2:
                msg.append("charging");
                break;
            case 4:
                msg.append("network");
                break;
            default:
                break;
        }
        bundle.putString("wake_msg", msg.toString());
        bundle.putBoolean("wake_statis", true);
        service.putExtras(bundle);
        startService(service);

        // The only work is the startService call, so the job is marked finished and false is
        // returned, meaning nothing keeps running in the background.
        jobFinished(jobParameters, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the scheduler not to retry a stopped job.
        return false;
    }
}
