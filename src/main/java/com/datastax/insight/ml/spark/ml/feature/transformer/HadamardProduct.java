/*
 * Multiplies each vector in a column, element by element, by a fixed weight vector using Spark's
 * ElementwiseProduct. The weights are given as semicolon-separated text, and getOperator parses
 * and sets them. transform either builds and applies the transformer or applies a prebuilt one.
 * There is no fitting step.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.ElementwiseProduct;
import org.apache.spark.ml.linalg.Vectors;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class HadamardProduct implements DataSetOperator {
    public static ElementwiseProduct getOperator(String inputCol,
                                                 String outputCol,
                                                 String vectorText){
        double[] vectors=null;
        if(vectorText != null && vectorText.length()>0){
            String[] vs = vectorText.split(";");
            vectors = new double[vs.length];
            for(int i=0;i<vectors.length;++i){
                vectors[i]=Double.parseDouble(vs[i]);
            }
        }
        ElementwiseProduct transformer = new ElementwiseProduct()
                .setInputCol(inputCol)
                .setOutputCol(outputCol);
        if(vectors != null){
            // The weights "2;0.5" give the dense vector [2.0, 0.5], so an input of [4.0, 6.0]
            // becomes [8.0, 3.0]. Input vectors must have the same length as the weights.
            transformer.setScalingVec(Vectors.dense(vectors));
        }

        return transformer;
    }

    public static Dataset<Row> transform(Dataset<Row> data,
                                         String inputCol,
                                         String outputCol,
                                         String vectorText){
        ElementwiseProduct transformer = getOperator(inputCol,outputCol,vectorText);
        return transformer.transform(data);
    }

    public static Dataset<Row> transform(ElementwiseProduct transformer,Dataset<Row> data){
        return transformer.transform(data);
    }
}
