/*
 * Checks that MCDLauncher's default cluster URL uses this machine's host name on port 7077, and
 * that launch followed by stop drives the Mesos dispatcher scripts under spark.home. The test
 * expects exactly two new lines in a per-user record file under /tmp, "start -m <master> -h
 * <host>" and "stop". It also expects the matching start and stop messages on System.out, which is
 * captured for the duration of the two calls.
 */
package com.datastax.insight.core.mesos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.datastax.util.lang.SystemUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MCDLauncherTest {

    @Test
    public void testStartAndStopTheDispatcher() throws Exception {
        String hostName;
        // The expected name comes from the hostname command, independent of SystemUtil.
        Process hostname = new ProcessBuilder("hostname").start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(hostname.getInputStream()))) {
            hostName = r.readLine().trim();
        }
        assertEquals("mesos://" + hostName + ":7077", MCDLauncher.DEFAULT_CLUSTER_URL);

        File record = new File("/tmp/spark-" + System.getProperty("user.name") + "-mesos-dispatcher.log");
        // Lines already in the record file from earlier runs are counted, so only the lines this
        // run appends are compared.
        int before = record.exists() ? Files.readAllLines(record.toPath()).size() : 0;
        String sparkDir = System.getProperty("spark.home");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The expected "-h" value comes from the hostname command, so SystemUtil.getHostName()
            // must return that same name.
            MCDLauncher.launch(sparkDir, "mesos://zk1:5050", SystemUtil.getHostName());
            MCDLauncher.stop(sparkDir);
        } finally {
            // Restored in finally so a failing launch does not leave later tests printing into the
            // buffer.
            System.setOut(out);
        }

        List<String> lines = Files.readAllLines(record.toPath());
        assertEquals(Arrays.asList("start -m mesos://zk1:5050 -h " + hostName, "stop"), lines.subList(before, lines.size()));
        assertTrue(printed.toString(), printed.toString().contains("starting MesosClusterDispatcher with: -m mesos://zk1:5050 -h " + hostName));
        assertTrue(printed.toString(), printed.toString().contains("stopping MesosClusterDispatcher"));
    }
}
