/*
 * Starts and stops a dispatcher by running the start or stop script under a given Spark directory
 * as one shell command.
 */
package com.datastax.insight.core.mesos;

import com.datastax.util.lang.ProcessUtil;
import com.datastax.util.lang.SystemUtil;

public class MCDLauncher {

	static final String startScript = "/sbin/start-mesos-dispatcher.sh";
	static final String stopScript = "/sbin/stop-mesos-dispatcher.sh";

	/**
	 * Computed once at class load from the local host name, with port 7077.
	 */
	public static final String DEFAULT_CLUSTER_URL = "mesos://" + SystemUtil.getHostName() + ":7077";

	public static void launch(String sparkDir, String mesosUrl, String host) {
		// With sparkDir /opt/spark the command is /opt/spark/sbin/start-mesos-dispatcher.sh -m
		// <mesosUrl> -h <host>, so sparkDir takes no trailing slash.
		String cmd = sparkDir + startScript + " -m " + mesosUrl + " -h " + host;
		ProcessUtil processUtil = new ProcessUtil();
		processUtil.executeBlock(cmd);
	}

	public static void stop(String sparkDir) {
		String cmd = sparkDir + stopScript;

		ProcessUtil processUtil = new ProcessUtil();
		processUtil.executeBlock(cmd);
	}

}
