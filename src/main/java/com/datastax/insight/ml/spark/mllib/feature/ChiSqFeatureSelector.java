package com.datastax.insight.ml.spark.mllib.feature;

import com.datastax.insight.spec.RDDOperator;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.feature.ChiSqSelector;
import org.apache.spark.mllib.feature.ChiSqSelectorModel;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;

/**
 * Coarsens features into integer buckets, then keeps the numFeatures columns that the chi-squared
 * test ranks as most relevant.
 */
public class ChiSqFeatureSelector implements RDDOperator {
    /**
     * bins is the bucket width, not a bucket count; it must be nonzero, since dividing by zero
     * gives infinite or NaN features.
     */
    public static JavaRDD<LabeledPoint> fit(JavaRDD<LabeledPoint> data, int bins, int numFeatures) {
        // Discretize features by dividing them by bins since ChiSqSelector requires categorical features
        // Although features are doubles, the ChiSqSelector treats each unique value as a category
        JavaRDD<LabeledPoint> discretizedData = data.map(new Function<LabeledPoint, LabeledPoint>() {
            public LabeledPoint discretize(LabeledPoint lp) {
                double[] discretizedFeatures = new double[lp.features().size()];
                for (int i = 0; i < lp.features().size(); ++i) {
                    // For example, value 17 with bins 5 becomes floor(3.4) = 3; negative values go
                    // toward minus infinity, so -1 becomes -1.
                    discretizedFeatures[i] = Math.floor(lp.features().apply(i) / bins);
                }
                return new LabeledPoint(lp.label(), Vectors.dense(discretizedFeatures));
            }

            @Override
            public LabeledPoint call(LabeledPoint o) throws Exception {
                return discretize(o);
            }
        });

        // Create ChiSqSelector that will select numFeatures of the most relevant features
        final ChiSqSelector selector = new ChiSqSelector(numFeatures);

        // Create ChiSqSelector model (selecting features)
        final ChiSqSelectorModel transformer = selector.fit(discretizedData.rdd());

        // Filter the selected features from each feature vector
        JavaRDD<LabeledPoint> filteredData = discretizedData.map(new Function<LabeledPoint, LabeledPoint>() {
            // The output keeps the bucketed values rather than the original features, limited to
            // the selected columns.
            public LabeledPoint transformPoint(LabeledPoint lp) {
                return new LabeledPoint(lp.label(), transformer.transform(lp.features()));
            }

            @Override
            public LabeledPoint call(LabeledPoint o) throws Exception {
                return transformPoint(o);
            }
        });
        return filteredData;
    }
}
