-- Tables and columns that com.datastax.insight.agent.dao.InsightDAO reads and writes.
-- Load it into an empty or existing schema: mysql <schema> < schema.sql

CREATE TABLE IF NOT EXISTS d_component (
  id BIGINT NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  class_name VARCHAR(255),
  method_name VARCHAR(255),
  description VARCHAR(1000),
  icon VARCHAR(255),
  inputTypes TEXT,
  outputTypes TEXT,
  shape VARCHAR(64),
  `type` VARCHAR(255),
  orderno INT NOT NULL DEFAULT 0,
  parameter_json TEXT,
  platform VARCHAR(32)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_dag_flow (
  id BIGINT NOT NULL PRIMARY KEY,
  project_id BIGINT,
  dag_json LONGTEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_flow (
  id BIGINT NOT NULL PRIMARY KEY,
  flow_version_id BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_flow_log (
  flow_id BIGINT NOT NULL,
  batch_id BIGINT NOT NULL,
  status INT,
  complete_time DATETIME,
  PRIMARY KEY (flow_id, batch_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_flow_result (
  id BIGINT NOT NULL PRIMARY KEY,
  flow_id BIGINT,
  result_path VARCHAR(1000)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_dag_metrics (
  id BIGINT NOT NULL PRIMARY KEY,
  flow_id BIGINT,
  flow_type VARCHAR(32),
  model_metrics LONGTEXT,
  create_by BIGINT,
  create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_model_manage (
  id BIGINT NOT NULL PRIMARY KEY,
  project_id BIGINT,
  flow_id BIGINT,
  model_name VARCHAR(255),
  usage_description VARCHAR(1000),
  model_path VARCHAR(1000),
  model_class VARCHAR(255),
  flow_type VARCHAR(32),
  `identity` CHAR(16),
  project_name VARCHAR(255),
  subject_id BIGINT,
  subject_name VARCHAR(255),
  subject_code VARCHAR(255),
  asset_code VARCHAR(255),
  asset_type_code VARCHAR(255),
  create_time DATETIME,
  `status` VARCHAR(32),
  on_offline VARCHAR(32),
  model_tpye VARCHAR(32),
  model_release INT,
  model_code VARCHAR(255),
  create_by BIGINT,
  debug_json LONGTEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS m_id (
  pk_name VARCHAR(64) NOT NULL PRIMARY KEY,
  pk_value BIGINT NOT NULL
) DEFAULT CHARSET = utf8mb4;

-- the id counters start at 0, so the first model and metrics rows get id 1
INSERT IGNORE INTO m_id (pk_name, pk_value) VALUES ('d_model_manage', 0), ('d_dag_metrics', 0);

CREATE TABLE IF NOT EXISTS m_ccb_setting_item (
  code VARCHAR(255) NOT NULL,
  `value` VARCHAR(1000)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS restservice (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(255),
  cid BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_project (
  id BIGINT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  asset_id BIGINT,
  subject_id BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_subject (
  id BIGINT NOT NULL PRIMARY KEY,
  code VARCHAR(255),
  name VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_asset (
  id BIGINT NOT NULL PRIMARY KEY,
  asset_code VARCHAR(255),
  asset_type_id BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_asset_type (
  id BIGINT NOT NULL PRIMARY KEY,
  asset_type_code VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_data_set (
  id BIGINT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(1000),
  node_type VARCHAR(32),
  parent_id BIGINT,
  file_name VARCHAR(255),
  path VARCHAR(1000)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS d_dbsource (
  id BIGINT NOT NULL PRIMARY KEY,
  url VARCHAR(1000),
  `user` VARCHAR(255),
  password VARCHAR(255),
  `type` BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS m_dbtype (
  id BIGINT NOT NULL PRIMARY KEY,
  driver_class VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;
