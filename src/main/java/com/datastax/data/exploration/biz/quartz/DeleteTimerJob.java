/*
 * A Quartz job that walks a fixed temporary data directory recursively and deletes each file whose
 * last modification is more than 24 whole hours before the job started. Directories are never
 * removed, even once they are empty, and the result of each delete is ignored.
 */
package com.datastax.data.exploration.biz.quartz;

import java.io.File;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class DeleteTimerJob implements Job {

    public void execute(JobExecutionContext context) {

        File parentDir = new File("/tmp/exploration/data");
        if(parentDir.isDirectory()){
            long timeNow = new Date().getTime();
            deleteFolder(parentDir, timeNow);
        }
    }

    public static void deleteFolder(File folder, long timeNow) {
        File[] files = folder.listFiles();
        if(files!=null) {
            for(File f: files) {
                if(f.isDirectory()) {
                    deleteFolder(f, timeNow);
                } else {
                    Long timeFile = f.lastModified();
                    long difference = timeNow - timeFile;
                    // Integer division truncates the age to whole hours, so 24h59m becomes 24 and
                    // the file is kept; only an age of 25 hours or more passes the check.
                    int hour = (int) (difference / (60 * 60 * 1000));
                    if(hour>24){
                        f.delete();
                    }
                }
            }
        }
    }
}
