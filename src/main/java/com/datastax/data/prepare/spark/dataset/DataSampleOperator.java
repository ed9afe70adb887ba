/*
 * Samples rows from a Spark Dataset in one of three modes: a fixed row count, a fraction of the
 * row count, or a per-row probability. The public entry point parses a JSON configuration into
 * [selector, value] pairs, then dispatches on the sample type to one of three helpers. When the
 * first selector is "balance", each later pair is a filter condition with its own count, ratio or
 * probability, and the per-condition samples are combined. Count and ratio modes gather sampled
 * rows on the driver and rebuild a DataFrame with the original schema through the shared session,
 * while probability mode stays distributed. A second overload accepts a JSON array and forwards
 * its string form.
 */
package com.datastax.data.prepare.spark.dataset;

import com.alibaba.fastjson.JSONArray;
import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.Operator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.types.StructType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSampleOperator implements Operator {

    private static final Logger logger = LoggerFactory.getLogger(DataSampleOperator.class);

    @InsightComponent(
        name = "数据采样",
        description = "数据采样",
        order = 500304
    )
    public static  <T> Dataset<T> dataSample(
            @InsightComponentArg(externalInput = true, name = "data", description = "数据集") Dataset<T> dataset,
            @InsightComponentArg(name = "withReplacement", description = "是否放回抽样") boolean withReplacement,
            @InsightComponentArg(name = "sampleType", description = "Sample类型", items = "absolute,relative,probability", defaultValue = "absolute") String sampleType,
            @InsightComponentArg(name = "editList", description = "配置列表") String json
    ) throws IOException {
        // A null input returns null, not an empty dataset, so callers must handle null.
        if(dataset==null){
            logger.info("dataset is empty!");

            return null;
        }
        // The schema is captured before sampling so that rows collected on the driver can be
        // rebuilt with the same columns.
        StructType schema = dataset.schema();
        // Parsing runs before dispatch, so malformed JSON throws even when the sample type is
        // unrecognised.
        List<List> propertyList  = parsePropertyList(json);

        switch (sampleType){
            case "absolute":
                dataset = absoluteSample(dataset,withReplacement,schema,propertyList);
                break;
            case "relative":
                dataset = relativeSample(dataset,withReplacement,schema,propertyList);
                break;
            case "probability":
                dataset = probabilitySample(dataset,withReplacement,propertyList);
                break;
            // An unrecognised sample type returns the input unchanged.
            default:
                return dataset;
        }

        return dataset;

    }

    /**
     * Turns a JSON list of objects with "selector" and "selectorValue" into [selector, value] pairs.
     * A first selector of "balance" makes the remaining entries filter conditions, each sampled on its own.
     */
    private static List<List> parsePropertyList(String json) throws IOException {

        List<List> propertyList = new ArrayList<>();
        ObjectMapper objectMapper = new ObjectMapper();
        // Each JSON object is read by Jackson as a map, so a missing key becomes a null entry in
        // its pair.
        List<LinkedHashMap<String,Object>> list = objectMapper.readValue(json, List.class);

        for(Map<String,Object> map : list){
            List property = new ArrayList();
            property.add(map.get("selector"));
            property.add(map.get("selectorValue"));
            propertyList.add(property);
        }
        return propertyList;
    }

    /**
     * Takes an exact number of rows with takeSample, which brings them to the driver. Without
     * "balance", only the first pair is read.
     */
    private static <T> Dataset<T> absoluteSample(Dataset<T> dataset,
                                          boolean withReplacement,
                                          StructType schema,
                                          List<List> propertylist){
        List<Row> sampleList = new ArrayList<>();

        // An empty configuration list makes get(0) throw.
        if(!propertylist.get(0).get(0).equals("balance")) {
            // A fractional count is rejected: 2.5 % 1 gives 0.5, so the input is returned
            // unchanged.
            if(Double.parseDouble(propertylist.get(0).get(1).toString())%1!=0){
                logger.info("absoluteSample num must be int type!");

                return dataset;
            }
            int num = Integer.parseInt(propertylist.get(0).get(1).toString());

            // A count of zero also takes the else branch and returns the input unchanged.
            if (num > 0) {
                sampleList.addAll((List<Row>) dataset.javaRDD().takeSample(withReplacement,num));
                // createDataFrame yields rows, so the raw cast is what lets the result match the
                // generic return type.
                return (Dataset) SparkContextBuilder.getSession().createDataFrame(sampleList, schema);
            } else {
                logger.info("absoluteSample num is less than 0!");

                return dataset;
            }
        }else{
            // The "balance" marker entry is skipped, and its value is ignored.
            List<List> balancePropertyList = propertylist.subList(1,propertylist.size());

            for(int i=0;i<balancePropertyList.size();i++){
                if(Double.parseDouble(balancePropertyList.get(i).get(1).toString())%1!=0){
                    logger.info("absoluteSample num must be int type!");

                    return dataset;
                }
                int num = Integer.parseInt(balancePropertyList.get(i).get(1).toString());
                // The selector text is used as a SQL condition, for example "label = 1".
                Dataset ds = dataset.filter(balancePropertyList.get(i).get(0).toString());
                if(num>0){
                    // Samples from each condition are appended in order, so a row matching two
                    // conditions can appear twice.
                    sampleList.addAll(ds.javaRDD().takeSample(withReplacement,num));
                }else{
                    // One non-positive count aborts the whole run, discarding samples already
                    // gathered and returning the full input.
                    logger.info("absoluteSample num is less than 0!");

                    return dataset;
                }
            }

            // If nothing follows "balance", an empty DataFrame with the original schema is
            // returned.
            return (Dataset) SparkContextBuilder.getSession().createDataFrame(sampleList, schema);

        }

    }

    /**
     * Converts a ratio into a row count by multiplying it by the number of rows, then samples that
     * many rows as in count mode.
     */
    private static <T> Dataset<T> relativeSample(Dataset<T> dataset,
                                          boolean withReplacement,
                                          StructType schema,
                                          List<List> propertylist){
        List<Row> sampleList = new ArrayList<>();

        if(!propertylist.get(0).get(0).equals("balance")){

            // The row count comes from collecting the whole dataset to the driver, and the int
            // cast truncates. For example, 0.25 over 10 rows gives 2 rows, while 0.05 over 10 rows
            // gives 0, which returns the input unchanged.
            int num = (int)(Double.parseDouble(propertylist.get(0).get(1).toString())*dataset.collectAsList().size());

            if(num>0) {
                sampleList.addAll((List<Row>) dataset.javaRDD().takeSample(withReplacement,num));
                return (Dataset) SparkContextBuilder.getSession().createDataFrame(sampleList, schema);
            }else{
                logger.info("relativeSample ratio is less than 0!");

                return dataset;
            }

        }else{
            List<List> balancePropertyList = propertylist.subList(1,propertylist.size());
            for(List aBalancePropertyList : balancePropertyList){
                Dataset ds = dataset.filter(aBalancePropertyList.get(0).toString());
                // The ratio applies to the size of the filtered subset, so each condition keeps
                // its own proportion.
                int num = (int)(Double.parseDouble(aBalancePropertyList.get(1).toString())*ds.collectAsList().size());
                if(num>0) {

                    sampleList.addAll(ds.javaRDD().takeSample(withReplacement,num));

                }else{
                    logger.info("relativeSample ratio is less than 0!");

                    return dataset;
                }
            }

            return (Dataset) SparkContextBuilder.getSession().createDataFrame(sampleList, schema);
        }
    }

    /**
     * Uses Dataset.sample, which keeps each row with the given fraction, so the result size varies
     * and no rows are collected to the driver.
     */
    private static <T> Dataset<T> probabilitySample(Dataset<T> dataset,
                                             boolean withReplacement,
                                             List<List> propertylist){
        Dataset<T> ds = null;

        if(!propertylist.get(0).get(0).equals("balance")) {

            double probability = Double.parseDouble(propertylist.get(0).get(1).toString());
            // Only values strictly between 0 and 1 are accepted; 0, 1 or more returns the input
            // unchanged.
            if(probability>0 && probability<1)
                return dataset.sample(withReplacement, probability);
            else {

                logger.info("probabilitySample probability is out of range!");
                return dataset;
            }
        }else{
            List<List> balancePropertyList = propertylist.subList(1,propertylist.size());
            double probability;
            for(int i=0;i<balancePropertyList.size();i++){
                probability = Double.parseDouble(balancePropertyList.get(i).get(1).toString());
                if(probability>0 && probability<1) {
                    // The first condition seeds ds and later ones are unioned onto it, and union
                    // keeps duplicate rows.
                    if (i == 0) {
                        ds = dataset.filter(balancePropertyList.get(i).get(0).toString()).sample(withReplacement, probability);
                    } else {
                        ds = ds.union(dataset.filter(balancePropertyList.get(i).get(0).toString()).sample(withReplacement, probability));
                    }
                }else{
                    logger.info("probabilitySample probability is out of range!");

                    return dataset;
                }
            }
            // When no conditions follow "balance", ds is still null and null is returned.
            return ds;
        }
    }

    @InsightComponent(
        name = "数据采样",
        description = "数据采样",
        order = 500304
    )
    public static  <T> Dataset<T> dataSample(
            @InsightComponentArg(externalInput = true, name = "data", description = "数据集") Dataset<T> dataset,
            @InsightComponentArg(name = "withReplacement", description = "是否放回抽样") boolean withReplacement,
            @InsightComponentArg(name = "sampleType", description = "Sample类型", items = "absolute,relative,probability", defaultValue = "absolute") String sampleType,
            @InsightComponentArg(name = "propertylist", description = "参数列表") JSONArray jsonArray
    ) throws IOException {
        // Both overloads share the same parsing because this one passes the array on as JSON text.
        return dataSample(dataset, withReplacement, sampleType, jsonArray.toString());
    }
}
