/*
 * Weights tokenized documents by TF-IDF. Terms are hashed into term-frequency vectors, then an IDF
 * model is fitted on those vectors and applied back to them.
 */
package com.datastax.insight.ml.spark.mllib.feature;

import com.datastax.insight.spec.RDDOperator;

import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.feature.HashingTF;
import org.apache.spark.mllib.feature.IDF;
import org.apache.spark.mllib.linalg.Vector;

public class TFIDF implements RDDOperator {
    public static JavaRDD<Vector> transform(JavaRDD<List<String>> data, int numFeatures, int minDocFreq) {
        HashingTF hashingTF= null;
        // A numFeatures of zero or less falls back to HashingTF's default bucket count.
        if(numFeatures > 0){
            hashingTF = new HashingTF(numFeatures);
        } else {
            hashingTF = new HashingTF();
        }
        JavaRDD<Vector> vData = hashingTF.transform(data);

        // Terms found in fewer than minDocFreq documents get an IDF weight of zero.
        IDF idf = new IDF(minDocFreq);
        return idf.fit(vData).transform(vData);
    }
}
