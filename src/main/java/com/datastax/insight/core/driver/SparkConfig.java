/*
 * Collects the launch settings for a Spark application in mutable fields that the setters and
 * addConf fill and the getters read back; nothing here checks the values or starts anything.
 */
package com.datastax.insight.core.driver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a Spark application is started with: master, deploy mode, resource, main class, arguments
 * and extra settings.
 */
public class SparkConfig {

	/**
	 * local[*] runs Spark in-process with one worker thread per logical core, and stays the master
	 * unless setMaster replaces it.
	 */
	private String master = "local[*]";
	private String appName = "spark-insight";
	/**
	 * deployMode, appResource, mainClass and appArgs stay null until set.
	 */
	private String deployMode;
	private String appResource;
	private String mainClass;
	private List<String> appArgs;
	private boolean verbose;
	/**
	 * Starts empty and is never replaced, so it is never null; addConf overwrites a key that is
	 * already present.
	 */
	private Map<String, String> confMap = new HashMap<>();

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDeployMode() {
		return deployMode;
	}

	public void setDeployMode(String deployMode) {
		this.deployMode = deployMode;
	}

	public String getAppResource() {
		return appResource;
	}

	public void setAppResource(String appResource) {
		this.appResource = appResource;
	}

	public String getMainClass() {
		return mainClass;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}

	public List<String> getAppArgs() {
		return appArgs;
	}

	public void setAppArgs(List<String> appArgs) {
		this.appArgs = appArgs;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public Map<String, String> getConfMap() {
		return confMap;
	}

	public void addConf(String key, String value) {
		confMap.put(key, value);
	}
}
