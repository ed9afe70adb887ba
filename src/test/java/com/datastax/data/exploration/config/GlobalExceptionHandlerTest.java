/*
 * Attaches a capturing log4j appender to the handler's logger and passes an exception to the
 * handler bean. It then checks that the very same exception object comes back out and was logged
 * exactly once with its message and throwable.
 */
package com.datastax.data.exploration.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.datastax.data.exploration.ExplorationContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class GlobalExceptionHandlerTest {

    /** The handler logs what a controller threw and throws it on. */
    @Test
    public void testLogsAndRethrows() {
        List<LoggingEvent> events = new ArrayList<>();
        // Keeps every event in memory; it needs no layout and holds nothing to close.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                events.add(event);
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(GlobalExceptionHandler.class).addAppender(appender);
        IllegalStateException thrown = new IllegalStateException("no such column");
        try {
            ExplorationContext.bean(GlobalExceptionHandler.class).exceptionHandler(thrown);
            // fail throws an AssertionError, which the catch below also receives, so assertSame
            // rejects it if the handler returned normally.
            fail();
        } catch (Throwable e) {
            assertSame(thrown, e);
        } finally {
            // Removing the appender in finally keeps it off the shared logger for later tests,
            // even when an assertion fails.
            Logger.getLogger(GlobalExceptionHandler.class).removeAppender(appender);
        }
        assertEquals(1, events.size());
        assertEquals("no such column", events.get(0).getMessage());
        assertSame(thrown, events.get(0).getThrowableInformation().getThrowable());
    }
}
