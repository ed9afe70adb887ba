/*
 * Runs a Python script with one argument string by handing both to PythonRunner.
 */
package com.datastax.insight.core.operator.shell;

import com.datastax.insight.spec.Operator;
import com.datastax.util.scipt.PythonRunner;

public class PythonShell implements Operator {

    public static void execute(String pyFile, String args) {
        PythonRunner.pythonRun(pyFile,args);
    }
}
