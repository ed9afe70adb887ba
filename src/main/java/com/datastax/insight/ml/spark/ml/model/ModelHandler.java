/*
 * Loads, saves and runs saved Spark ML models. Models are stored through MLWritable, and their
 * records go through PersistService calls to InsightDAO. A model is loaded by calling its class's
 * static load(String) through reflection. Feature input arrives as comma-separated doubles, which
 * are turned into dense vectors. predictBatch either calls a PredictionModel directly, or runs a
 * PipelineModel over a one-column DataFrame whose column name it traces back through the stages.
 * If the pipeline has a StringIndexerModel, the numeric predictions are mapped back to its labels.
 */
package com.datastax.insight.ml.spark.ml.model;

import com.datastax.insight.core.entity.Cache;
import com.datastax.insight.core.entity.Model;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.DataSetOperator;
import com.datastax.util.lang.ReflectUtil;
import com.google.common.base.Strings;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.spark.ml.PipelineModel;
import org.apache.spark.ml.PredictionModel;
import org.apache.spark.ml.Transformer;
import org.apache.spark.ml.attribute.Attribute;
import org.apache.spark.ml.attribute.AttributeGroup;
import org.apache.spark.ml.attribute.NumericAttribute;
import org.apache.spark.ml.feature.StringIndexerModel;
import org.apache.spark.ml.linalg.Vector;
import org.apache.spark.ml.linalg.Vectors;
import org.apache.spark.ml.param.shared.HasFeaturesCol;
import org.apache.spark.ml.param.shared.HasInputCol;
import org.apache.spark.ml.param.shared.HasOutputCol;
import org.apache.spark.ml.util.MLWritable;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

public class ModelHandler implements DataSetOperator {


    /**
     * Looks up the stored Model record by id and loads it from its saved class name and path.
     */
    public static MLWritable load(String modelId) {
        Model model = (Model) PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "getModel", new String[]{String.class.getTypeName()},
                new Object[]{modelId});
        return loadModelByClass(model.getModelClass(), model.getPath());
    }

    /**
     * Calls the static load(String) of the named class, as Spark ML model classes provide through
     * MLReadable. The result is cast to MLWritable.
     */
    private static MLWritable loadModelByClass(String modelClass, String modelPath) {
        return (MLWritable) ReflectUtil.invokeStaticMethod(modelClass, "load", new String[]{String.class.getTypeName()}, new Object[]{modelPath});
    }

    @Deprecated
    public static void save(MLWritable writable, String modelName, String path, boolean replace) throws IOException {
        String modelPath;
        // Joins path and modelName with exactly one slash. For example, "/models/" and "/rf" give
        // "/models/rf", and "/models" and "rf" give "/models/rf".
        if (path.endsWith("/") && modelName.startsWith("/")) {
            modelPath = path + modelName.substring(1);
        } else if (!path.endsWith("/") && !modelName.startsWith("/")) {
            modelPath = path + "/" + modelName;
        } else {
            modelPath = path + modelName;
        }
        // Without replace, Spark's writer fails if something already exists at modelPath. With
        // overwrite, the old content is replaced.
        if (replace) {
            writable.write().overwrite().save(modelPath);
        } else {
            writable.write().save(modelPath);
        }
        // The model record is written only after the save succeeds. It holds the flow, batch and
        // flow version ids, the name, the concrete class used later by loadModelByClass, and the
        // path.
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "saveModel", new String[]{
                        Long.class.getTypeName(), Long.class.getTypeName(),
                        Long.class.getTypeName(), String.class.getTypeName(),
                        String.class.getTypeName(), String.class.getTypeName()
                },
                new Object[]{PersistService.getFlowId(), PersistService.getBatchId(), PersistService.getFlowVersionId(),
                        modelName, writable.getClass().getName(), modelPath});
    }

    /**
     * Same as the deprecated save, except that the target path comes from the "modelPath" cache
     * entry. That entry must be present, because toString is called on it.
     */
    public static void save(MLWritable writable, String modelName, boolean replace) throws IOException {
        // userId stays -1 when the cache has no entry or the value does not parse as a long. Parse
        // errors are ignored.
        Object userIdObj = Cache.getCache("userId");
        Long userId = -1L;
        try{
            if(userIdObj != null){
                userId = Long.parseLong(userIdObj.toString());
            }
        }catch (Exception e){ }
        String modelPath = Cache.getCache("modelPath").toString();
        if (replace) {
            writable.write().overwrite().save(modelPath);
        } else {
            writable.write().save(modelPath);
        }
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "saveModel", new String[]{
                        Long.class.getTypeName(), Long.class.getTypeName(),
                        Long.class.getTypeName(), String.class.getTypeName(),
                        String.class.getTypeName(), String.class.getTypeName()
                },
                new Object[]{PersistService.getFlowId(),PersistService.getBatchId(),PersistService.getFlowVersionId(),
                        modelName, writable.getClass().getName(), modelPath});
    }


    public static String predict(String modelId, String feature) {
        MLWritable model = load(modelId);
        return predictSingle(model, feature);
    }

    /**
     * Each element is split on commas into a dense vector. A token that is not a number makes
     * Double.valueOf throw NumberFormatException before any prediction runs.
     */
    public static String[] predict(String modelId, String[] features) {
        MLWritable model = load(modelId);
        List<Vector> vectors = Arrays.stream(features).map(f -> {
            List<Double> feature = Arrays.stream(f.split(",")).map(x -> Double.valueOf(x)).collect(Collectors.toList());
            return Vectors.dense(feature.stream().mapToDouble(x -> x).toArray());
        }).collect(Collectors.toList());
        return predictBatch(model, vectors);
    }

    /**
     * @param feature    格式: 0.2248,2.3829,4.329...  (和训练时的格式一致)
     */
    public static String predict(String modelClass, String modelPath, String feature) {
        // Skips the stored record and loads straight from the given class name and path.
        MLWritable model = loadModelByClass(modelClass, modelPath);
        return predictSingle(model, feature);
    }

    /**
     * @param features   每个元素格式: 0.2248,2.3829,4.329...  (和训练时的格式一致)
     */
    public static String[] predict(String modelClass, String modelPath, String[] features) {
        MLWritable model = loadModelByClass(modelClass, modelPath);
        List<Vector> vectors = Arrays.stream(features).map(f -> {
            List<Double> feature = Arrays.stream(f.split(",")).map(x -> Double.valueOf(x)).collect(Collectors.toList());
            return Vectors.dense(feature.stream().mapToDouble(x -> x).toArray());
        }).collect(Collectors.toList());
        return predictBatch(model, vectors);
    }

    /**
     * Wraps one feature string as a single-element batch and returns the first result. For
     * example, "0.5,1.2" becomes the vector [0.5, 1.2].
     */
    private static String predictSingle(MLWritable model, String feature) {
        List<Double> features = Arrays.stream(feature.split(",")).map(x -> Double.valueOf(x)).collect(Collectors.toList());
        Vector vector = Vectors.dense(features.stream().mapToDouble(x -> x).toArray());
        return predictBatch(model, Arrays.asList(vector))[0];
    }

    /**
     * Results come back in the same order as the input vectors. A plain PredictionModel returns
     * String.valueOf of each double prediction, such as "1.0".
     */
    private static String[] predictBatch(MLWritable model, List<Vector> features) {
        if (model instanceof PredictionModel) {
            PredictionModel predictionModel = (PredictionModel) model;
            return features.stream().map(f -> String.valueOf(predictionModel.predict(f))).toArray(String[]::new);
        } else if (model instanceof PipelineModel) {
            PipelineModel pipelineModel = (PipelineModel) model;
            String predictionCol = null, featuresCol = null, inputCol = null, outputCol = null;
            String[] labels = null;
            // Walks the stages from last to first. It takes predictionCol and featuresCol from the
            // last stages that define them, and labels from a StringIndexerModel. It also traces
            // inputCol backwards, so it ends as the raw column the pipeline reads.
            for (int i = pipelineModel.stages().length - 1; i >= 0; i--) {
                Transformer transformer = pipelineModel.stages()[i];
                if (transformer instanceof StringIndexerModel) {
                    labels = ((StringIndexerModel) transformer).labels();
                }
                if (transformer instanceof PredictionModel && Strings.isNullOrEmpty(predictionCol)) {
                    predictionCol = ((PredictionModel) transformer).getPredictionCol();
                }
                if (transformer instanceof HasFeaturesCol && Strings.isNullOrEmpty(featuresCol)) {
                    featuresCol = ((HasFeaturesCol) transformer).getFeaturesCol();
                }
                // The stage whose output equals featuresCol gives the first inputCol. After that,
                // a stage whose output equals the current inputCol replaces it with its own input.
                // For example, with VectorIndexer(features -> indexedFeatures) and featuresCol
                // indexedFeatures, inputCol becomes "features".
                if (transformer instanceof HasOutputCol) {
                    outputCol = ((HasOutputCol) transformer).getOutputCol();
                    if (transformer instanceof HasInputCol) {
                        if (Strings.isNullOrEmpty(inputCol)) {
                            if (outputCol.equals(featuresCol)) {
                                inputCol = ((HasInputCol) transformer).getInputCol();
                            }
                        } else if (outputCol.equals(inputCol)) {
                            inputCol = ((HasInputCol) transformer).getInputCol();
                        }
                    }
                }
                // The walk stops early once the features column, the raw input column and the
                // labels are all known.
                if (!Strings.isNullOrEmpty(featuresCol)
                        && !Strings.isNullOrEmpty(inputCol)
                        && labels != null) {
                    break;
                }
            }
            // If no input column could be traced, only the last PredictionModel is used, on the
            // raw vectors, and the earlier stages are skipped.
            if (Strings.isNullOrEmpty(inputCol)) {
                for (int i = pipelineModel.stages().length - 1; i >= 0; i--) {
                    Transformer transformer = pipelineModel.stages()[i];
                    if (transformer instanceof PredictionModel) {
                        return features.stream().map(f -> String.valueOf(((PredictionModel) transformer).predict(f))).toArray(String[]::new);
                    }
                }
            }
            SparkSession spark = SparkSession.builder().getOrCreate();
            NumericAttribute defaultAttribute = NumericAttribute.defaultAttr();
            // The vector size is taken from the first input, so every vector must have that length
            // and the list must not be empty. Each slot gets a numeric ML attribute named f1, f2
            // and so on.
            int featureSize = features.get(0).size();
            Attribute[] attributes = new Attribute[featureSize];
            for (int i = 0; i < featureSize; i++) {
                attributes[i] = defaultAttribute.withName("f" + (i + 1));
            }
            AttributeGroup group = new AttributeGroup(inputCol, attributes);
            StructType structType = new StructType(new StructField[]{group.toStructField()});
            // Builds a one-column DataFrame named inputCol, with the attribute group as column
            // metadata, and runs the whole pipeline over it.
            Dataset<Row> dataSet = spark.createDataFrame(features.stream().map(f -> RowFactory.create(f)).collect(Collectors.toList()), structType);
            Dataset<Row> result = pipelineModel.transform(dataSet);
            if (!Strings.isNullOrEmpty(predictionCol)) {
                String finalPredictionCol = predictionCol;
                // With labels, the double prediction is cast to an int index into them. For
                // example, a prediction of 1.0 with labels ["yes", "no"] gives "no".
                if (labels == null) {
                    return result.select(finalPredictionCol).collectAsList().stream()
                            .map(r -> String.valueOf(r.getDouble(r.fieldIndex(finalPredictionCol)))).toArray(String[]::new);
                } else {
                    String[] finalLabels = labels;
                    return result.select(finalPredictionCol).collectAsList().stream()
                            .map(r -> finalLabels[(int) r.getDouble(r.fieldIndex(finalPredictionCol))]).toArray(String[]::new);
                }
            }
        }
        // Reached for a model that is neither a PredictionModel nor a PipelineModel, and for a
        // pipeline that has no prediction column.
        throw new UnsupportedOperationException("predict method is no support for Class:" + model.getClass().getTypeName());
    }

    /**
     * Fetches the user's system settings through InsightDAO and casts the result to a string map
     * without checking its type.
     */
    private static Map<String, String> loadSystemSettings(Long userId) {
        Object result = PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "getSystemSettings",
                new String[]{Long.class.getTypeName()},
                new Object[]{userId});
        return (Map<String, String>) result;
    }

    private static String joinStorePath(String storeHome, String storePath) {
        if (storeHome.toLowerCase().startsWith("hdfs://")) {
            if (storeHome.endsWith("/") && storePath.startsWith("/")) {
                return storeHome + storePath.substring(1);
            } else if (!storeHome.endsWith("/") && !storePath.startsWith("/")) {
                return storeHome + "/" + storePath;
            } else {
                return storeHome + storePath;
            }
        } else {
            return Paths.get(storeHome, storePath).toString();
        }
    }

}
