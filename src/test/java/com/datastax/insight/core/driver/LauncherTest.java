/*
 * Runs flows stored in the database through Launcher, which starts SparkAgent with spark-submit,
 * and checks the result three ways: the boolean from launch, the status in d_flow_log and the
 * files under LOG_HOME. Each test stores a flow with store, which writes a d_dag_flow row and a
 * d_flow_log row for batch 1. It then builds a SparkConfig with agent and launches under the log
 * id "flow-<flowId>-1". The .stdout file is written by SparkAgent and the .log file by the launch
 * itself. Every Configuration points its Hadoop home and conf dir at the class-wide temporary
 * folder.
 */
package com.datastax.insight.core.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datastax.insight.TestDb;
import com.datastax.insight.TestFlow;
import com.datastax.insight.agent.SparkAgent;
import com.datastax.insight.core.conf.Configuration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Launches SparkAgent through spark-submit (SPARK_HOME stubs/spark-home) for flows stored in the database. */
public class LauncherTest {

    /**
     * Class names that TestFlow.node takes before each argument value, as in S, name, L, "7".
     */
    private static final String S = "java.lang.String";
    private static final String L = "java.lang.Long";
    /** Where SparkAgent with runMode 1 writes flow-<flowId>-<batchId>.stdout. */
    private static final String LOG_HOME = "/tmp/LOG_HOME";

    /**
     * A class rule, so the static configuration() can use the folder; it is created before the
     * first test and deleted after the last.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void logHome() {
        // The result of mkdirs is ignored, so a directory left by an earlier run is fine.
        new File(LOG_HOME).mkdirs();
    }

    private static Configuration configuration() {
        Configuration c = new Configuration();
        // spark.home must be set as a system property; without it the Spark home is null.
        c.setSparkHome(System.getProperty("spark.home"));
        c.setHadoopHome(tmp.getRoot().getPath());
        c.setHadoopConfDir(tmp.getRoot().getPath());
        c.setHadoopUserName(System.getProperty("user.name"));
        c.setLogDir(LOG_HOME);
        return c;
    }

    /** Stores the flow with a d_flow_log row for batch 1; returns its id. */
    private static long store(TestFlow flow) {
        // REPLACE INTO overwrites rows left by an earlier run with the same flowId instead of
        // failing on a duplicate key.
        TestDb.update("REPLACE INTO d_dag_flow (id, project_id, dag_json) VALUES (?, 1, ?)", flow.flowId, flow.json());
        // The batch-1 log row must exist before launch, because status reads it back afterwards.
        TestDb.update("REPLACE INTO d_flow_log (flow_id, batch_id) VALUES (?, 1)", flow.flowId);
        return flow.flowId;
    }

    /** A record of the REST service named name, as the stored flow's only node. */
    private static long restFlow(String name) {
        return store(new TestFlow().node(1, "RestfulWebService.rest", S, name, L, "7").chain(0, 1));
    }

    private static SparkConfig agent(long flowId) {
        SparkConfig config = new SparkConfig();
        // "spark-internal" is spark-submit's resource for a main class that is already on the
        // classpath, so no application jar is given.
        config.setMaster("local[2]");
        config.setAppResource("spark-internal");
        config.setMainClass(SparkAgent.class.getName());
        // Fifteen arguments: database connection first, the flow id seventh; the same list is
        // reused with a different main class in the failure test.
        config.setAppArgs(Arrays.asList(TestDb.ADDRESS, TestDb.SCHEMA, TestDb.USER, TestDb.PASSWORD, "1", "1",
                String.valueOf(flowId), "1", "run", "0", "", "", "1", "", ""));
        return config;
    }

    private static String logId(long flowId) {
        // For flow 42 this gives "flow-42-1", the base name of both "flow-42-1.stdout" and
        // "flow-42-1.log".
        return "flow-" + flowId + "-1";
    }

    private static String read(String fileName) throws Exception {
        return new String(Files.readAllBytes(Paths.get(LOG_HOME, fileName)), StandardCharsets.UTF_8);
    }

    private static Object status(long flowId) {
        return TestDb.query("SELECT status FROM d_flow_log WHERE flow_id = ? AND batch_id = 1", flowId);
    }

    @Test
    public void testLaunchAndNewThreadRunStoredFlows() throws Exception {
        // The nanoTime suffix keeps the two flows' service names distinct.
        long threaded = restFlow("threaded-" + System.nanoTime());
        long launched = restFlow("launched-" + System.nanoTime());

        // newThread starts the run and returns without waiting, so the threaded flow runs
        // alongside the launch that follows.
        Launcher.newThread(configuration(), agent(threaded), logId(threaded));
        assertTrue(Launcher.launch(configuration(), agent(launched), logId(launched)));

        assertEquals(0, status(launched));
        assertTrue(read(logId(launched) + ".stdout").contains("===DataExa-Insight Component Ended===1:1:component==="));
        assertTrue(read(logId(launched) + ".log").contains("Running Spark version"));
        File stdout = new File(LOG_HOME, logId(threaded) + ".stdout");
        // Waits up to 120 one-second sleeps for the threaded run to print its end marker; if it
        // never does, the status check below fails instead of the test hanging.
        for (int i = 0; i < 120 && !(stdout.exists() && read(stdout.getName()).contains("Action Invoker Ended")); i++) {
            Thread.sleep(1000);
        }
        assertEquals(0, status(threaded));
    }

    @Test
    public void testSuccessIsJudgedByTheAgentsStdout() throws Exception {
        // the loader's file is missing, and SparkAgent prints the exception
        long failing = store(new TestFlow().node(1, "DataSetLoader.file", S, "csv", S, tmp.getRoot() + "/missing.csv")
                .chain(0, 1));
        // spark-submit itself runs here, yet launch returns false and the status becomes -1
        // because the agent's stdout holds the exception.
        assertFalse(Launcher.launch(configuration(), agent(failing), logId(failing)));
        assertEquals(-1, status(failing));
        assertTrue(read(logId(failing) + ".stdout").contains("AnalysisException: Path does not exist"));

        // no stdout file: spark-submit runs (fewer than eight app arguments), the main class is missing
        SparkConfig missing = agent(failing);
        missing.setMainClass("com.datastax.insight.agent.NoSuchAgent");
        missing.setAppArgs(Arrays.asList("a", "b"));
        assertFalse(Launcher.launch(configuration(), missing, "missing-" + failing));
        // Even when the agent never starts, the launch leaves a .log file holding spark-submit's
        // own output.
        assertFalse(read("missing-" + failing + ".log").isEmpty());
    }
}
