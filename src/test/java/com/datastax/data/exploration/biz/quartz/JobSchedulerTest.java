/*
 * Checks that the application context starts a Quartz scheduler holding the cleanup job and its
 * daily 03:00 cron trigger. It then fires the job by hand and waits for it to remove an outdated
 * file under the local data directory while leaving a slightly newer one in place.
 */
package com.datastax.data.exploration.biz.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datastax.data.exploration.ExplorationContext;
import com.datastax.data.exploration.config.ConstantConfig;

import java.io.File;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;

public class JobSchedulerTest {

    /**
     * Milliseconds in one hour, used to set file ages relative to the current clock.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** The context schedules the cleanup at 03:00; run now, it deletes files 25 hours old and keeps newer ones. */
    @Test
    public void testCleanupScheduledAndRun() throws Exception {
        Scheduler scheduler = ExplorationContext.bean(Scheduler.class);
        assertTrue(scheduler.isStarted());
        JobKey job = JobKey.jobKey("jobDetele", "groupExploration");
        assertTrue(scheduler.checkExists(job));
        CronTrigger trigger = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("triggerDelete", "groupExploration"));
        assertEquals("0 0 3 * * ?", trigger.getCronExpression());

        File dir = new File(ConstantConfig.LOCAL_DATA_URL + "/8/clean");
        dir.mkdirs();
        File old = new File(dir, "old.type");
        File recent = new File(dir, "recent.type");
        old.createNewFile();
        recent.createNewFile();
        // The two files sit one minute either side of 25 hours old, so the job's age cutoff must
        // fall between them for both final assertions to hold.
        old.setLastModified(System.currentTimeMillis() - 25 * HOUR - 60000);
        recent.setLastModified(System.currentTimeMillis() - 25 * HOUR + 60000);

        scheduler.triggerJob(job);
        // triggerJob only schedules the run on a worker thread, so the test polls every 100 ms,
        // for about 10 seconds at most, until the old file is gone.
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
