/*
 * Builds a spark-submit launch from a Configuration and a SparkConfig, starts it, and judges the
 * outcome from a log file. launch fills a child-process environment, copies app settings, conf
 * entries and arguments onto a SparkLauncher, then streams the child's output lines into
 * logDir/logId.log. Success is decided by isLaunchSuccessful reading logDir/logId.stdout, a
 * separate file this code does not write. newThread runs the same launch on a new thread and drops
 * its result.
 */
package com.datastax.insight.core.driver;

import com.datastax.insight.core.conf.Configuration;
import com.datastax.util.io.FileUtil;
import com.datastax.util.lang.ProcessStreamHandler;
import com.datastax.util.lang.ProcessUtil;
import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.launcher.SparkLauncher;

public class Launcher {

	public static final int INTERVAL = 5000;

	/**
	 * Returns false if any exception is thrown while configuring or launching, and also when the
	 * .stdout check fails.
	 */
	public static boolean launch(final Configuration configuration,final SparkConfig sparkConfig,final String logId){
		// These variables form the environment of the spark-submit child process, not of this JVM;
		// YARN_CONF_DIR is only added when it is non-empty.
		Map<String,String> env = new HashMap<>();
		env.put("hadoop.home.dir",configuration.getHadoopHome());
		env.put("HADOOP_HOME",configuration.getHadoopHome());
		env.put("spark.home.dir",configuration.getSparkHome());
		env.put("SPARK_HOME",configuration.getSparkHome());
		env.put("HADOOP_CONF_DIR",configuration.getHadoopConfDir());
		if(!Strings.isNullOrEmpty(configuration.getYarnConfDir()))
			env.put("YARN_CONF_DIR",configuration.getYarnConfDir());
		env.put("HADOOP_USER_NAME",configuration.getHadoopUserName());
		try{
			SparkLauncher launcher = new SparkLauncher(env);
			if(!Strings.isNullOrEmpty(configuration.getJars()))
				launcher = launcher.addJar(configuration.getJars());
			// The app name uses the eighth app argument (SparkAgent's batch id) when there is one.
			List<String> appArgs = sparkConfig.getAppArgs();
			// For example, eight args whose last is "42" give the name "spark-app-42"; with seven
			// or fewer args, getAppName() is used.
			launcher = launcher.setAppName(appArgs != null && appArgs.size() > 7 ? "spark-app-"+appArgs.get(7) : sparkConfig.getAppName())
					.setAppResource(sparkConfig.getAppResource())
					.setMainClass(sparkConfig.getMainClass())
					.setMaster(sparkConfig.getMaster())
					.setVerbose(sparkConfig.isVerbose());
			if(sparkConfig.getDeployMode() != null)
				launcher = launcher.setDeployMode(sparkConfig.getDeployMode());
			for(String key : sparkConfig.getConfMap().keySet()){
				launcher = launcher.setConf(key,sparkConfig.getConfMap().get(key));
			}
			if(sparkConfig.getAppArgs() != null){
				for(String arg : sparkConfig.getAppArgs()){
					launcher = launcher.addAppArgs(new String[]{arg});
				}
			}
			if(configuration.getQueue() != null){
				launcher = launcher.addSparkArg("--conf","spark.yarn.queue=" + configuration.getQueue());
			}
			Process process = launcher.launch();
			File logFile = Paths.get(configuration.getLogDir(),logId+".log").toFile();
			final DateFormat dFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
			// With a "yarn" master, each line is appended as a "yy/MM/dd HH:mm:ss;" timestamp
			// followed by the line; otherwise the line is written unchanged, and both forms end in
			// CRLF.
			ProcessStreamHandler handler = "yarn".equals(sparkConfig.getMaster()) ?
												line -> FileUtil.writeFile(logFile,dFormat.format(new Date())+";"+line+"\r\n",true) :
												line -> FileUtil.writeFile(logFile,line+"\r\n",true);
			ProcessUtil processUtil = new ProcessUtil(handler);
			processUtil.unblock(process);
			System.out.println("launcher over");
			File stdoutLogFile = Paths.get(configuration.getLogDir(),logId+".stdout").toFile();
			return isLaunchSuccessful(stdoutLogFile);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

	public static void newThread(final Configuration configuration,final SparkConfig sparkConfig,final String logId){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Launcher.launch(configuration,sparkConfig,logId);
		}});
		thread.start();
	}

	/**
	 * Returns true only when the file exists and its text contains no "Exception" anywhere, so a
	 * missing file counts as failure.
	 */
	private static boolean isLaunchSuccessful(File file){
		if(file.exists()){
			String fileData = FileUtil.readFile(file);
			if(fileData.contains("Exception"))
				return false;
			else
				return true;
		}
		return false;
	}

}
