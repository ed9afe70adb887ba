/*
 * Runs a Python script through ProcessUtil.execute and prints its captured standard output once
 * the process has finished; main runs it on one fixed script.
 */
package com.datastax.util.scipt;

import com.datastax.util.lang.ProcessUtil;

import java.io.IOException;

public class PythonRunner {

	public static void main(String[] args) throws IOException {

		pythonRun("/home/user/Workspace/Python/TensorFlow/TensorFlow-Tutorials/02_logistic_regression.py");
	}

	public static void pythonRun(String pyFile, String... parameters) {
		/**
		 * 通过外部过程调用执行python脚本，执行结束后打印标准输出
		 */
		ProcessUtil processUtil = new ProcessUtil();
		StringBuffer stringBuffer = new StringBuffer();
		// Parameters are joined with single spaces into one command string, which execute splits
		// on whitespace again, so a value containing spaces becomes several arguments.
		stringBuffer.append("python " + pyFile);
		if (parameters != null && parameters.length > 0) {
			for (String param : parameters) {
				stringBuffer.append(" " + param);
			}
		}
		processUtil.execute(stringBuffer.toString());
		for (String line : processUtil.getStdoutList()) {
			System.out.println(line);
		}
	}

}
