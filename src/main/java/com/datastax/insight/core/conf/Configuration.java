/*
 * Mutable bean holding the Hadoop, Spark and YARN directories, the Hadoop user name, queue, log
 * directory and jar list, plus a map of extra environment entries. It does no checking or
 * defaulting; every string field starts null until set.
 */
package com.datastax.insight.core.conf;

import java.util.HashMap;
import java.util.Map;

public class Configuration {

    /**
     * Starts as an empty HashMap, so getEnvMap returns a usable map unless setEnvMap is given
     * null; setEnvMap replaces the map instead of merging into it.
     */
    private Map<String, String> envMap = new HashMap<>();

    private String hadoopHome;
    private String sparkHome;
    private String hadoopConfDir;
    private String yarnConfDir;
    private String hadoopUserName;
    private String queue;


    private String logDir;

    /**
     * Kept as one string; nothing here splits it into separate jars.
     */
    private String jars;

    public Configuration() {
    }

    public String getHadoopHome() {
        return hadoopHome;
    }

    public void setHadoopHome(String hadoopHome) {
        this.hadoopHome = hadoopHome;
    }

    public String getSparkHome() {
        return sparkHome;
    }

    public void setSparkHome(String sparkHome) {
        this.sparkHome = sparkHome;
    }

    public String getHadoopConfDir() {
        return hadoopConfDir;
    }

    public void setHadoopConfDir(String hadoopConfDir) {
        this.hadoopConfDir = hadoopConfDir;
    }

    public String getYarnConfDir() {
        return yarnConfDir;
    }

    public void setYarnConfDir(String yarnConfDir) {
        this.yarnConfDir = yarnConfDir;
    }

    public String getHadoopUserName() {
        return hadoopUserName;
    }

    public void setHadoopUserName(String hadoopUserName) {
        this.hadoopUserName = hadoopUserName;
    }

    public String getLogDir() {
        return logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public String getJars() {
        return jars;
    }

    public void setJars(String jars) {
        this.jars = jars;
    }

    /**
     * Returns the held map itself, so a caller's put changes this configuration.
     */
    public Map<String, String> getEnvMap() {
        return envMap;
    }

    public void setEnvMap(Map<String, String> envMap) {
        this.envMap = envMap;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }
}
