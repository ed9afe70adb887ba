-- Components of the engine's tests (com.datastax.insight.FlowSteps).
DELETE FROM d_component WHERE id >= 9000;
INSERT INTO d_component (id, name, class_name, method_name, `type`, orderno, platform) VALUES
(9001, 'Steps.text', 'com.datastax.insight.FlowSteps', 'text', 'test', 0, 'spark'),
(9002, 'Steps.pair', 'com.datastax.insight.FlowSteps', 'pair', 'test', 0, 'spark'),
(9003, 'Steps.join', 'com.datastax.insight.FlowSteps', 'join', 'test', 0, 'spark'),
(9004, 'Steps.fail', 'com.datastax.insight.FlowSteps', 'fail', 'test', 0, 'spark');
