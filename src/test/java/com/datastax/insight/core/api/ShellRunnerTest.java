/*
 * Runs ShellRunner's Java, Python and Spark components as flow nodes. It uses a jar built once at
 * class setup from the two nested main classes. Each test checks what the launched program wrote
 * or printed and that d_flow_log status ends at 0. Echo tests argument passing, a generated script
 * tests that long Python output is read in full, and Count tests a Spark launch configured through
 * m_ccb_setting_item.
 */
package com.datastax.insight.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.datastax.insight.TestDb;
import com.datastax.insight.TestFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.spark.sql.SparkSession;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The shell components as flow nodes. */
public class ShellRunnerTest {

    private static final String S = "java.lang.String";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static File jar;

    /** Writes its arguments after the first, one a line, to the file the first names. */
    public static class Echo {
        public static void main(String[] args) throws IOException {
            // subList(1, ...) skips the target path, and Files.write puts each remaining argument
            // on its own line.
            Files.write(Paths.get(args[0]), Arrays.asList(args).subList(1, args.length));
        }
    }

    /** Counts the numbers below its first argument with Spark and prints the count and its second argument. */
    public static class Count {
        public static void main(String[] args) {
            SparkSession spark = SparkSession.builder().getOrCreate();
            // range(5) yields 0 to 4, so the count is 5 and the line reads "count 5 shell".
            System.out.println("count " + spark.range(Long.parseLong(args[0])).count() + " " + args[1]);
            spark.stop();
        }
    }

    @BeforeClass
    public static void buildJar() throws Exception {
        jar = tmp.newFile("shell.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Class<?> c : new Class<?>[] { Echo.class, Count.class }) {
                // A class's resource name uses slashes and ends in ".class", the same path the jar
                // entry needs. Reading it through Paths.get of the URI requires the test classes
                // to sit in a directory, not inside a jar.
                String name = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                out.write(Files.readAllBytes(Paths.get(c.getClassLoader().getResource(name).toURI())));
            }
        }
    }

    @Test
    public void testJavaShellRunsTheJarsMainClass() throws Exception {
        File out = new File(tmp.getRoot(), "echo.txt");
        TestFlow flow = new TestFlow()
                .node(1, "ShellRunner.runJavaShell", S, jar.getPath(), S, Echo.class.getName(), S, out.getPath() + " hello world")
                .chain(0, 1);
        flow.run();
        assertEquals(Arrays.asList("hello", "world"), Files.readAllLines(out.toPath()));
        assertEquals(Integer.valueOf(0), flow.status());
    }

    @Test
    public void testPythonShellPrintsAllTheScriptsOutput() throws Exception {
        File script = tmp.newFile("lines.py");
        Files.write(script.toPath(), "import sys\nfor i in range(int(sys.argv[1])):\n    print('line %d' % i)\n".getBytes(StandardCharsets.UTF_8));
        TestFlow flow = new TestFlow().node(1, "ShellRunner.runPythonShell", S, script.getPath(), S, "3000").chain(0, 1);
        String printed = flow.runPrinting();
        assertTrue(printed, printed.contains("line 0\nline 1\n"));
        assertTrue(printed, printed.contains("line 2999\n"));
        assertEquals(Integer.valueOf(0), flow.status());
    }

    @Test
    public void testSparkShellLaunchesWithTheLocalMaster() throws Exception {
        File logs = tmp.newFolder("logs");
        // Settings the Spark launch is expected to read. Spark home comes from a system property,
        // and the Hadoop dirs point at the temp folder while YARN_CONF_DIR is empty. LOG_HOME is a
        // fresh folder where the launch log should appear.
        String[][] settings = { { "SPARK_HOME", System.getProperty("spark.home") }, { "HADOOP_HOME", tmp.getRoot().getPath() },
                { "HADOOP_CONF_DIR", tmp.getRoot().getPath() }, { "YARN_CONF_DIR", "" },
                { "HADOOP_USER_NAME", System.getProperty("user.name") }, { "LOG_HOME", logs.getPath() }, { "temp.path", tmp.getRoot().getPath() } };
        for (String[] setting : settings) {
            // Delete before insert, so each code has exactly one row whatever earlier runs left
            // behind.
            TestDb.update("DELETE FROM m_ccb_setting_item WHERE code = ?", setting[0]);
            TestDb.update("INSERT INTO m_ccb_setting_item (code, `value`) VALUES (?, ?)", setting[0], setting[1]);
        }
        // "5;shell" is expected to split on ';' into Count's two arguments.
        TestFlow flow = new TestFlow().node(1, "ShellRunner.runSparkShell", S, jar.getPath(), S, Count.class.getName(), S, "5;shell").chain(0, 1);
        flow.run();

        // Exactly one "shell-*.log" is expected under LOG_HOME, and its count line shows the job
        // ran.
        File[] launched = logs.listFiles((d, n) -> n.startsWith("shell-") && n.endsWith(".log"));
        assertEquals(1, launched.length);
        String log = new String(Files.readAllBytes(launched[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("count 5 shell"));
        assertEquals(Integer.valueOf(0), flow.status());
    }
}
