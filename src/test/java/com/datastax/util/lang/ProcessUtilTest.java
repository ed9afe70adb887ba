/*
 * Checks ProcessUtil's two ways of running a command. builder and execute run without blocking and
 * keep stdout and stderr as line lists, passing each line to the handler given to the constructor.
 * Each run replaces the lists of the previous one, while setWorkingDir carries over to later runs.
 * executeBlock prints all stdout lines, then all stderr lines, to System.out.
 */
package com.datastax.util.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void testNonBlockingRunKeepsAllOutput() throws Exception {
        // Synchronized in case the handler is called from more than one thread.
        List<String> handled = Collections.synchronizedList(new ArrayList<>());
        ProcessUtil util = new ProcessUtil(handled::add);
        util.builder("sh", "-c", "seq 1 5000; echo failed >&2");
        assertEquals(5000, util.getStdoutList().size());
        assertEquals("5000", util.getStdoutList().get(4999));
        assertEquals(Collections.singletonList("failed"), util.getErroroutList());
        // 5000 stdout lines plus the one stderr line.
        assertEquals(5001, handled.size());

        util.setWorkingDir(tmp.getRoot().getPath());
        util.builder("pwd");
        // Canonical path, because pwd prints the resolved directory even if the temporary folder
        // sits behind a symbolic link.
        assertEquals(Collections.singletonList(tmp.getRoot().getCanonicalPath()), util.getStdoutList());
        util.execute("echo one  two");
        // No shell is involved, so the double space only separates two arguments, which echo joins
        // with one space.
        assertEquals(Collections.singletonList("one two"), util.getStdoutList());
    }

    /** What executeBlock prints for a shell script of these commands. */
    private String printedBy(String commands) throws Exception {
        File script = tmp.newFile();
        Files.write(script.toPath(), commands.getBytes(StandardCharsets.UTF_8));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // executeBlock prints rather than returns its output, so System.out is swapped for a
        // buffer and restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            new ProcessUtil().executeBlock("sh " + script);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void testBlockingRunPrintsOutput() throws Exception {
        String printed = printedBy("seq 1 3; echo err >&2\n");
        // \R matches any line break; "err" comes last because stderr is printed after stdout.
        assertTrue(printed, printed.matches("(?s)1\\R2\\R3\\Rerr\\R"));
    }

    /** A child that fills the stderr pipe before closing stdout runs to its end; stderr is printed after stdout. */
    @Test(timeout = 60000)
    public void testBlockingRunDrainsStderr() throws Exception {
        // 100000 lines go to stderr before "done" reaches stdout; if stderr were not read while
        // the child runs, the child would block and the timeout would fire.
        assertTrue(printedBy("seq 1 100000 >&2; echo done\n").matches("(?s)done\\R1\\R2\\R.*\\R100000\\R"));
    }
}
