/*
 * Turns a graph dataset into a Hadoop SequenceFile of weighted edges. The constructor pulls the
 * distinct ids from the first two columns to the driver and numbers them. It keeps a forward map
 * (id string to integer) and a reverse map (integer to id string). writeEdges then parses each row
 * with the forward map, spreads the edges over numSplits partitions, wraps them as EdgeWritable
 * and saves them. createSubgraphIdFiles writes one text line per split index, and deleteHdfsFile
 * clears an output path.
 */
package com.datastax.data.prepare.spark.dataset.hierarchicalCluster;

import com.datastax.data.prepare.spark.dataset.hierarchicalCluster.entry.ClusterPoint;
import com.datastax.data.prepare.spark.dataset.hierarchicalCluster.entry.WeightedEdge;
import com.datastax.data.prepare.spark.dataset.hierarchicalCluster.writable.EdgeWritable;
import com.datastax.data.prepare.spark.dataset.hierarchicalCluster.writable.RecordWritable;
import com.datastax.insight.core.driver.SparkContextBuilder;
import com.google.common.collect.Lists;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.mapred.SequenceFileOutputFormat;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

import scala.Tuple2;

/***
 * 
 * 把处理好的图数据写成SequenceFile文件
 *
 */
public class GraphDataWriter {
    private final JavaSparkContext sparkContext;
    /**
     * _1 maps each id string to an Integer and _2 maps that Integer back, so both always hold the
     * same number of entries.
     */
    private final Tuple2<Map, Map> userMaps;

    <T> GraphDataWriter(Dataset<T> graphDataframe) {
        // The context is obtained before buildIdMaps runs, because that method triggers Spark jobs
        // through collectAsList.
        this.sparkContext = this.createSparkContext();
        this.userMaps = this.buildIdMaps(graphDataframe);
    }

    public <T> void writeEdges(Dataset<T> graphDataframe, int numSplits, String outputLoc) {
        // The forward map is captured inside EdgeParser, so it is serialized and shipped to every
        // task.
        JavaRDD<WeightedEdge> edges = graphDataframe.toJavaRDD()
                .map(new EdgeParser<T>(this.userMaps._1()));
        this.saveEdgesAsSequenceFile(edges, numSplits, outputLoc);
    }

    private <T> Tuple2<Map, Map> buildIdMaps(Dataset<T> graphDataframe) {
        String[] columns = graphDataframe.columns();
        // Only the first two columns are read, and getString throws ClassCastException if they are
        // not string columns.
        Dataset<Row> sourceDataFrame = graphDataframe.select(columns[0]).distinct();
        Dataset<Row> destinationDataFrame = graphDataframe.select(columns[1]).distinct();
        // A shared set means an id that appears as both source and destination receives a single
        // number.
        Set<String> userIdSet = new HashSet<String>();
        List<Row> sourceIdList = sourceDataFrame.collectAsList();
        List<Row> destinationIdList = destinationDataFrame.collectAsList();
        Iterator rowIterator = sourceIdList.iterator();

        while (rowIterator.hasNext()) {
            Row row = (Row) rowIterator.next();
            userIdSet.add(row.getString(0));
        }

        rowIterator = destinationIdList.iterator();

        while (rowIterator.hasNext()) {
            Row row = (Row) rowIterator.next();
            userIdSet.add(row.getString(0));
        }

        HashMap map2id = new HashMap();
        HashMap id2map = new HashMap();
        int counter = 0;

        // Numbers follow HashSet iteration order rather than sorted order; three distinct ids get
        // 0, 1 and 2 in some unspecified assignment.
        for (Iterator idIterator = userIdSet.iterator(); idIterator.hasNext(); ++counter) {
            String id = (String) idIterator.next();
            map2id.put(id, counter);
            id2map.put(counter, id);
        }

        return new Tuple2(map2id, id2map);
    }

    public JavaSparkContext createSparkContext() {
        return SparkContextBuilder.getJContext();
    }

    public JavaSparkContext getSparkContext() {
        return this.sparkContext;
    }

    /**
     * Counts distinct ids across both columns, not rows or edges.
     */
    public int getNumPonits() {
        return this.userMaps._1().size();
    }

    public Map getIdUserMap() {
        return this.userMaps._2();
    }

    public void createSubgraphIdFiles(String outputLoc, int numSplits) {
        // Fills the list with the strings 0 to numSplits-1, one per split.
        List<String> subgraphs = Lists.newArrayListWithCapacity(numSplits);

        for (int i = 0; i < numSplits; ++i) {
            subgraphs.add(String.valueOf(i));
        }

        System.out.println("create idSubgraph files: " + outputLoc);

        try {
            // With as many slices as elements, each part file holds one index line.
            this.sparkContext.parallelize(subgraphs, numSplits).saveAsTextFile(outputLoc);
        } catch (Exception e) {
            throw new RuntimeException("create idSubgraph files failed: " + outputLoc, e);
        }
    }

    private void saveEdgesAsSequenceFile(JavaRDD<WeightedEdge> javaRDDRows, int numSplits, String outputLoc) {
        // coalesce with shuffle set to true can raise or lower the partition count, so the output
        // has exactly numSplits part files.
        JavaPairRDD pointsPairToWrite = javaRDDRows
                .coalesce(numSplits, true)
                .mapToPair(new GraphDataWriter.EdgeToWritable());

        try {
            // Keys are NullWritable, so only the EdgeWritable values carry data.
            pointsPairToWrite.saveAsHadoopFile(outputLoc, NullWritable.class, EdgeWritable.class,
                    SequenceFileOutputFormat.class);
        } catch (Exception e) {
            throw new RuntimeException("save edges failed: " + outputLoc, e);
        }

    }

    public static final class EdgeParser<T> implements Function<T, WeightedEdge> {
        private static final long serialVersionUID = 1L;
        private final Map map;

        public EdgeParser(Map map) {
            this.map = map;
        }

        public WeightedEdge parseEdge(T row) throws CloneNotSupportedException {
            String line = row.toString();
            // Row.toString yields a form like [u1,u2,0.5], which becomes tokens u1, u2 and 0.5.
            // That gives the edge (id of u1, id of u2, -0.5). Ids containing commas or brackets
            // would shift or alter the tokens.
            line = line.replace("[", "").replace("]", "").trim();
            String[] tokens = line.toString().split(",");
            // An id missing from the map makes get return null, and toString then throws
            // NullPointerException, failing the task.
            Integer source = Integer.valueOf(this.map.get(tokens[0]).toString());
            Integer destiantion = Integer.valueOf(this.map.get(tokens[1]).toString());
            // the weight is stored negated
            Double wt = -(new Double(tokens[2]));
            return new WeightedEdge(source, destiantion, wt);
        }

        @Override
        public WeightedEdge call(T v1) throws Exception {
            return this.parseEdge(v1);
        }

    }

    public static final class RecordToWritable implements
            PairFunction<ClusterPoint, NullWritable, RecordWritable> {
        private static final long serialVersionUID = 1L;

        /**
         * Pairs a NullWritable key with a RecordWritable built from currentRow.copy() instead of
         * the point itself.
         */
        public Tuple2<NullWritable, RecordWritable> toWritablePair(ClusterPoint currentRow)
                throws CloneNotSupportedException {
            return new Tuple2(NullWritable.get(), new RecordWritable(
                    currentRow.copy()));
        }

        @Override
        public Tuple2<NullWritable, RecordWritable> call(ClusterPoint t) throws Exception {
            return this.toWritablePair(t);
        }

    }

    public static final class EdgeToWritable implements
            PairFunction<WeightedEdge, NullWritable, EdgeWritable> {
        private static final long serialVersionUID = 1L;

        public Tuple2<NullWritable, EdgeWritable> toWritablePair(WeightedEdge currentRow)
                throws CloneNotSupportedException {
            // Wraps the result of copy() rather than the incoming edge object.
            return new Tuple2(NullWritable.get(), new EdgeWritable(currentRow.copy()));
        }

        @Override
        public Tuple2<NullWritable, EdgeWritable> call(WeightedEdge t) throws Exception {
            return this.toWritablePair(t);
        }

    }

    /**
     * The file system is chosen from the path's URI scheme, and the delete is recursive. A missing
     * path does nothing, and any error is only printed, so callers never see a failure.
     */
    public static void deleteHdfsFile(String tmp) {
        try {
            FileSystem fs = FileSystem.get(new URI(tmp), new Configuration());
            Path outPut = new Path(tmp);
            if (fs.exists(outPut)) {
                fs.delete(outPut, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
