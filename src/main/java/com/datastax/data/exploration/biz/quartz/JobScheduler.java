/*
 * Registers a nightly Quartz job when the application starts. Spring injects the factory bean,
 * then the post-construct hook takes its scheduler and passes it to startDeleteTimerJob, which
 * pairs DeleteTimerJob with a cron trigger in the same group.
 */
package com.datastax.data.exploration.biz.quartz;

import javax.annotation.PostConstruct;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Component;

@Component
public class JobScheduler {

    @Autowired
    SchedulerFactoryBean schedulerFactoryBean;

    /**
     * Runs after injection, so schedulerFactoryBean is already set when getScheduler is called.
     */
    @PostConstruct
    public void schedulerJobs() throws SchedulerException {
        Scheduler scheduler = schedulerFactoryBean.getScheduler();
        startDeleteTimerJob(scheduler);
    }

    public void startDeleteTimerJob(Scheduler scheduler) throws SchedulerException {
        // Quartz cron with seconds first: fires daily at 03:00:00 in the scheduler's time zone.
        CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule("0 0 3 * * ?");
        // startNow only sets the start time; the first run still waits for the next 03:00 match.
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity("triggerDelete", "groupExploration")
                .startNow()
                .withSchedule(cronScheduleBuilder)
                .build();
        JobDetail jobDetail = JobBuilder.newJob(DeleteTimerJob.class)
                .withIdentity("jobDetele", "groupExploration")
                .build();
        // A second call with the same job identity fails in Quartz, because that key already
        // exists.
        scheduler.scheduleJob(jobDetail, trigger);
    }
}
