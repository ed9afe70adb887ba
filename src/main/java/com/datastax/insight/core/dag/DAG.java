/*
 * Holds a graph as flat lists of vertices and edges and answers every lookup by linear scan. An
 * edge may carry its endpoints as source/target or as start/end, and each method resolves them the
 * same way, preferring source/target and falling back to start/end. addVertex and addEdge skip
 * entries that containsVertex or containsEdge already find.
 */
package com.datastax.insight.core.dag;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)

public class DAG {

  private long id;

  private String name;

  private List<DAGVertex> vertices = new ArrayList<DAGVertex>();
  private List<DAGEdge> edges = new ArrayList<DAGEdge>();


  public static final String START = "start";
  public static final String END = "end";


  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<DAGVertex> getVertices() {
    return vertices;
  }

  public void setVertices(List<DAGVertex> vertices) {
    this.vertices = vertices;
  }

  public List<DAGEdge> getEdges() {
    return edges;
  }

  public void setEdges(List<DAGEdge> edges) {
    this.edges = edges;
  }

  public DAGVertex findVertex(long id) {
    for (DAGVertex v : vertices) {
      if (v.getId() == id) {
        return v;
      }
    }
    return null;
  }

  /**
   * Returns the first vertex of this type, or null if there is none.
   */
  public DAGVertex findVertexByType(String type) {
    for (DAGVertex v : vertices) {
      if (v.getType().equals(type)) {
        return v;
      }
    }
    return null;
  }


  /**
   * 获取边的终点节点
   */
  public List<DAGVertex> getSuccessors(long id) {
    // For example, an edge with source null, start 3 and target 7 makes getSuccessors(3) include
    // vertex 7. One entry is added per matching edge, so parallel edges of different shapes repeat
    // a vertex, and a target id with no vertex adds null.
    List<DAGVertex> vertexList = new ArrayList<DAGVertex>();
    for (DAGEdge e : edges) {
      Long source = e.getSource() == null ? e.getStart() : e.getSource();
      if (source.equals(id)) {
        Long target = e.getTarget() == null ? e.getEnd() : e.getTarget();
        DAGVertex v = findVertex(target.longValue());
        vertexList.add(v);
      }
    }
    return vertexList;
  }

  /**
   * 获取边的起点节点
   */
  public List<DAGVertex> getPredecessors(long id) {
    // Mirrors getSuccessors: matches on the resolved target and collects resolved sources, with
    // the same repeats and nulls.
    List<DAGVertex> vertexList = new ArrayList<DAGVertex>();
    for (DAGEdge e : edges) {
      Long target = e.getTarget() == null ? e.getEnd() : e.getTarget();
      if (target.equals(id)) {
        Long source = e.getSource() == null ? e.getStart() : e.getSource();
        DAGVertex v = findVertex(source.longValue());
        vertexList.add(v);
      }
    }
    return vertexList;
  }

  /**
   * 添加一个点
   */
  public void addVertex(DAGVertex vertex) {
    //如果图中不存在此顶点，则添加
    if (!containsVertex(vertex)) {
      vertices.add(vertex);
    }
  }

  /**
   * 判断一个点是否存在
   */
  public boolean containsVertex(DAGVertex vertex) {
    // Vertices match by id only; the loop scans the whole list without stopping early, which gives
    // the same answer.
    boolean flag = false;
    for (DAGVertex v : vertices) {
      if (v.getId() == vertex.getId()) {
        flag = true;
      }
    }
    return flag;
  }

  /**
   * 添加一条边，已存在则不添加
   */
  public void addEdge(DAGEdge edge) {
    if (!containsEdge(edge)) {
      edges.add(edge);
    }
  }

  /**
   * 判断边是否存在
   */
  public boolean containsEdge(DAGEdge edge) {
    // Edges match when resolved source, resolved target and shape are all equal, so an edge given
    // source 3 matches one given only start 3 for the same target and shape.
    boolean flag = false;
    for (DAGEdge e : edges) {
      Long sourceL = e.getSource() == null ? e.getStart() : e.getSource();
      Long sourceR = edge.getSource() == null ? edge.getStart() : edge.getSource();
      Long targetL = e.getTarget() == null ? e.getEnd() : e.getTarget();
      Long targetR = edge.getTarget() == null ? edge.getEnd() : edge.getTarget();
      if (sourceL.equals(sourceR) && targetL.equals(targetR) && e.getShape().equals(edge.getShape())) {
        flag = true;
      }
    }
    return flag;
  }

  /**
   * Ignores shape, so with several edges between the two ids findAny may return any of them; the
   * Long values unbox for ==, so numbers are compared, not references.
   */
  public Optional<DAGEdge> findEdge(long start, long end) {
    // Resolves endpoints the same way as getSuccessors.
    return edges.stream().filter(e -> (e.getSource() == null ? e.getStart() : e.getSource()) == start
        && (e.getTarget() == null ? e.getEnd() : e.getTarget()) == end).findAny();
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }
}
