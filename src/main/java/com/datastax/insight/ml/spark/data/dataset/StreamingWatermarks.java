/*
 * Exposes two Dataset streaming calls: testing whether a Dataset is streaming, and attaching an
 * event-time watermark with a delay threshold.
 */
package com.datastax.insight.ml.spark.data.dataset;

import org.apache.spark.sql.Dataset;

public class StreamingWatermarks {
    public static boolean isStreaming(Dataset data){
        return data.isStreaming();
    }

    public static Dataset withWatermark(Dataset data, String eventTime, String delayThreshold){
        return data.withWatermark(eventTime, delayThreshold);
    }
}
