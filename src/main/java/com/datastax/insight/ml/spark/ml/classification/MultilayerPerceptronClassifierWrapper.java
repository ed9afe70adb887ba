/*
 * Builds and trains Spark ML multilayer perceptron classifiers, turning a text layer description
 * into the integer layer array Spark needs. getOperator creates a new classifier and sets only the
 * parameters that were provided. Null numbers and null or empty strings keep Spark's defaults. The
 * long fit overload configures through getOperator and trains, the short one trains a ready
 * estimator, and transform applies the trained model.
 */
package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.classification.MultilayerPerceptronClassificationModel;
import org.apache.spark.ml.classification.MultilayerPerceptronClassifier;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class MultilayerPerceptronClassifierWrapper implements DataSetOperator {

    /**
     * layer must be given for a usable network, because Spark has no default layer sizes. The
     * first size must match the feature vector length, and the last must match the number of
     * classes.
     */
    public static MultilayerPerceptronClassifier getOperator(String featuresCol,
                                                             String	labelCol,
                                                             String layer,
                                                             Integer blockSize,
                                                             Long seed,
                                                             Integer maxIterations,
                                                             Double tol,
                                                             Double stepSize,String solver) {
        MultilayerPerceptronClassifier  classifier = new MultilayerPerceptronClassifier();
        if(!Strings.isNullOrEmpty(featuresCol)){
            classifier.setFeaturesCol(featuresCol);
        }
        if(!Strings.isNullOrEmpty(labelCol)){
            classifier.setLabelCol(labelCol);
        }

        // layer sizes are given as a ';'-separated list
        if(!Strings.isNullOrEmpty(layer)){
            // Example: "4;5;3" splits into {"4","5","3"} and becomes {4, 5, 3}, meaning 4 inputs,
            // one hidden layer of 5 and 3 output classes. split drops trailing empty pieces, so
            // "4;5;" gives {4, 5}. parseInt does not trim, so "4; 5" or "4;;3" throws
            // NumberFormatException and no classifier is returned.
            String[] ls = layer.split(";");
            int[] layers = new int[ls.length];
            for(int i=0;i<layers.length;i++){
                layers[i]=Integer.parseInt(ls[i]);
            }
            classifier.setLayers(layers);
        }
        // blockSize is how many rows are stacked into one matrix for computation, and Spark
        // requires it to be positive.
        if(blockSize!=null){
            classifier.setBlockSize(blockSize);
        }
        if(seed!=null){
            classifier.setSeed(seed);
        }
        if(maxIterations!=null){
            classifier.setMaxIter(maxIterations);
        }
        if(tol!=null){
            classifier.setTol(tol);
        }
        if(stepSize!=null){
            classifier.setStepSize(stepSize);
        }
        // solver is passed as text, and Spark accepts only its supported optimizer names, l-bfgs
        // and gd.
        if(!Strings.isNullOrEmpty(solver)){

            classifier.setSolver(solver);
        }
        return classifier;
    }


    /**
     * Parameters follow the same order as getOperator after the dataset. A malformed layer string
     * fails here with NumberFormatException before training starts.
     */
    public static MultilayerPerceptronClassificationModel fit(Dataset<Row> dataset, String featuresCol, String labelCol, String layer,
                                              Integer blockSize, Long seed, Integer maxIterations,
                                              Double tol, Double stepSize,String solver) {

        MultilayerPerceptronClassifier  classifier = getOperator(featuresCol,labelCol,layer,blockSize,seed,maxIterations,tol,stepSize,solver);
        return classifier.fit(dataset);
    }

    public static MultilayerPerceptronClassificationModel fit(MultilayerPerceptronClassifier classifier, Dataset<Row> dataset) {
        return classifier.fit(dataset);
    }

    /**
     * Returns a new Dataset with the model's prediction columns added.
     */
    public static Dataset<Row> transform(MultilayerPerceptronClassificationModel model, Dataset<Row> dataset) {
        return model.transform(dataset);
    }
}
