-- The component registry: one row per component a flow can call (platform 'spark').
-- A flow vertex's "name" picks the row; the engine calls class_name.method_name with the vertex's
-- parameters. parameter_json lists the parameters in the method's order.
-- Reloadable: mysql <schema> < components.sql

DELETE FROM d_component WHERE platform = 'spark';

INSERT INTO d_component (id, name, class_name, method_name, description, icon, inputTypes, outputTypes, shape, `type`, orderno, parameter_json, platform) VALUES
(1, 'DatumLoader.load', 'com.datastax.insight.ml.spark.data.DatumLoader', 'load', 'Load a registered data set (d_data_set) by id', 'circle-o', '[]', '["org.apache.spark.sql.Dataset"]', 'square-o', 'data', 1,
 '{"parameters":[{"name":"id","type":"java.lang.Long"}]}', 'spark'),
(2, 'DataSetWriter.save', 'com.datastax.insight.ml.spark.data.dataset.DataSetWriter', 'save', 'Write a Dataset to files', 'circle-o', '["org.apache.spark.sql.Dataset"]', '[]', 'square-o', 'data', 2,
 '{"parameters":[{"name":"dataset","type":"org.apache.spark.sql.Dataset"},{"name":"format","type":"java.lang.String"},{"name":"saveMode","type":"java.lang.String"},{"name":"path","type":"java.lang.String"}]}', 'spark'),
(3, 'DataSetLoader.file', 'com.datastax.insight.ml.spark.data.dataset.DataSetLoader', 'file', 'Read files into a Dataset', 'circle-o', '[]', '["org.apache.spark.sql.Dataset"]', 'square-o', 'data', 3,
 '{"parameters":[{"name":"type","type":"java.lang.String"},{"name":"path","type":"java.lang.String"}]}', 'spark'),
(4, 'RestfulWebService.rest', 'com.datastax.insight.core.operator.service.RestfulWebService', 'rest', 'Record a REST service', 'circle-o', '[]', '[]', 'square-o', 'service', 4,
 '{"parameters":[{"name":"name","type":"java.lang.String"},{"name":"componentId","type":"java.lang.Long"}]}', 'spark'),
(5, 'RestfulWebService.service', 'com.datastax.insight.core.operator.service.RestfulWebService', 'service', 'Record a service of a type', 'circle-o', '[]', '[]', 'square-o', 'service', 5,
 '{"parameters":[{"name":"name","type":"java.lang.String"},{"name":"serviceType","type":"java.lang.String"},{"name":"componentId","type":"java.lang.Long"}]}', 'spark');

-- shell (engine operators)
INSERT INTO d_component (id, name, class_name, method_name, description, icon, inputTypes, outputTypes, shape, `type`, orderno, parameter_json, platform) VALUES
(10, 'ShellRunner.runJavaShell', 'com.datastax.insight.core.api.ShellRunner', 'runJavaShell', 'Run the main class of a jar with java', 'circle-o', '[]', '[]', 'square-o', 'shell', 10,
 '{"parameters":[{"name":"jarFile","type":"java.lang.String"},{"name":"mainClass","type":"java.lang.String"},{"name":"args","type":"java.lang.String"}]}', 'spark'),
(11, 'ShellRunner.runPythonShell', 'com.datastax.insight.core.api.ShellRunner', 'runPythonShell', 'Run a Python script and print its output', 'circle-o', '[]', '[]', 'square-o', 'shell', 11,
 '{"parameters":[{"name":"pyFile","type":"java.lang.String"},{"name":"args","type":"java.lang.String"}]}', 'spark'),
(12, 'ShellRunner.runSparkShell', 'com.datastax.insight.core.api.ShellRunner', 'runSparkShell', 'Run a Spark application (arguments separated by ;)', 'circle-o', '[]', '[]', 'square-o', 'shell', 12,
 '{"parameters":[{"name":"appResource","type":"java.lang.String"},{"name":"mainClass","type":"java.lang.String"},{"name":"args","type":"java.lang.String"}]}', 'spark');
