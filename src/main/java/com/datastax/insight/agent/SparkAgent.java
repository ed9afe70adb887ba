/*
 * Entry point of a Spark job that runs one stored flow. main reads fifteen positional arguments,
 * stores them in the shared Cache for later components, optionally redirects stdout to a per-flow
 * log file, and prints the parameters. It then calls ConfigManager.init, registers folder
 * placeholders in Context.SYSTEM_PROPERTIES and starts a SparkSession. The flow's DAG JSON is
 * fetched by project and flow id, parsed into a DAG and passed to BigdataService.invokeDag. The
 * session is stopped in a finally block so it also closes when execution throws.
 */
package com.datastax.insight.agent;

import com.datastax.insight.agent.dao.InsightDAO;
import com.datastax.insight.core.dag.DAG;
import com.datastax.insight.core.entity.Cache;
import com.datastax.insight.core.entity.Context;
import com.datastax.insight.core.service.BigdataService;
import com.datastax.util.web.JSONUtil;
import com.google.common.base.Strings;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Paths;

import org.apache.spark.sql.SparkSession;

public class SparkAgent {

	public static void main(String[] args) {
		// All fifteen arguments are required. Fewer throws ArrayIndexOutOfBoundsException before
		// anything runs. userId, projectId and flowId must parse as longs, and runMode must parse
		// as an int.
		String address = args[0];
		String schema = args[1];
		String username = args[2];
		String password = args[3];
		String userId = args[4];
		String projectId = args[5];
		String flowId = args[6];
		String batchId = args[7];
		String mode = args[8];
		String hits = args[9];
		String nodeId = args[10];
		String explorationFile = args[11];

		String runMode = args[12]; // 1 redirects stdout to a log file
		String hdfsPath = args[13];
		String modelCode = args[14];

		Cache.addCache("address", address);
		Cache.addCache("schema", schema);
		Cache.addCache("username", username);
		Cache.addCache("password", password);
		Cache.addCache("userId", userId);
		Cache.addCache("projectId", projectId);
		Cache.addCache("flowId", flowId);
		Cache.addCache("batchId", batchId);
		Cache.addCache("mode", mode);
		Cache.addCache("hits", hits);
		Cache.addCache("nodeId", nodeId);
		Cache.addCache("explorationFile", explorationFile);
		Cache.addCache("runMode", runMode);
		// flowVersionId is cached as the fixed value "0" here.
		Cache.addCache("flowVersionId", "0");

		// The hdfsPath argument is stored under the key "modelPath".
		Cache.addCache("modelPath", hdfsPath);
		Cache.addCache("modelCode", modelCode);

		//更换控制台输出到指定路径文件
		if (Integer.parseInt(runMode) == 1) {
			// With flowId 12 and batchId 3 this gives /tmp/LOG_HOME/flow-12-3.stdout.
			String localStdoutFile = getLocalStdoutFile(Long.parseLong(userId), flowId, batchId);
			try {
				// The parent directory is created first because opening the PrintStream fails when
				// it is missing. Any failure is printed, and output stays on the console.
				new File(localStdoutFile).getParentFile().mkdirs();
				System.setOut(new PrintStream(new File(localStdoutFile)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// These lines run after the redirect, so they land in the log file. The username and
		// password are left out.
		System.out.println("===DataExa-Insight Flow Params Started===");
		System.out.println("##################################################");
		System.out.println("address: " + address);
		System.out.println("schema: " + schema);
		System.out.println("userId: " + userId);
		System.out.println("projectId: " + projectId);
		System.out.println("flowId: " + flowId);
		System.out.println("batchId: " + batchId);
		System.out.println("mode: " + mode);
		System.out.println("hits: " + hits);
		System.out.println("nodeId: " + nodeId);
		System.out.println("explorationFile: " + explorationFile);
		System.out.println("runMode: " + runMode);
		System.out.println("##################################################");
		System.out.println("===DataExa-Insight Flow Params Ended===");

		// This runs before the flow so the component registry and service handlers are in place
		// when the DAG executes.
		ConfigManager.init();

		systemPropsInit(Long.parseLong(userId));
		SparkSession spark = init(Long.parseLong(userId));
		try {
			runCmdId(projectId, flowId, mode, hits, nodeId, explorationFile);
		} finally {
			spark.stop();
		}
	}

	private static SparkSession init(long userId) {
		// getOrCreate returns an existing active session if there is one.
		SparkSession.Builder builder = SparkSession.builder().appName("spark-insight");
		InsightDAO dao = new InsightDAO();
		
		String warehouse = ""; // set hive warehouse dir
	    String metastore = "";
		// Hive support is enabled only when both a warehouse directory and metastore URIs are
		// non-empty.
		if (!Strings.isNullOrEmpty(warehouse) && !Strings.isNullOrEmpty(metastore)) {
			builder.config("spark.sql.warehouse.dir", warehouse).
			config("hive.metastore.uris", metastore).
			enableHiveSupport();
		}
		return builder.getOrCreate();
	}

	private static Object runCmdId(String projectId, String flowId, String mode, String hits, String nodeId, String explorationFile) {
		InsightDAO dao = new InsightDAO();
		String dagJson = dao.getDAGJson(Long.parseLong(projectId), Long.parseLong(flowId));
		// With no stored DAG, nothing executes and null is returned, and main still stops the
		// session.
		if (dagJson == null) {
			System.out.println("没找到对应的流程！");
			return null;
		}
		return runCmd(dagJson, mode, hits, nodeId, explorationFile);
	}

	private static Object runCmd(String dagJson, String mode, String hits, String nodeId, String explorationFile) {
		DAG dag = JSONUtil.getEntity(dagJson, DAG.class);
		// The result is printed only when non-null, using its toString.
		Object ret = BigdataService.invokeDag(dag, mode, hits, nodeId, explorationFile);
		if (ret != null) {
			System.out.println("Execution result : " + ret.toString());
		}
		return ret;
	}

	private static void systemPropsInit(Long userId) {
		String store_path = "/tmp";
		Context.SYSTEM_PROPERTIES.put("${MAIN_FOLDER}", parsePath(store_path));
		Context.SYSTEM_PROPERTIES.put("${COMPONENT_FOLDER}", parsePath(store_path + "/component"));
		Context.SYSTEM_PROPERTIES.put("${DATASET_FOLDER}", parsePath(store_path + "/dataset"));
		Context.SYSTEM_PROPERTIES.put("${MODEL_FOLDER}", parsePath(store_path + "/model"));
		Context.SYSTEM_PROPERTIES.put("${TASK_FOLDER}", parsePath(store_path + "/task"));
		Context.SYSTEM_PROPERTIES.put("${MISC_FOLDER}", parsePath(store_path + "/misc"));
		Context.SYSTEM_PROPERTIES.put("${DRIVER_FOLDER}", parsePath(store_path + "/driver"));
		Context.SYSTEM_PROPERTIES.put("${LOG_FOLDER}", parsePath("/tmp/LOG_HOME"));
		Context.SYSTEM_PROPERTIES.put("${TEMP_FOLDER}", parsePath("/tmp/path"));
	}

	private static String parsePath(String path) {
		String rightPath = path;
		if (!path.startsWith("hdfs")) {
			rightPath = "file://" + path;
		}
		return rightPath;
	}

	/**
	 * 获取执行任务对应的日志文件
	 * @param userId
	 * @param flowId
	 * @param batchId
	 * @return path of the stdout log file
	 */
	private static String  getLocalStdoutFile(Long userId, String flowId, String batchId){
		InsightDAO dao = new InsightDAO();
		// The log name combines flow and batch, so each batch of a flow writes its own file.
		String logId = "flow-"+flowId + "-" + batchId;
		String logHome = "/tmp/LOG_HOME";
		return Paths.get(logHome, logId + ".stdout").toString();
	}

	private static Long getFlowVersionId(Long projectId, Long flowId) {
		// A project id of 0 returns 0 without a database lookup. The Long is unboxed here, so a
		// null id throws NullPointerException.
		if (projectId == 0) {
			return 0L;
		}
		InsightDAO dao = new InsightDAO();
		return dao.getFlowVersionId(flowId);
	}
}
