package com.datastax.data.exploration;

import com.datastax.data.exploration.common.DataOperator;
import com.datastax.data.exploration.common.SparkOperator;
import com.datastax.data.exploration.config.ExplorationConfig;
import com.datastax.data.exploration.service.PersistentDataService;
import com.datastax.insight.TestFlow;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.spark.sql.Row;
import org.javatuples.Pair;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The one Spring context of the exploration services in the test JVM, and the host's ingestion of
 * a CSV file.
 */
public class ExplorationContext {

    private static AnnotationConfigApplicationContext context;

    public static synchronized <T> T bean(Class<T> type) {
        if (context == null) {
            context = new AnnotationConfigApplicationContext(ExplorationConfig.class);
            context.registerShutdownHook();
        }
        return context.getBean(type);
    }

    /** Writes csv (with a header line) to file, reads it with Spark, stores it under id and splits valid and error rows. */
    public static void ingest(String id, File file, String csv) throws IOException {
        Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        TestFlow.spark();
        Pair<String[], List<Row>> data = SparkOperator.getData(true, file.getPath());
        DataOperator.writeDataAndType(id, data.getValue0(), data.getValue1());
        bean(PersistentDataService.class).filterErrorData(id);
    }

    /**
     * 21 rows, i = 0..20: qty i+1 (integer), price (i+1)/10 (decimal), cube (i-10)^3 (integer, mean
     * 0), day 2020-01-(i+1), hour 10:i, stamp 2020-01-01 10:00:i, region east/west/north/north by i%4,
     * kind a when i%3 is 0 else b, note always n.
     */
    public static String sales() {
        StringBuilder csv = new StringBuilder("qty,price,cube,day,hour,stamp,region,kind,note\n");
        String[] regions = {"east", "west", "north", "north"};
        for (int i = 0; i <= 20; i++) {
            csv.append(String.format("%d,%d.%d,%d,2020-01-%02d,10:%02d,2020-01-01 10:00:%02d,%s,%s,n\n",
                    i + 1, (i + 1) / 10, (i + 1) % 10, (i - 10) * (i - 10) * (i - 10), i + 1, i, i,
                    regions[i % 4], i % 3 == 0 ? "a" : "b"));
        }
        return csv.toString();
    }
}
