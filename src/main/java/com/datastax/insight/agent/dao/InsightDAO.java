/*
 * Reads and writes the platform's MySQL metadata tables over one JDBC connection that the
 * constructor opens from cached settings. Queries map rows onto entity beans through DbUtils
 * handlers, and SQL aliases rename columns so they match bean property names. Every data method
 * catches SQLException, prints it and returns null, -1, 0 or an empty value instead of throwing.
 * saveModel gathers project, subject, asset and asset-type details through the getters here and
 * reserves an id from the m_id counter table before inserting a model row. saveModelMetrics and
 * the insert branch of saveModelDebugJson take their ids from the same counter, and all queries go
 * through the shared conn field.
 */
package com.datastax.insight.agent.dao;

import com.datastax.insight.agent.entity.Asset;
import com.datastax.insight.agent.entity.Component;
import com.datastax.insight.agent.entity.Project;
import com.datastax.insight.agent.entity.SettingItem;
import com.datastax.insight.agent.entity.Subject;
import com.datastax.insight.core.entity.Cache;
import com.datastax.insight.core.entity.DBSource;
import com.datastax.insight.core.entity.Datum;
import com.datastax.insight.core.entity.Model;
import com.datastax.util.db.ConnUtil;
import com.datastax.util.lang.StringUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * 数据获取类。
 */
public class InsightDAO {

  /**
   * The single connection opened in the constructor and reused by every query and update in this
   * object.
   */
  protected Connection conn;
  //数据库连接URL模板
  private static final String URL = "jdbc:mysql://${db.address}/${db.schema}?useUnicode=true&characterEncoding=UTF-8&allowMultiQueries=true";
  
  public InsightDAO() {
    //从缓存中读取数据库连接参数
	String host = URL.replace("${db.address}", Cache.getCache("address").toString())
	.replace("${db.schema}", Cache.getCache("schema").toString());
    conn = ConnUtil.createConnection("com.mysql.jdbc.Driver", host, Cache.getCache("username").toString(), Cache.getCache("password").toString());
  }

  /**
   * 获取Spark组件列表
   * @return 组件实例列表。
   */
  public List<Component> getSparkComponents() {
    QueryRunner qRunner = new QueryRunner();
    String sql = "select * from d_component where platform='spark'";
    List<Component> cList = null;
    try {
      // BeanListHandler fills each Component by matching column names to property names. On
      // SQLException the message is printed and null, not an empty list, is returned.
      cList = qRunner.query(conn, sql, new BeanListHandler<Component>(Component.class));
    } catch (SQLException ex) {
      System.out.println("获取Spark组件列表时出错：" + ex.getMessage());
    }
    return cList;
  }

  /**
   * 获取组件列表
   * @return 组件实例列表。
   */
  public List<Component> getAllComponents() {
    QueryRunner qRunner = new QueryRunner();
    // Same mapping as getSparkComponents but without the platform filter, so components of every
    // platform come back.
    String sql = "select * from d_component";
    List<Component> cList = null;
    try {
      cList = qRunner.query(conn, sql, new BeanListHandler<Component>(Component.class));
    } catch (SQLException ex) {
      System.out.println("获取组件列表时出错：" + ex.getMessage());
    }
    return cList;
  }

  /**
   * 获取数据源列表。
   * @return 数据源列表。
   */
  public List<DBSource> getDBSources() {
    QueryRunner qRunner = new QueryRunner();
    // Joins each data source to its type row so that driver_class arrives as the driver property.
    // A source whose type has no m_dbtype row is dropped by the inner join.
    String sql = "select ds.id as id,ds.url as url,ds.user as user,ds.password as password,dt.driver_class as driver  from d_dbsource ds,m_dbtype dt where ds.type=dt.id";
    List<DBSource> cList = null;
    try {
      cList = qRunner.query(conn, sql, new BeanListHandler<DBSource>(DBSource.class));
    } catch (SQLException ex) {
      System.out.println("获取数据源列表时出错：" + ex.getMessage());
    }
    return cList;
  }
  
  /**
   * 获取通用模型列表。
   * @return 通用模型列表。
   */
  public List<Model> getModels() {
    QueryRunner qRunner = new QueryRunner();
    // The aliases rename the columns to the name, description and path properties of Model.
    // model_class is not selected here as it is in getModel, so modelClass stays unset in these
    // beans.
    String sql = "select id, model_name as name,usage_description as  description,model_path as  path from d_model_manage";
    List<Model> cList = null;
    try {
      cList = qRunner.query(conn, sql, new BeanListHandler<Model>(Model.class));
    } catch (SQLException ex) {
      System.out.println("获取通用模型列表时出错：" + ex.getMessage());
    }
    return cList;
  }
  
  /**
   * 获取离线模型。
   * @param modelId 通用的ID
   * @return 离线模型。
   */
  public Model getModel(String modelId) {
    QueryRunner qRunner = new QueryRunner();
    String sql = null;
    sql = "select id, model_name as name,usage_description as  description,model_path as  path, model_class as modelClass from d_model_manage where id = ?";
    //去掉ID前两位前缀后得到数字ID
    Long id = Long.parseLong(modelId.substring(2));
    Model model = null;
    try {
      // BeanHandler gives null when no row has this id.
      model = qRunner.query(conn, sql, id, new BeanHandler<Model>(Model.class));
    } catch (SQLException ex) {
      System.out.println("获取通用模型列表时出错：" + ex.getMessage());
    }
    return model;
  }

  /**
   * 获取数据源树数据。
   * @return 数据源列表。
   */
  public List<Datum> getDatum() {
    QueryRunner qRunner = new QueryRunner();
    // Rows come back as one flat list in no defined order; parentId is what links each Datum node
    // to its parent.
    String sql = "select id, name, description, node_type as nodeType, parent_id as parentId, file_name as fileName, path from d_data_set";
    List<Datum> datumList = null;
    try {
      datumList = qRunner.query(conn, sql, new BeanListHandler<Datum>(Datum.class));
    } catch (SQLException ex) {
      System.out.println("获取数据源列表时出错：" + ex.getMessage());
    }
    return datumList;
  }

  /**
   * 从数据库中获取DAG流图流程的DAG JSON数据。
   * @param projectId 项目ID
   * @param flowId 流程ID
   * @return  DAG图的JSON数据。
   */
  public String getDAGJson(long projectId, long flowId) {
    // The row is looked up by flowId alone, and dag_json is read as an ASCII stream that
    // StringUtil turns into a String.
    String sql = "select dag_json from d_dag_flow where id=?";
    try {
      PreparedStatement pstm = conn.prepareStatement(sql);
      pstm.setLong(1, flowId);
      ResultSet rs = pstm.executeQuery();
      // A flow with no row gives null, as does a SQLException below.
      if (!rs.next()) {
        return null;
      }
      InputStream inputStream = rs.getAsciiStream(1);
      return StringUtil.streamToString(inputStream);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;

  }


  /**
   * WebService组件属性存库
   * @param name 服务名称
   * @param componentId 组件id
   */
  public void saveRestConfig(String name, Long componentId) {
    // Each call inserts a new row, so saving the same name twice gives two rows.
    String sql = "INSERT INTO restservice(`name`, `cid`) VALUES (?, ?);";
    QueryRunner qRunner = new QueryRunner();
    try {
      qRunner.update(conn, sql, name, componentId);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * 模型信息储存
   * @param flowId 流程id
   * @param batchId 批次id
   * @param flowVersionId 流程版本id
   * @param modelName 模型名称
   * @param modelClass 模型类
   * @param path 模型存储路径
   * @return 保存成功条数
   */
  public int saveModel(Long flowId, Long batchId, Long flowVersionId, String modelName, String modelClass, String path) {
    // -1 marks a failure. The insert's row count replaces it, and an early 0 is returned when no
    // id is obtained.
    int result = -1;
    try {
      // getProjectId yields -1 only on a SQLException, and null when the flow has no d_dag_flow
      // row.
      Long projectId = getProjectId(flowId);

      String modelCode = Cache.getCache("modelCode").toString();
      QueryRunner runner = new QueryRunner();

      //设置模型ID规则 用创建时间做标志
      String identity = getModelIdentity(System.currentTimeMillis());

      //当前登录用户
      Long uId=-1L;
      // A missing or non-numeric cached userId leaves the creator as -1 instead of aborting the
      // save.
      Object userId = Cache.getCache("userId");
      if(userId != null) {
    	  try {
    		  uId = Long.parseLong(userId.toString());
    	  } catch (Exception e) {
    		  e.printStackTrace();
    	  }
      }
     
      // Missing project, subject or asset rows leave the fields below at their defaults, -1 for
      // the subject id and empty strings for the rest, so the insert still runs. subject_id is
      // copied from the project even when its subject row is missing.
      Project project = this.getProjectById(projectId);
      Long subject_id=-1L;
      String projectName="";
      String subjectName="";
      String subjectCode="";
      String assetCode="";
      String assetTypeCode="";
      if(project !=null) {
    	  projectName =project.getName();
    	  if(project.getSubject_id() !=null) {
    		  Subject subject=this.getSubjectById(project.getSubject_id());
    		  subject_id=project.getSubject_id();
    		  if(subject !=null) {
    			  subjectName = subject.getName();
    			  subjectCode = subject.getCode();
    		  }
    	  }
    	  if(project.getAsset_id() !=null) {
    		  Asset asset = this.getAssetById(project.getAsset_id());
    		  if(asset !=null) {
    			  assetCode=asset.getAsset_code();
    			  if(asset.getAsset_type_id() !=null) {
    				  assetTypeCode=this.getAssetTypeCodeById(asset.getAsset_type_id());
    			  }
    		  }
    	  }
      }
      // Reserves the next d_model_manage id from the m_id counter. The counter is already advanced
      // when the insert runs, so a failed insert leaves a gap.
      Long maxId = getId("d_model_manage");
      // getId counts from 1, also when it creates the m_id row, so a zero id does not come back.
      if(maxId==0){
        return 0;
      }
      String sql4insert = "insert into d_model_manage (id, project_id, flow_id, model_name, model_class, model_path,flow_type,identity,project_name,subject_id,subject_name,subject_code,asset_code,asset_type_code,create_time,status,on_offline,model_tpye,model_release,model_code,create_by) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

      // The 21 parameters line up with the 21 columns. A new model is typed DAG with status
      // NOT_RELEASE, OFF_LINE, model_tpye INTERNAL and model_release 0, and create_time is set to
      // the current time.
      result = runner.update(conn, sql4insert, maxId, projectId, flowId, modelName, modelClass, path, "DAG", identity,projectName,subject_id,subjectName,subjectCode,assetCode,assetTypeCode, new java.util.Date(),"NOT_RELEASE", "OFF_LINE", "INTERNAL", 0,modelCode,uId);
      System.out.println("model is saved with success, path: ");

    } catch (SQLException e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * 根据id返回project
   */
  public Project getProjectById(Long id) {
	    QueryRunner qRunner = new QueryRunner();
	    String sql = null;
	    // Only name, asset_id and subject_id are selected, so other Project properties keep their
	    // defaults. A missing row gives null.
	    sql = "select name,asset_id,subject_id from d_project where id = ?";
	    Project project = null;
	    try {
	    	project = qRunner.query(conn, sql, id, new BeanHandler<Project>(Project.class));
	    } catch (SQLException ex) {
	      System.out.println("获取poject时出错：" + ex.getMessage());
	    }
		return project;
	  }
  /**
   * 通过id获取d_subject中的专题code和name
   */
  public Subject getSubjectById(Long id) {
	    QueryRunner qRunner = new QueryRunner();
	    String sql = null;
	    // Only code and name are filled, which is all saveModel copies into the model row.
	    sql = "select code, name  from d_subject where id = ?";
	    Subject subject = null;
	    try {
	    	subject = qRunner.query(conn, sql, id, new BeanHandler<Subject>(Subject.class));
	    } catch (SQLException ex) {
	      System.out.println("获取subject列表时出错：" + ex.getMessage());
	    }
		return subject;
	  }
  /**
   * 通过id获取asset时asset_type_id和asset_code
   */
  public Asset getAssetById(Long id) {
	    QueryRunner qRunner = new QueryRunner();
	    String sql = null;
	    // asset_type_id is the link saveModel follows into getAssetTypeCodeById.
	    sql = "select asset_code,asset_type_id from d_asset where id = ?";
	    Asset asset = null;
	    try {
	    	asset = qRunner.query(conn, sql, id, new BeanHandler<Asset>(Asset.class));
	    } catch (SQLException ex) {
	      System.out.println("获取asset时出错：" + ex.getMessage());
	    }
		return asset;
	  }
  /**
   * 通过id获取d_asset_type中的asset_type_code
   */
  public String getAssetTypeCodeById(Long id) {
	    QueryRunner qRunner = new QueryRunner();
	    String sql = null;
	    sql = "select asset_type_code from d_asset_type where id = ?";
	    // Stays empty when no d_asset_type row matches or the query fails, and saveModel stores
	    // that empty string as the code.
	    String asset = "";
	    try {
	    	PreparedStatement pstm = conn.prepareStatement(sql);
	        pstm.setLong(1, id);
	        ResultSet rs = pstm.executeQuery();
	        if (rs.next()) {
	          InputStream inputStream = rs.getAsciiStream(1);
	          asset = StringUtil.streamToString(inputStream);
	        }
	    } catch (SQLException ex) {
	      System.out.println("获取assettype时出错：" + ex.getMessage());
	    }
		return asset;
	  }

  private String getModelIdentity(Long time){
    // Builds a 16-character identity: 14 digits of local time to the second, then a two-digit
    // random suffix. nextInt(99) gives 0 to 98, and values below 10 get a leading zero, so 7
    // becomes 07 and 42 stays 42. Two saves in the same second differ only through the suffix.
    DateTimeFormatter ftf = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    StringBuilder identity = new StringBuilder
            (ftf.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault())));

    Random random = new Random();
    int value = random.nextInt(99);
    if(value >= 10){
      identity.append(value);
    }else {
      identity.append("0" + value);
    }

    return identity.toString();
  }

  //从m_id表取下一个主键值并回写计数
  private long getId(String key) throws SQLException{
    // With no m_id row for the key, a row holding 1 is inserted and 1 is returned. With 5 stored,
    // the row is updated to 6 and 6 is returned. The id returned always equals the value written
    // back.
    Long id=null;
	String sqlId = "select pk_value from m_id where pk_name=?";
    QueryRunner runner = new QueryRunner();
    // ScalarHandler yields the first column of the first row, or null when the key has no row, and
    // null selects the insert branch.
    Long maxId = runner.query(conn, sqlId, new ScalarHandler<Long>(),key);
    if(maxId==null){
      maxId=0l;
      id=maxId+1l;
      maxId++;
      String sql = "insert into m_id(pk_name,pk_value) values(?,?)";
      runner.update(conn, sql,key,maxId);
    }else{
      id=maxId+1l;
      maxId++;
      String sql = "update m_id set pk_value=? where pk_name=?";
      runner.update(conn, sql,maxId,key);
    }
	return id;
  }

  /**
   * DAG的模型指标数据
   * @param flowId 流程id
   * @param metrics 模型指标
   * @return 结果
   */
  public int saveModelMetrics(Long flowId, String metrics) {
    int result = -1;
    QueryRunner runner = new QueryRunner();
    try {
      // Uses its own m_id key, so metric ids follow a sequence separate from d_model_manage.
      Long maxId = getId("d_dag_metrics");
      
      // The cached object is passed as is, so create_by can be null here, where saveModel would
      // store -1.
      Object userId = Cache.getCache("userId");
      String sql4insert = "insert into d_dag_metrics (id, flow_id, flow_type, model_metrics, create_by, create_time) values(?,?,?,?,?,?)";      
      result = runner.update(conn, sql4insert, maxId, flowId, "DAG", metrics, userId, new java.util.Date());
      System.out.println("metrics is saved with success");
    }catch (SQLException e){
      e.printStackTrace();
    }
    return result;
  }

  /**
   * DAG的debug参数保存数据库
   * @param flowId 流程id
   * @param debugJson debug模型参数
   * @return 结果
   */
  public int saveModelDebugJson(Long flowId, String debugJson) {
    int result = -1;
    try {
      Long projectId = getProjectId(flowId);
      QueryRunner runner = new QueryRunner();
      // count(*) always returns one row, so count is never null. A positive count updates every
      // DAG model row of the flow; zero inserts one row.
      String sql = "select count(*)  from d_model_manage where  flow_id=? and flow_type=?";
      Long count = runner.query(conn, sql, new ScalarHandler<Long>(), flowId, "DAG");
      if (count > 0) {
        String sql4update = "update d_model_manage set debug_json=? where flow_id=? and flow_type=?";
        result = runner.update(conn, sql4update, debugJson, flowId, "DAG");
        System.out.println("debugJson is updated with success");
      } else {
        // In this branch the m_id counter is used directly, and only id, project_id, flow_id and
        // debug_json are filled.
        Long maxId = getId("d_model_manage");
        String sql4insert = "insert into d_model_manage (id, project_id, flow_id, debug_json) values(?,?,?,?)";
        result = runner.update(conn, sql4insert, maxId, projectId, flowId, debugJson);
        System.out.println("debugJson is saved with success");
      }
    }catch (SQLException e){
      e.printStackTrace();
    }
    return result;
  }

  public Long getProjectId(Long flowId) {
    // -1 appears only after a SQLException. A flow without a row makes ScalarHandler return null
    // instead.
    Long result = -1L;
    String sql = "select project_id from d_dag_flow where id=?";
    QueryRunner runner = new QueryRunner();
    try {
      result = runner.query(conn, sql, new ScalarHandler<Long>(), flowId);
    }catch (SQLException e){
      e.printStackTrace();
    }
    return result;
  }

  /**
   * flow汇总结果保存
   * @param flowId 流程id
   * @param resultPath 存储路径
   * @return 成功条目数
   */
  public int saveFlowResult(Long flowId, String resultPath) {
    int result = -1;
    try {
      QueryRunner runner = new QueryRunner();
      String sql4id = "select max(id) from d_flow_result";
      // The new id is one above the current maximum, so max 41 gives 42. An empty table makes
      // max(id) null, and the first row gets id 0. This table does not use the m_id counter.
      Long maxId = runner.query(conn, sql4id, new ScalarHandler<Long>());
      String sql4insert = "insert into d_flow_result (id, flow_id, result_path) values(?,?,?)";
      result = runner.update(conn, sql4insert, maxId == null ? 0 : ++maxId, flowId, resultPath);
      System.out.println("flow result is saved with success");
    }catch (SQLException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * flow运行状态更新
   * @param flowId flow id
   * @param batchId  批次
   * @param status 结果
   * @return 结果
   */
  public int updateFlowStatus(Long flowId, Long batchId, Integer status) {
    int result = -1;
    try {
      // Stamps complete_time with the current time and returns how many log rows matched the flow
      // and batch, 0 when none did.
      String sql = "update d_flow_log set status=?, complete_time=? where flow_id=? and batch_id=?";
      QueryRunner runner = new QueryRunner();
      result = runner.update(conn, sql, status, new Timestamp(System.currentTimeMillis()), flowId, batchId);
      System.out.println("flow_log is updated with success");
    }catch (SQLException e){
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 获取系统配置项
   * @return 配置项
   */
  public Map<String, String> getSystemSettings(Long userId) {
    // Each setting's code becomes a key, and a code that appears twice keeps the value of the
    // later row. The map is empty, not null, when the query fails.
    Map<String,String> result = new HashMap<String,String>();
    try {
      String sql = "select code ,value from m_ccb_setting_item ";
      QueryRunner runner = new QueryRunner();
      List<SettingItem> settings = runner.query(conn, sql, new BeanListHandler<SettingItem>(SettingItem.class));
      if (settings != null) {
        settings.stream().forEach(s -> {
          result.put(s.getCode(), s.getValue());
        });
      }
      System.out.println("fetch setting_item with success");
    }catch (SQLException e){
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * 根据flowId获取flow_version_id
   * @param flowId flow id
   * @return 结果
   */
  public Long getFlowVersionId(Long flowId) {
    // 0 is returned only after a SQLException. When d_flow has no row for the id, ScalarHandler
    // yields null.
    Long flowVersionId = 0L;
    try {
    	String sql = "select flow_version_id from d_flow where id =?";
    	QueryRunner runner = new QueryRunner();
        flowVersionId=runner.query(conn, sql,new ScalarHandler<Long>(), flowId);
    }catch (SQLException e){
      e.printStackTrace();
    }
    return flowVersionId;
  }
}
