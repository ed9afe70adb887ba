/*
 * Gives static entry points that pass their arguments unchanged to the Java, Python and Spark
 * shell operators and return nothing themselves.
 */
package com.datastax.insight.core.api;

import com.datastax.insight.core.operator.shell.JavaShell;
import com.datastax.insight.core.operator.shell.PythonShell;
import com.datastax.insight.core.operator.shell.SparkShell;

public class ShellRunner {

  /**
   * Only this runner carries Api and Arguement labels, so only it and its three parameters can be
   * described to a reflective reader; runPythonShell and runSparkShell are plain methods.
   */
  @Api(name = "Java Shell", description = "Java Shell")
  public static void runJavaShell(@Arguement(name = "jar文件", description = "jar文件") String jarFile,
                                  @Arguement(name = "程序执行入口类", description = "带有main函数的Java入口类") String mainClass,
                                  @Arguement(name = "参数", description = "执行参数") String args){
    JavaShell.execute(jarFile, mainClass, args);
  };

  public static void runPythonShell(String pyFile, String args){
    PythonShell.execute(pyFile, args);
  };

  public static void runSparkShell(String appResource, String mainClass, String args) throws Exception {
    SparkShell.execute(appResource, mainClass, args);
  }

}
