/*
 * Hands out lazily created, process-wide Spark handles, each built once from a default
 * SparkConfig's master and app name and then cached in a static field. Because
 * SparkContext.getOrCreate returns any context already running in the JVM, getJContext and
 * getContext end up sharing that one context.
 */
package com.datastax.insight.core.driver;

import java.util.Map;

import org.apache.spark.SparkConf;
import org.apache.spark.SparkContext;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.sql.SparkSession;

public class SparkContextBuilder {

	private static SparkConfig sparkConfig = new SparkConfig();
 
	private static JavaSparkContext jContext;

	private static SparkContext context;

	private static SparkSession session;

	public static JavaSparkContext getJContext(){
		if(jContext == null){
			jContext = JavaSparkContext.fromSparkContext(SparkContext.getOrCreate(new SparkConf().setMaster(sparkConfig.getMaster())
								.setAppName(sparkConfig.getAppName())));
		}
		return jContext;
	}

	public static SparkContext getContext(){
		if(context == null){
			context = SparkContext.getOrCreate(new SparkConf().setMaster(sparkConfig.getMaster())
								.setAppName(sparkConfig.getAppName()));
		}
		return context;
	}

	public static SparkSession getSession(){
		if(session == null){
			session = SparkSession.builder().master(sparkConfig.getMaster()).appName(sparkConfig.getAppName())
				.getOrCreate();
		}
		return session;
	}

	/**
	 * The configs take effect only if no session has been cached yet; once either overload has
	 * created the session, later configs are ignored.
	 */
	public static SparkSession getSession(Map<String, String> configs){
		if(session == null){
			SparkSession.Builder builder = SparkSession.builder().master(sparkConfig.getMaster()).appName(sparkConfig.getAppName());
			for (String key : configs.keySet()) {
				builder = builder.config(key, configs.get(key));
			}
			session = builder.getOrCreate();
		}
		return session;
	}
}
