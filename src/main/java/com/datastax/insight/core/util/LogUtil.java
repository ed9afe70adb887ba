/*
 * Prints start and end marker lines to standard output for a component's run and for its user
 * output, each tagged with a class and method name.
 */
package com.datastax.insight.core.util;

public class LogUtil {

    private String className;

    public LogUtil(Class cls) {
        // Stores the fully qualified name, so for class a.b.Job and method run each marker line
        // ends with ===a.b.Job.run===.
        this.className = cls.getName();
    }

    public void logComponentStart(String method) {

        System.out.println("===DataExa-Insight Component Started===" + this.className + "." + method + "===");
    }

    public void logComponentEnd(String method) {
        System.out.println("===DataExa-Insight Component Ended===" + this.className + "." + method + "===");
    }

    public void logUserOutputStart(String method) {
        System.out.println("===DataExa-Insight User Output Started===" + this.className + "." + method + "===");
    }

    public void logUserOutputEnd(String method) {
        System.out.println("===DataExa-Insight User Output Ended===" + this.className + "." + method + "===");
    }
}
