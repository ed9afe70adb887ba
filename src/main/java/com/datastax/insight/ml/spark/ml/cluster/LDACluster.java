/*
 * Configures and trains Spark ML latent Dirichlet allocation topic models. getOperator copies each
 * supplied argument onto a new LDA estimator and parses the document concentration from text. The
 * first fit overload builds and trains in one call, the second trains an estimator configured
 * elsewhere, and transform adds topic distributions to new rows.
 */
package com.datastax.insight.ml.spark.ml.cluster;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.clustering.LDA;
import org.apache.spark.ml.clustering.LDAModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class LDACluster implements DataSetOperator {
    /**
     * Every argument is optional. Null values, and null or empty strings, leave the Spark default,
     * so only the supplied settings override it.
     */
    public static LDA getOperator(
            String featuresCol,
            Integer k,
            Integer maxIterations,
            Long seed,
            Integer checkpointInterval,
            String docConcentration,
            Double topicConcentration,
            String optimizer,
            String topicDistributionCol,
            Double learningOffset,
            Double learningDecay,
            Double subsamplingRate,
            Boolean optimizeDocConcentration,
            Boolean keepLastCheckpoint){
        LDA lda = new LDA();
        if(!Strings.isNullOrEmpty(featuresCol)){
            lda.setFeaturesCol(featuresCol);
        }
        if(k!=null){
            lda.setK(k);
        }
        if(maxIterations!=null){
            lda.setMaxIter(maxIterations);
        }
        if(seed!=null){
            lda.setSeed(seed);
        }
        if(checkpointInterval!=null){
            lda.setCheckpointInterval(checkpointInterval);
        }
        // docConcentration arrives as semicolon-separated numbers, either one value or one per
        // topic. For example, "0.1;0.2;0.3" splits into three parts and becomes [0.1, 0.2, 0.3].
        // split drops a trailing semicolon, but an empty or non-numeric part, as in ";0.1", makes
        // parseDouble throw NumberFormatException.
        if(!Strings.isNullOrEmpty(docConcentration)){
            String[] dcs = docConcentration.split(";");
            double[] dc = new double[dcs.length];
            for (int i=0;i<dc.length;i++){
                dc[i]=Double.parseDouble(dcs[i]);
            }
            lda.setDocConcentration(dc);
        }
        if(topicConcentration!=null){
            lda.setTopicConcentration(topicConcentration);
        }
        // optimizer is passed through as text, and Spark accepts online or em. learningOffset,
        // learningDecay and subsamplingRate below are used only by the online optimizer.
        if(!Strings.isNullOrEmpty(optimizer)){
            lda.setOptimizer(optimizer);
        }
        if(!Strings.isNullOrEmpty(topicDistributionCol)){
            lda.setTopicDistributionCol(topicDistributionCol);
        }
        if(learningOffset!=null){
            lda.setLearningOffset(learningOffset);
        }
        if(learningDecay!=null){
            lda.setLearningDecay(learningDecay);
        }
        if(subsamplingRate!=null){
            lda.setSubsamplingRate(subsamplingRate);
        }
        if(optimizeDocConcentration!=null){
            lda.setOptimizeDocConcentration(optimizeDocConcentration);
        }
        if(keepLastCheckpoint!=null){
            lda.setKeepLastCheckpoint(keepLastCheckpoint);
        }
        return lda;
    }
    public static LDAModel fit(Dataset<Row> data,
                               String featuresCol,
                               Integer k,
                               Integer maxIterations,
                               Long seed,
                               Integer checkpointInterval,
                               String docConcentration,
                               Double topicConcentration,
                               String optimizer,
                               String topicDistributionCol,
                               Double learningOffset,
                               Double learningDecay,
                               Double subsamplingRate,
                               Boolean optimizeDocConcentration,
                               Boolean keepLastCheckpoint){
        LDA lda = getOperator(featuresCol,k,maxIterations,
                seed,checkpointInterval,docConcentration,topicConcentration,
                optimizer,topicDistributionCol,learningOffset,learningDecay,
                subsamplingRate,optimizeDocConcentration,keepLastCheckpoint);
        return lda.fit(data);
    }
    public static LDAModel fit(LDA lda, Dataset<Row> data){
        return lda.fit(data);
    }

    /**
     * Returns a new Dataset with the topic distribution column added to each row, named by
     * topicDistributionCol when that was set.
     */
    public static Dataset<Row> transform(LDAModel model, Dataset<Row> data){
        return model.transform(data);
    }
}
