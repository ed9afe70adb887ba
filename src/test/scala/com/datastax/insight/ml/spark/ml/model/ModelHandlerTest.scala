package com.datastax.insight.ml.spark.ml.model

import com.alibaba.fastjson.JSON
import com.datastax.insight.{TestDb, TestFlow}
import com.datastax.insight.core.action.Action
import com.datastax.insight.core.dag.Parameter
import com.datastax.insight.core.entity.Cache
import com.datastax.insight.core.service.BigdataService
import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.MlFlow._

import java.io.File

import org.junit.Assert.{assertArrayEquals, assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class ModelHandlerTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  /**
   * A tree fitted in a flow is saved to the run's model folder with its d_model_manage row and
   * explained; then loaded by its model id to predict one row in a flow, and several rows as a
   * service calls the component and in a flow.
   */
  @Test def testSaveExplainLoadAndPredict(): Unit = {
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(twoClasses(0)): _*))
      .step("DecisionTreeClassifierWrapper.fit", nulls(S, S) ++ Seq(I, "3") ++ nulls(I, I, D, I, B, I, S): _*)
    flow.flow.node(10, "ModelHandler.save", "org.apache.spark.ml.util.MLWritable", OUT, S, "tree", "boolean", "true").chain(2, 10)
      .node(11, "ModelExplanation.explain", "org.apache.spark.ml.util.MLWritable", OUT).chain(2, 11)
    val path = new File(tmp.getRoot, "model").getAbsolutePath
    TestDb.useForFlow(flow.flow.flowId)
    // the first model saved before its id counter row exists gets a row as well
    TestDb.update("DELETE FROM m_id WHERE pk_name = 'd_model_manage'")
    TestDb.update("DELETE FROM d_model_manage")
    Cache.addCache("modelPath", path)
    flow.run()

    val id = TestDb.query("SELECT id FROM d_model_manage WHERE flow_id = ? AND model_name = 'tree'", Long.box(flow.flow.flowId))
    assertEquals(path, TestDb.query("SELECT model_path FROM d_model_manage WHERE id = ?", id))
    assertEquals("org.apache.spark.ml.classification.DecisionTreeClassificationModel",
      TestDb.query("SELECT model_class FROM d_model_manage WHERE id = ?", id))
    val debug = JSON.parseObject(TestDb.query("SELECT debug_json FROM d_model_manage WHERE flow_id = ? AND debug_json IS NOT NULL",
      Long.box(flow.flow.flowId)).toString)
    assertEquals(1, debug.getIntValue("num"))
    val root = debug.getJSONArray("trees").getJSONObject(0)
    assertTrue(root.toString, root.getString("value").startsWith("feature ") && root.containsKey("left") && root.containsKey("right"))

    val modelId = "md" + id
    val one = new TestFlow().node(1, "ModelHandler.predict", S, modelId, S, "0.9,0.9").chain(0, 1)
    assertEquals("1.0", one.run())
    val several = new Action()
    several.setName("ModelHandler.predict")
    several.setParameters(Array(S, "java.lang.String[]").map { t => val p = new Parameter; p.setType(t); p })
    several.fromComponent(several)
    assertArrayEquals(Array[AnyRef]("0.0", "1.0"),
      BigdataService.invokeDag(several, Array[AnyRef](modelId, Array("0.1,0.2", "0.9,0.9"))).asInstanceOf[Array[AnyRef]])
    // in a flow the rows come as text, ";" between them
    val rows = new TestFlow().node(1, "ModelHandler.predict", S, modelId, "java.lang.String[]", "0.1,0.2;0.9,0.9").chain(0, 1)
    assertArrayEquals(Array[AnyRef]("0.0", "1.0"), rows.run().asInstanceOf[Array[AnyRef]])
  }

  /** A forest of depth 0 is trees of one leaf each: each tree is its prediction. */
  @Test def testExplainTreesOfOneLeaf(): Unit = {
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(twoClasses(0)): _*))
      .step("RandomForestClassifierWrapper.fit", nulls(S, S) ++ Seq(I, "0") ++ nulls(I, I, D, I, B, I, S, D) ++ Seq(I, "2", S, ""): _*)
    flow.flow.node(11, "ModelExplanation.explain", "org.apache.spark.ml.util.MLWritable", OUT).chain(2, 11)
    flow.run()
    val debug = JSON.parseObject(TestDb.query("SELECT debug_json FROM d_model_manage WHERE flow_id = ?", Long.box(flow.flow.flowId)).toString)
    assertEquals(2, debug.getIntValue("num"))
    for (i <- 0 to 1) {
      val tree = debug.getJSONArray("trees").getJSONObject(i)
      assertTrue(tree.toString, tree.getString("value").startsWith("Predict: ") && !tree.containsKey("left"))
    }
  }
}
