/*
 * Runs a jar's main class in a new java process.
 */
package com.datastax.insight.core.operator.shell;

import com.datastax.insight.spec.Operator;
import com.datastax.util.lang.ProcessUtil;

public class JavaShell implements Operator {

    public static void execute(String jarFile, String mainClass, String args) {
        // Parts are joined by single spaces, so a.jar, Main and "x y" give java -classpath a.jar
        // Main x y.
        String command = "java -classpath " + jarFile+" "+mainClass + " " + args;
        ProcessUtil processUtil = new ProcessUtil();
        processUtil.execute(command);
    }
}
