package com.datastax.insight;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.insight.agent.ConfigManager;
import com.datastax.insight.core.dag.DAG;
import com.datastax.insight.core.service.BigdataService;
import com.datastax.util.web.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.spark.sql.SparkSession;

/**
 * Builds a flow (the DAG JSON that d_dag_flow holds) and runs it the way SparkAgent does after
 * reading its arguments: ConfigManager.init, then BigdataService.invokeDag, in this JVM's Spark
 * session. Node 0 is the start vertex.
 */
public class TestFlow {

    private static final AtomicLong FLOW_IDS = new AtomicLong(System.currentTimeMillis() % 1000000 * 100);

    public final long flowId = FLOW_IDS.incrementAndGet();
    private final JSONArray vertices = new JSONArray();
    private final JSONArray edges = new JSONArray();

    public TestFlow() {
        vertex(0, "start", "start", null);
    }

    public static SparkSession spark() {
        return SparkSession.builder().master("local[2]").appName("insight-test")
                .config("spark.ui.enabled", "false").config("spark.sql.shuffle.partitions", "2").getOrCreate();
    }

    /** A node calling the registered component, with parameters given as type, value, type, value... */
    public TestFlow node(long id, String component, String... typesAndValues) {
        return container(id, component, "component", null, typesAndValues);
    }

    /** A node of a vertex type (pipeline, transformer, ParamGrid...) holding the member nodes "12;15". */
    public TestFlow container(long id, String component, String type, String actions, String... typesAndValues) {
        JSONObject v = vertex(id, component, type, actions);
        JSONArray parameters = new JSONArray();
        for (int i = 0; i < typesAndValues.length; i += 2) {
            JSONObject p = new JSONObject();
            p.put("name", "p" + i / 2);
            p.put("type", typesAndValues[i]);
            p.put("value", typesAndValues[i + 1]);
            parameters.add(p);
        }
        v.put("parameters", parameters);
        return this;
    }

    /** Sets the vertex's paramOrders, e.g. "2;1". */
    public TestFlow paramOrders(long id, String orders) {
        for (Object v : vertices) {
            if (((JSONObject) v).getLongValue("id") == id) {
                ((JSONObject) v).put("paramOrders", orders);
            }
        }
        return this;
    }

    /** Edges between each id and the next. */
    public TestFlow chain(long... ids) {
        for (int i = 1; i < ids.length; i++) {
            edge(ids[i - 1], ids[i]);
        }
        return this;
    }

    public TestFlow edge(long from, long to) {
        JSONObject e = new JSONObject();
        e.put("source", from);
        e.put("target", to);
        edges.add(e);
        return this;
    }

    /** An edge feeding output number output (0-based) of from into input number input of to. */
    public TestFlow edge(long from, long to, int output, int input) {
        edge(from, to);
        JSONObject index = new JSONObject();
        index.put("output", output);
        index.put("input", input);
        JSONArray parameters = new JSONArray();
        parameters.add(index);
        edges.getJSONObject(edges.size() - 1).put("parameters", parameters);
        return this;
    }

    public String json() {
        JSONObject dag = new JSONObject();
        dag.put("id", flowId);
        dag.put("name", "flow-" + flowId);
        dag.put("vertices", vertices);
        dag.put("edges", edges);
        return dag.toJSONString();
    }

    public Object run() {
        return run("run", "", "", "");
    }

    public Object run(String mode, String hits, String nodeId, String explorationFile) {
        TestDb.useForFlow(flowId);
        TestDb.update("REPLACE INTO d_flow_log (flow_id, batch_id) VALUES (?, 1)", flowId);
        spark();
        ConfigManager.init();
        return BigdataService.invokeDag(JSONUtil.getEntity(json(), DAG.class), mode, hits, nodeId, explorationFile);
    }

    /** Runs the flow and returns what it printed to standard output. */
    public String runPrinting() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** d_flow_log.status of this flow's run. */
    public Integer status() {
        return (Integer) TestDb.query("SELECT status FROM d_flow_log WHERE flow_id = ? AND batch_id = 1", flowId);
    }

    private JSONObject vertex(long id, String name, String type, String actions) {
        JSONObject v = new JSONObject();
        v.put("id", id);
        v.put("name", name);
        v.put("type", type);
        if (actions != null) {
            v.put("actions", actions);
        }
        vertices.add(v);
        return v;
    }
}
