/*
 * Maps placeholder tokens of the form ${NAME} to default values in a shared static map that is
 * filled when the class loads. Each token constant is a key and its *_VALUE constant is the value;
 * the folder values are path strings and NOW maps to a Date.
 */
package com.datastax.insight.core.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 上下文,用于保存当前上下文的系统参数值
 */
public class Context {

	/**
	 * Public and mutable, so any caller can replace or add entries, and every later reader sees
	 * the change.
	 */
	public static Map<String,Object> SYSTEM_PROPERTIES = new HashMap<>();

	public static final String MAIN_FOLDER = "${MAIN_FOLDER}";

	public static final String TEMP_FOLDER = "${TEMP_FOLDER}";

	public static final String COMPONENT_FOLDER = "${COMPONENT_FOLDER}";

	public static final String MODEL_FOLDER = "${MODEL_FOLDER}";

	public static final String DATASET_FOLDER = "${DATASET_FOLDER}";

	public static final String TASK_FOLDER = "${TASK_FOLDER}";

	public static final String DRIVER_FOLDER = "${DRIVER_FOLDER}";

	public static final String MISC_FOLDER = "${MISC_FOLDER}";

	public static final String LOG_FOLDER = "${LOG_FOLDER}";

	/**
	 * MAIN_FOLDER and TEMP_FOLDER both default to "/tmp"; the other folder values are single names
	 * with a leading slash.
	 */
	public static final String MAIN_FOLDER_VALUE = "/tmp";

	public static final String TEMP_FOLDER_VALUE = "/tmp";

	public static final String COMPONENT_FOLDER_VALUE = "/component";

	public static final String MODEL_FOLDER_VALUE = "/model";

	public static final String DATASET_FOLDER_VALUE = "/dataset";

	public static final String TASK_FOLDER_VALUE = "/task";

	public static final String DRIVER_FOLDER_VALUE = "/driver";

	public static final String MISC_FOLDER_VALUE = "/misc";

	public static final String LOG_FOLDER_VALUE = "/log";

	public static final String NOW = "${NOW}";

	/**
	 * Fixed once at class load, so ${NOW} yields that same instant for the life of the JVM.
	 */
	public static final Date NOW_VALUE = new java.util.Date();

	static {
		initSystemProperties();
	}

	private static void initSystemProperties(){
		SYSTEM_PROPERTIES.put(MAIN_FOLDER,MAIN_FOLDER_VALUE);
		SYSTEM_PROPERTIES.put(TEMP_FOLDER,TEMP_FOLDER_VALUE);
		SYSTEM_PROPERTIES.put(COMPONENT_FOLDER,COMPONENT_FOLDER_VALUE);
		SYSTEM_PROPERTIES.put(MODEL_FOLDER,MODEL_FOLDER_VALUE);
		SYSTEM_PROPERTIES.put(DATASET_FOLDER,DATASET_FOLDER_VALUE);
		SYSTEM_PROPERTIES.put(TASK_FOLDER,TASK_FOLDER_VALUE);
		SYSTEM_PROPERTIES.put(DRIVER_FOLDER,DRIVER_FOLDER_VALUE);
		SYSTEM_PROPERTIES.put(MISC_FOLDER,MISC_FOLDER_VALUE);
		SYSTEM_PROPERTIES.put(LOG_FOLDER,LOG_FOLDER_VALUE);
		SYSTEM_PROPERTIES.put(NOW,NOW_VALUE);
	}

}
