/*
 * Builds a Spark ML pipeline from stages in the order given, fits it on a dataset, applies the
 * fitted model to new rows, and reads one fitted stage back by position. The methods are static
 * and share no state.
 */
package com.datastax.insight.ml.spark.ml.pipeline;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.Pipeline;
import org.apache.spark.ml.PipelineModel;
import org.apache.spark.ml.PipelineStage;
import org.apache.spark.ml.Transformer;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class PipelineHandler implements DataSetOperator{

    @Pipelineable
    public static Pipeline getOperator(PipelineStage... stages) {
        return new Pipeline().setStages(stages);
    }

    @Pipelineable
    public static PipelineModel fit(Dataset<Row> data, PipelineStage... stages){
        Pipeline pipeline = new Pipeline().setStages(stages);
        return pipeline.fit(data);
    }

    public static Dataset<Row> predict(PipelineModel model, Dataset<Row> data) {
        return model.transform(data);
    }

    public static Transformer getStage(PipelineModel model, int index) {
        // Index is zero-based in stage order; outside that range the array access throws.
        return model.stages()[index];
    }
}
