/*
 * Wraps Spark's RFormula, which turns an R-style model formula into a features vector column and a
 * label column. getOperator sets the columns and the formula. fit inspects the data to learn
 * category levels and column layout, and transform applies that layout.
 */
package com.datastax.insight.ml.spark.ml.feature.selector;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.RFormula;
import org.apache.spark.ml.feature.RFormulaModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class RFormulaWrapper implements DataSetOperator {
    public static RFormula getOperator(String labelCol,
                                       String featuresCol,
                                       String formulaExpr){
        // With the formula "y ~ a + b", y becomes the label and a and b are assembled into the
        // features vector. String columns among them are one-hot encoded.
        return new RFormula()
                .setLabelCol(labelCol)
                .setFeaturesCol(featuresCol)
                .setFormula(formulaExpr)
                ;
    }

    public static RFormulaModel fit(Dataset<Row> data,
                                    String labelCol,
                                    String featuresCol,
                                    String formulaExpr){
        RFormula formula = getOperator(labelCol,featuresCol,formulaExpr);
        return formula.fit(data);
    }

    public static RFormulaModel fit(RFormula formula,Dataset<Row> data){
        return formula.fit(data);
    }

    public static Dataset<Row> transform(RFormulaModel model, Dataset<Row> data){
        return model.transform(data);
    }
}
