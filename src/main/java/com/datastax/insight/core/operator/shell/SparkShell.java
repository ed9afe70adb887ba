package com.datastax.insight.core.operator.shell;

import com.datastax.insight.core.conf.Configuration;
import com.datastax.insight.core.driver.Launcher;
import com.datastax.insight.core.driver.SparkConfig;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.Operator;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.sql.SparkSession;

import scala.collection.JavaConversions;

public class SparkShell implements Operator {

	/**
	 * Splits the parameters string, so "a;b;c" gives three program arguments, and trailing empty
	 * pieces are dropped.
	 */
	final static String argSeparator = ";";

	@SuppressWarnings({ "deprecation", "rawtypes" })
	public static void execute(String appResource, String mainClass, String parameters) throws Exception {

		SparkSession session = SparkSession.builder().getOrCreate();
		String master = session.sparkContext().master();
		String deployMode = session.sparkContext().deployMode();
		List<String> jars = JavaConversions.seqAsJavaList(session.sparkContext().jars());
		Configuration configuration = new Configuration();

		// The settings are fetched in both branches but read only by the local-master paths below,
		// and the map comes from the registered InsightHandler.
		Map<String, String> settings = getSettings();
		if (master.startsWith("local")) {
			configuration.setSparkHome(settings.get("SPARK_HOME"));
			configuration.setHadoopHome(settings.get("HADOOP_HOME"));
			configuration.setHadoopConfDir(settings.get("HADOOP_CONF_DIR"));
			configuration.setYarnConfDir(settings.get("YARN_CONF_DIR"));
			configuration.setHadoopUserName(settings.get("HADOOP_USER_NAME"));
			configuration.setLogDir(settings.get("LOG_HOME"));
		}

		SparkConfig sparkConfig = new SparkConfig();
		File dstFile = null;
		String dst = null;
		if (master.startsWith("local") && appResource.startsWith("hdfs://")) {
			String tempPath = settings.get("temp.path");

			org.apache.hadoop.conf.Configuration conf = new org.apache.hadoop.conf.Configuration();

			FileSystem fs = FileSystem.get(URI.create(appResource), conf);

			String fileName = appResource.substring(appResource.lastIndexOf("/") + 1);

			dst = Paths.get(tempPath, fileName).toString();
			dstFile = Paths.get(tempPath, fileName).toFile();

			// An earlier file with the same name is removed before the copy.
			if (dstFile.exists()) {
				dstFile.delete();
			}
			fs.copyToLocalFile(new Path(appResource),
					new Path(dst));
			sparkConfig.setAppResource(dst);
		} else {
			sparkConfig.setAppResource(appResource);
		}
		sparkConfig.setMaster(master);
		sparkConfig.setDeployMode(deployMode);
		sparkConfig.setAppArgs(jars);
		sparkConfig.setMainClass(mainClass);
		List<String> args = new ArrayList<>();
		String[] params = parameters.split(argSeparator);

		for (String param : params) {
			args.add(param);
		}
		sparkConfig.setAppArgs(args);
		// The launch time in milliseconds tells the log ids of separate runs apart.
		String logId = "shell-" + System.currentTimeMillis();
		if (master.startsWith("local")) {
			// Picks a UI port from 4041 to 4048 based on the clock: a time ending in 13 ms gives
			// 13 % 8 = 5, so the port is 4046.
			sparkConfig.addConf("spark.ui.port", String.valueOf(4040 + System.currentTimeMillis() % 8 + 1));
			Launcher.launch(configuration, sparkConfig, logId);
		} else {
			session.sparkContext().addJar(appResource);
			// Building the session's shared state registers Hadoop's URL handlers, so an hdfs://
			// resource makes a URL for the class loader.
			session.sharedState();
			invokeMain(appResource, mainClass, params);
		}
	}

	/**
	 * Loads mainClass through a new class loader that holds only the appResource URL, then calls
	 * its static main with a null receiver. The String[] is wrapped in an Object[] so reflection
	 * passes it as the single argument instead of spreading it out.
	 */
	private static void invokeMain(String appResource, String mainClass, String[] args) throws Exception {
		URL url = new URL(appResource);
		URLClassLoader loader = new URLClassLoader(new URL[] { url });
		Class<?> clazz = loader.loadClass(mainClass);
		Method method = clazz.getMethod("main", new Class[] { String[].class });
		method.invoke(null, new Object[] { args });
	}

	private static Map<String, String> getSettings() {
		Object result = PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
				"getSystemSettings", new String[] { Long.class.getTypeName() }, new Object[] { 0l });
		return (Map<String, String>) result;
	}

}
