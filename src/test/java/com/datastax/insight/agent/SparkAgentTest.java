/*
 * Runs SparkAgent end to end. Two tests start it through spark-submit with the positional
 * arguments agentArgs builds. The other three drive a flow in-process through TestFlow's run
 * modes. All use the three-row people.csv, registered once under DATA_SET. Results are checked
 * through the CSV files a writer leaves, d_flow_log status and printed markers.
 */
package com.datastax.insight.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datastax.insight.TestDb;
import com.datastax.insight.TestFlow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SparkAgentTest {

    /**
     * Fully qualified type names, as the flow JSON declares parameter types.
     */
    private static final String L = "java.lang.Long";
    private static final String S = "java.lang.String";
    private static final long DATA_SET = 501;

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static File input;

    @BeforeClass
    public static void registerDataSet() throws Exception {
        input = tmp.newFile("people.csv");
        Files.write(input.toPath(), "name,age\nann,31\nbob,42\ncid,27\n".getBytes(StandardCharsets.UTF_8));
        TestDb.update("REPLACE INTO d_data_set (id, name, node_type, file_name, path) VALUES (?, 'people', 'file', 'people.csv', ?)",
                DATA_SET, input.getAbsolutePath());
    }

    /** Runs SparkAgent through spark-submit, as the README starts it; returns what it printed. */
    private static String sparkSubmit(String... agentArgs) throws Exception {
        // Everything after "spark-internal" is passed to SparkAgent's main as its arguments.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("spark.home") + "/bin/spark-submit",
                "--master", "local[2]", "--class", SparkAgent.class.getName(), "spark-internal"));
        command.addAll(Arrays.asList(agentArgs));
        File log = tmp.newFile();
        // Standard output and error go together into one temp file. A nonzero exit fails the
        // assert below, and the log is read only after the process ends.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        assertEquals(0, process.waitFor());
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    private static String[] agentArgs(long flowId, String runMode) {
        // The first eight values follow the order in which TestDb.useForFlow fills its cache: the
        // connection settings, "1", "1", the flow id and "1". runMode sits at index 12.
        return new String[] { TestDb.ADDRESS, TestDb.SCHEMA, TestDb.USER, TestDb.PASSWORD, "1", "1",
                String.valueOf(flowId), "1", "run", "0", "", "", runMode, "", "" };
    }

    /** The rows of the CSV files a writer left in dir, without their header lines. */
    private static List<String> csvRows(File dir) throws Exception {
        List<String> lines = new ArrayList<>();
        // A writer may leave several part files, so rows from all of them are gathered. listFiles
        // returns null when dir is missing, so tests call this only where output is expected.
        for (File part : dir.listFiles((d, n) -> n.endsWith(".csv"))) {
            lines.addAll(Files.readAllLines(part.toPath()));
        }
        // Drops every header line, whichever part it came from, then sorts so part order does not
        // matter.
        lines.removeIf("name,age"::equals);
        lines.sort(null);
        return lines;
    }

    @Test
    public void testSparkSubmitRunsStoredFlow() throws Exception {
        long flowId = new TestFlow().flowId;
        File out = new File(tmp.getRoot(), "copy-" + flowId);
        // This stored DAG names edge ends "start" and "end" and has explicit start and end
        // vertices, unlike the source/target JSON TestFlow builds.
        String dag = "{\"id\":" + flowId + ",\"name\":\"copy\",\"vertices\":["
                + "{\"id\":1,\"name\":\"start\",\"type\":\"start\"},"
                + "{\"id\":2,\"name\":\"DatumLoader.load\",\"type\":\"data\",\"parameters\":[{\"name\":\"id\",\"type\":\"" + L + "\",\"value\":\"" + DATA_SET + "\"}]},"
                + "{\"id\":3,\"name\":\"DataSetWriter.save\",\"type\":\"data\",\"parameters\":["
                + "{\"name\":\"dataset\",\"type\":\"org.apache.spark.sql.Dataset\",\"value\":\"${output}\"},"
                + "{\"name\":\"format\",\"type\":\"" + S + "\",\"value\":\"csv\"},"
                + "{\"name\":\"saveMode\",\"type\":\"" + S + "\",\"value\":\"overwrite\"},"
                + "{\"name\":\"path\",\"type\":\"" + S + "\",\"value\":\"" + out.getAbsolutePath() + "\"}]},"
                + "{\"id\":4,\"name\":\"end\",\"type\":\"end\"}],"
                + "\"edges\":[{\"start\":1,\"end\":2},{\"start\":2,\"end\":3},{\"start\":3,\"end\":4}]}";
        TestDb.update("REPLACE INTO d_dag_flow (id, project_id, dag_json) VALUES (?, 1, ?)", flowId, dag);
        TestDb.update("REPLACE INTO d_flow_log (flow_id, batch_id) VALUES (?, 1)", flowId);
        // Where the agent is expected to copy the run's standard output, named by flow id and
        // batch 1.
        File stdout = new File("/tmp/LOG_HOME/flow-" + flowId + "-1.stdout");

        sparkSubmit(agentArgs(flowId, "1"));

        assertEquals(Arrays.asList("ann,31", "bob,42", "cid,27"), csvRows(out));
        // 0 marks a successful run; the failure test in ActionHandlerTest expects -1.
        assertEquals(0, TestDb.query("SELECT status FROM d_flow_log WHERE flow_id = ? AND batch_id = 1", flowId));
        String printed = new String(Files.readAllBytes(stdout.toPath()), StandardCharsets.UTF_8);
        // The marker names node 3, the writer, with 1 in the field where a failing node reports 0,
        // and type data.
        assertTrue(printed, printed.contains("===DataExa-Insight Component Ended===3:1:data==="));
    }

    @Test
    public void testUnknownFlowIsReportedAndEnds() throws Exception {
        // This fresh flow id was never stored in d_dag_flow, so the agent should print its
        // not-found message and start no action invoker.
        String printed = sparkSubmit(agentArgs(new TestFlow().flowId, "0"));
        assertTrue(printed, printed.contains("没找到对应的流程！"));
        assertFalse(printed, printed.contains("Action Invoker Started"));
    }

    /**
     * Node 1 loads the registered data set, and node 2 writes its ${output} as CSV to out in
     * overwrite mode. The chain links start 0 to 1 to 2.
     */
    private TestFlow loadAndSave(File out) {
        return new TestFlow()
                .node(1, "DatumLoader.load", L, String.valueOf(DATA_SET))
                .node(2, "DataSetWriter.save", "org.apache.spark.sql.Dataset", "${output}", S, "csv", S, "overwrite", S, out.getAbsolutePath())
                .chain(0, 1, 2);
    }

    @Test
    public void testRunSampleSamplesTheLoadedData() throws Exception {
        File out = new File(tmp.getRoot(), "sample");
        // run_sample with hits "2" is expected to cut the three rows to two before the writer
        // runs.
        loadAndSave(out).run("run_sample", "2", "", "");
        assertEquals(2, csvRows(out).size());
    }

    @Test
    public void testRunToAndExplorationStopAtTheNode() throws Exception {
        File out = new File(tmp.getRoot(), "not-written");
        File explored = new File(tmp.getRoot(), "explored");
        // run_to with node "1" stops after the loader, so the writer never runs and out is never
        // created. The exploration run below also stops at node 1, but writes two sampled rows to
        // the exploration path instead.
        loadAndSave(out).run("run_to", "", "1", "");
        assertFalse(out.exists());

        loadAndSave(out).run("run_exploration", "2", "1", explored.getAbsolutePath());
        assertFalse(out.exists());
        assertEquals(2, csvRows(explored).size());
    }

    @Test
    public void testRestServiceNodeRecordsTheService() {
        TestFlow flow = new TestFlow();
        String name = "svc-" + flow.flowId;
        // The service name is unique per flow so the lookup finds this run's row, and the Long 7
        // is expected in its cid column.
        flow.node(1, "RestfulWebService.rest", S, name, L, "7").chain(0, 1).run();
        assertEquals(7L, TestDb.query("SELECT cid FROM restservice WHERE name = ?", name));
    }
}
