/*
 * Runs small flows of FlowSteps components through TestFlow. Using the CALLS record and the
 * printed markers, it checks how ${output} references resolve and how parameters are decoded and
 * ordered. It also checks that nodes run level by level and that a failure stops the flow. CALLS
 * is static, so it is cleared before each test.
 */
package com.datastax.insight.core.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datastax.insight.FlowSteps;
import com.datastax.insight.TestFlow;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ActionHandlerTest {

    private static final String S = "java.lang.String";
    private static final String O = "java.lang.Object";

    @Before
    public void clearCalls() {
        FlowSteps.CALLS.clear();
    }

    @Test
    public void testOutputReferencesPickPreActionResults() {
        new TestFlow()
                .node(1, "Steps.text", S, "a")
                .node(2, "Steps.pair", S, "b", S, "c")
                .node(3, "Steps.join", O, "${output}._1", O, "${output}._2[2]")
                .node(4, "Steps.join", O, "${output}._1.length", O, "${output}")
                .chain(0, 1).chain(0, 2)
                .edge(2, 3, 0, 1).edge(1, 3, 0, 0)
                .chain(3, 4)
                .run();
        assertTrue(FlowSteps.CALLS.toString(), FlowSteps.CALLS.contains("a+c"));
        assertTrue(FlowSteps.CALLS.toString(), FlowSteps.CALLS.contains("3+a+c"));
    }

    @Test
    public void testParameterValuesAreDecodedSubstitutedAndOrdered() {
        new TestFlow()
                .node(1, "Steps.text", S, "a%2Fb+c")
                .node(2, "Steps.text", S, "${MISC_FOLDER}/x")
                .node(3, "Steps.join", O, "first", O, "second").paramOrders(3, "2;1")
                .chain(0, 1, 2, 3)
                .run();
        // "a%2Fb+c" is expected to decode to "a/b c", and ${MISC_FOLDER} to become "/misc".
        // paramOrders "2;1" swaps the two join arguments.
        assertEquals(Arrays.asList("a/b c", "/misc/x", "second+first"), FlowSteps.CALLS);
    }

    @Test
    public void testSuccessorsRunAfterTheirWholeLevel() {
        new TestFlow()
                .node(1, "Steps.text", S, "a")
                .node(2, "Steps.text", S, "b")
                .node(3, "Steps.text", S, "c")
                .node(4, "Steps.text", S, "d")
                .node(5, "Steps.join", O, "${output}", O, "${output}")
                .chain(0, 1, 3, 5).chain(0, 2, 4, 5)
                .run();
        // Both first-level nodes run before either second-level node, and node 5 runs once after 3
        // and 4, joining their outputs in that order.
        assertEquals(Arrays.asList("a", "b", "c", "d", "c+d"), FlowSteps.CALLS);
    }

    @Test
    public void testFailingNodeStopsTheFlowAndSetsStatus() {
        // a void component fails in one branch; the other branch's next level must not run
        TestFlow flow = new TestFlow()
                .node(1, "Steps.text", S, "a")
                .node(2, "Steps.fail", S, "broken")
                .node(3, "Steps.text", S, "b")
                .node(4, "Steps.text", S, "after")
                .chain(0, 1, 2).chain(0, 3, 4);
        String stdout = flow.runPrinting();
        assertFalse(FlowSteps.CALLS.toString(), FlowSteps.CALLS.contains("after"));
        // the failing node reports its end once, with status 0, after its start
        String ended = "===DataExa-Insight Component Ended===2:0:component===";
        // Node 2's ended marker must come after its started marker.
        assertTrue(stdout, stdout.indexOf(ended) > stdout.indexOf("Component Started===2:"));
        // Equal first and last positions mean node 2 reports its end exactly once.
        assertEquals(stdout, stdout.indexOf("Component Ended===2:"), stdout.lastIndexOf("Component Ended===2:"));
        // -1 marks the failed run; the passing flow below must end at 0.
        assertEquals(Integer.valueOf(-1), flow.status());

        TestFlow ok = new TestFlow().node(1, "Steps.text", S, "fine").chain(0, 1);
        ok.run();
        assertEquals(Integer.valueOf(0), ok.status());
    }
}
