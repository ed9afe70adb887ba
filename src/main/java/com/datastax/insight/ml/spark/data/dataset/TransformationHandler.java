/*
 * An Operator whose transform returns the Dataset it is given, unchanged.
 */
package com.datastax.insight.ml.spark.data.dataset;

import com.datastax.insight.spec.Operator;

import org.apache.spark.sql.Dataset;

public class TransformationHandler implements Operator {
    public Dataset transform(Dataset data){
        return data;
    }
}
