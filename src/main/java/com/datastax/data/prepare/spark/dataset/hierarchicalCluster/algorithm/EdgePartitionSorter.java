/*
 * Tags every edge of one partition with that partition's id and returns the tagged pairs sorted by
 * ascending edge weight. The constructor keeps a reference to the given list. sortedPairs builds a
 * new list of the same size and sorts that one with the inner comparator, so the caller's list
 * keeps its order.
 */
package com.datastax.data.prepare.spark.dataset.hierarchicalCluster.algorithm;

import com.datastax.data.prepare.spark.dataset.hierarchicalCluster.entry.WeightedEdge;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import scala.Tuple2;

public class EdgePartitionSorter 
{
    private int partitionId;
    /**
     * The empty list is replaced by the constructor's argument, so a null argument makes
     * sortedPairs throw NullPointerException at edges.size().
     */
    private List<WeightedEdge> edges = new ArrayList<>();

    public EdgePartitionSorter( List<WeightedEdge> edgeList, int partitionId)
    {
        edges = edgeList;
        this.partitionId = partitionId;
    }

    public List<Tuple2<Integer,WeightedEdge>> sortedPairs()
    {
        List<Tuple2<Integer,WeightedEdge>> edgePairs = Lists.newArrayListWithCapacity(edges.size());

        for ( WeightedEdge edge : edges )
        {
            edgePairs.add( new Tuple2<Integer,WeightedEdge>( partitionId, edge ) );
        }

        // Collections.sort is stable, so edges of equal weight keep their input order; the
        // partition id is the same in every pair and takes no part in the ordering.
        Collections.sort( edgePairs, new EdgeWeightComparator() );

        return edgePairs;
    }

    private class EdgeWeightComparator implements Comparator<Tuple2<Integer,WeightedEdge>>
    {
        @Override
        public int compare( Tuple2<Integer, WeightedEdge> o1, Tuple2<Integer,WeightedEdge> o2 )
        {
            WeightedEdge e1 = o1._2;
            WeightedEdge e2 = o2._2;

            // Only the weights are compared; for example, weights 0.5 and 2.0 give -1, and two
            // weights of 1.0 give 0.
            return e1.getWeight() < e2.getWeight()
                        ? -1
                        : e1.getWeight() == e2.getWeight()
                            ? 0
                            : 1;
        }
    }
}
