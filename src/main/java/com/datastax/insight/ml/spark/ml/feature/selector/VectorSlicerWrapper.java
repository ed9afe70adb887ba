/*
 * Builds a Spark VectorSlicer that copies chosen positions of a vector column into a new, shorter
 * vector. The choice is given as semicolon-separated text. No fitting is needed: transform either
 * builds the slicer from text through getOperator or applies a prebuilt one.
 */
package com.datastax.insight.ml.spark.ml.feature.selector;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.VectorSlicer;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class VectorSlicerWrapper implements DataSetOperator {
    public static VectorSlicer getOperator(String inputCol,
                                           String outputCol,
                                           String names,
                                           String indices){
        // Indices are parsed as integers, so "0;3" gives [0, 3]. Any piece that is not a plain
        // integer, including one with spaces, makes parseInt throw NumberFormatException.
        int[] ins=null;
        if(indices != null && indices.length()>0){
            String[] sps = indices.split(";");
            ins = new int[sps.length];
            for(int i=0;i<ins.length;++i){
                ins[i]=Integer.parseInt(sps[i]);
            }
        }
        VectorSlicer vectorSlicer =new VectorSlicer()
                .setInputCol(inputCol)
                .setOutputCol(outputCol);
        // Like the indices, null or empty names are left unset.
        if(names != null && names.length()>0){
            // Names select entries by attribute name from the vector column's metadata. In the
            // output, entries chosen by index come first, in the given order, followed by those
            // chosen by name.
            vectorSlicer.setNames(names.split(";"));
        }
        if(ins != null){
            vectorSlicer.setIndices(ins);
        }
        return vectorSlicer;
    }
    public static Dataset<Row> transform(Dataset<Row> data,
                                         String inputCol,
                                         String outputCol,
                                         String names,
                                         String indices){
        VectorSlicer vectorSlicer=getOperator(inputCol,outputCol,names,indices);
        return vectorSlicer.transform(data);
    }
    public static Dataset<Row> transform(VectorSlicer vectorSlicer,Dataset<Row> data){
        return vectorSlicer.transform(data);
    }
}
