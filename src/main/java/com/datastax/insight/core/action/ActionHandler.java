/*
 * Turns a DAG of flow components into a graph of linked Action objects and runs it by reflection,
 * feeding each action's arguments from the results of earlier actions. parseDAG starts at the
 * "start" vertex and builds one Action per vertex through expandSuccessors and expandPredecessors.
 * Each Action is recorded in the static allActions list, which every later lookup by id or type
 * searches. invoke(DAG, ...) stores the run mode, sample size, stop node and exploration file in
 * static fields, then runs the graph level by level; buildParameters may run unfinished
 * predecessors on demand, and each outcome is reported as a flow status through PersistService.
 * All state is static, so the class holds the state of one flow at a time, and parseDAG must run
 * before any lookup.
 */
package com.datastax.insight.core.action;

import com.datastax.insight.core.conf.Component;
import com.datastax.insight.core.dag.DAG;
import com.datastax.insight.core.dag.DAGEdge;
import com.datastax.insight.core.dag.DAGVertex;
import com.datastax.insight.core.dag.Parameter;
import com.datastax.insight.core.dag.RunMode;
import com.datastax.insight.core.entity.Context;
import com.datastax.insight.core.service.PersistService;
import com.datastax.util.lang.ReflectUtil;
import com.datastax.util.lang.StringUtil;
import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.spark.ml.PipelineStage;
import org.apache.spark.sql.Dataset;

public class ActionHandler {

    /**
     * Every Action built by the latest parseDAG call, start included; findActionById and
     * findActionByType scan it in order, so it stays null until parseDAG has run.
     */
    private static List<Action> allActions = null;
    /**
     * Any mode other than RUN stops the descent below the node named by nodeId; RUN_EXPLORATION
     * and RUN_SAMPLE also trim DatumLoader results through sampleResult.
     */
    private static RunMode runMode = RunMode.RUN;
    /**
     * Row limit for sampleResult: a loaded Dataset with more rows than this is cut down to exactly
     * this many.
     */
    private static int hits = 0;
    private static String nodeId = null;
    /**
     * CSV output path handed to DataSetWriter.save when a RUN_EXPLORATION run reaches the node
     * named by nodeId.
     */
    private static String explorationFile = null;
    /**
     * Cleared at the start of every DAG run and set by the catch in invoke(List); once set, every
     * later invoke(List) call returns at once.
     */
    private static boolean failed = false;

    // the handler class name
    private static final String datumLoaderClass = "com.datastax.insight.ml.spark.data.DatumLoader";
    private static final String dataSetWriterClass = "com.datastax.insight.ml.spark.data.dataset.DataSetWriter";
    private static final String transformationHandlerClass = "com.datastax.insight.ml.spark.data.dataset.TransformationHandler";
    /**
     * PipelineHandler gets its own parameter builder only for its fit method, while the two
     * classes below switch buildParameters for every method they expose.
     */
    private static final String pipelineHandlerClass = "com.datastax.insight.ml.spark.ml.pipeline.PipelineHandler";
    private static final String paramGridBuilderWrapperClass = "com.datastax.insight.ml.spark.ml.tuning.ParamGridBuilderWrapper";

    private static final Logger logger = LogManager.getLogger(ActionHandler.class);

    /**
     * Resets all static run state, failed included, so a new DAG run is not blocked by an earlier
     * failure. It then parses the graph and passes a one-element list holding the start action,
     * which invoke(List) skips before descending to its next actions.
     */
    public static Object invoke(DAG dag, RunMode mode, int hits, String nodeId, String explorationFile) {
        ActionHandler.runMode = mode;
        ActionHandler.hits = hits;
        ActionHandler.nodeId = nodeId;
        ActionHandler.explorationFile = explorationFile;
        ActionHandler.failed = false;

        Action action = parseDAG(dag);
        List<Action> actions = new ArrayList<Action>();
        actions.add(action);

        System.out.println("===DataExa-Insight Action Invoker Started===");
        Object ret = invoke(actions);
        System.out.println("===DataExa-Insight Action Invoker Ended===");
        return ret;
    }

    /**
     * The run flag is set before the reflective call, so an action whose call throws still counts
     * as run and is not attempted again by invoke(List). The class and method are looked up by the
     * names and parameter type names stored on the action.
     */
    public static Object invoke(Action action, Object[] parameters) {
        action.setRun(true);
        Object ret = ReflectUtil.invokeMethod(action.getClassName(), action.getMethodName(), action.getParamTypes(),
                parameters);
        action.setResult(ret);
        return ret;
    }

    /**
     * Depth-first runner with no failure handling or status reporting: it runs the action unless
     * it is a start or end marker, then recurses into each next action in order. It returns the
     * value from the last next action, or the action's own result when it has none. isRun is not
     * checked here, so an action reachable along two paths runs once per path.
     */
    public static Object invoke(Action action) {
        Object ret = null;
        if (!action.getName().equals("start") && !action.getName().equals("end")) {
            Object[] parameters = buildParameters(action, null);
            ret = invoke(action, parameters);
        }

        // follow actions
        for (Action nextAction : action.getNextActions()) {
            ret = invoke(nextAction);
            nextAction.setResult(ret);
        }

        return ret;
    }

    /**
     * Runs every action of one level in list order. If none failed and the stop node was not
     * reached, it then recurses into each action's next-action list. It returns the last value
     * assigned to ret, which may come from a deeper level.
     */
    public static Object invoke(List<Action> actions) {
        Object ret = null;
        // Cleared either when the stop node is reached or when an action fails; either way, the
        // descent into next levels below is skipped.
        boolean flag = true;
        // a failure anywhere stops the whole flow, other branches included
        if (failed) {
            return null;
        }

        for (Action action : actions) {
            // Actions that already ran, for example on demand while resolving another action's
            // input, are not run again, whatever their result.
            if (action.isRun() || action.getName().equals("start") || action.getName().equals("end")) {
                continue;
            }

            boolean ended = false;
            // The start marker carries the action id and type; the matching end marker adds 1 for
            // success or 0 for failure between them.
            System.out.println("===DataExa-Insight Component Started==="+action.getId()+":"+action.getType()+"===");
            try {
                // Building parameters can itself run earlier actions on demand. If one of them
                // throws, control goes to the catch and the failure counts as this action's.
                Object[] parameters = buildParameters(action, null);

                // After each successful call, status 0 is sent to InsightDAO.updateFlowStatus with
                // the current flow and batch ids, before the null-result check. A throw in that
                // check is therefore followed by a -1 update.
                ret = invoke(action, parameters);
                // sample the result in exploration / sample mode
                sampleResult(action);
                //update status
                PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                        "updateFlowStatus",
                        new String[]{
                                Long.class.getTypeName(),
                                Long.class.getTypeName(),
                                Integer.class.getTypeName()
                        },
                        new Object[]{
                                PersistService.getFlowId(),
                                PersistService.getBatchId(),
                                0
                        });

                // a null result is an error unless the method returns void
                if (ret == null) {
                    // The method is looked up again by class name, method name and parameter types
                    // only to read its declared return type. For any non-void method, the thrown
                    // exception sends control to the catch, which reports the failure.
                    Method method = ReflectUtil.findMethod(
                            Class.forName(action.getClassName()), action.getMethodName(), action.getParamTypes());
                    if (!method.getReturnType().isAssignableFrom(void.class)) {
                        throw new Exception("Error here");
                    }
                    System.out.println("===DataExa-Insight Component Ended==="+action.getId()+":"+1+":"+action.getType()+"===");
                } else {
                    System.out.println("===DataExa-Insight Component Ended==="+action.getId()+":"+1+":"+action.getType()+"===");
                }
                // Once the success marker is printed, the catch does not print a second, failure
                // marker; this matters when saveResult throws afterwards.
                ended = true;

                // outside RUN mode, do not descend past the selected node
                if (!RunMode.RUN.equals(runMode)) {
                    // Example: in RUN_EXPLORATION with nodeId "42", action 42 still runs and its
                    // result is written to explorationFile. Later actions in the same level also
                    // run, but no deeper level does. In RUN_SAMPLE only the stop applies.
                    if (nodeId != null && !nodeId.trim().isEmpty()
                            && action.getId() == Long.valueOf(nodeId)) {
                        flag = false;
                        if (RunMode.RUN_EXPLORATION.equals(runMode)) {
                            // save results to file path
                            saveResult(action);
                        }
                    }
                }
            } catch (Exception ex) {
                if (!ended) {
                    System.out.println("===DataExa-Insight Component Ended==="+action.getId()+":"+0+":"+action.getType()+"===");
                }
                //status failed
                PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                        "updateFlowStatus",
                        new String[]{
                                Long.class.getTypeName(),
                                Long.class.getTypeName(),
                                Integer.class.getTypeName()
                        },
                        new Object[]{
                                PersistService.getFlowId(),
                                PersistService.getBatchId(),
                                -1
                        });
                // The exception is printed to standard output, and each stack frame goes to both
                // the info log and standard output. Nothing is rethrown, so callers see only the
                // return value and the failed flag.
                System.out.println(ex);
                for (StackTraceElement element : ex.getStackTrace()) {
                    logger.info(element.toString());
                    System.out.println(element.toString());
                }
                // A failure stops the rest of the flow, and the flow status is set to -1 first.
                failed = true;
                // break skips the remaining actions of this level; clearing flag skips every
                // descent from it.
                flag = false;
                break;
            }
        }

        // Each parent's next-action list is handled by its own recursive call. A child shared by
        // two parents is offered twice but runs only once, because the isRun check skips it the
        // second time.
        if (flag == true) {
            for (Action action : actions) {
                List<Action> subActions = action.getNextActions();
                if (subActions != null && subActions.size() > 0) {
                    ret = invoke(subActions);
                }
            }
        }

        return ret;
    }

    /**
     * Three handler classes get dedicated builders; for everything else, each stored value is
     * translated by its text pattern. containerData is non-null only when a pipeline or
     * transformation builder calls this for one of its member actions, and it then replaces
     * "pipeline.data" and "transformer.data" placeholders.
     */
    private static Object[] buildParameters(Action action, Object containerData) {
        // build parameters for PipelineHandler
        if (action.getClassName().equals(pipelineHandlerClass) && action.getMethodName().equals("fit")) {
            return buildPipelineParameters(action);
        }
        // build parameters for TransformationHandler
        else if (action.getClassName().equals(transformationHandlerClass)) {
            return buildTransformationParameters(action);
        }
        //build parameters for ParamGridBuilder
        else if (action.getClassName().equals(paramGridBuilderWrapperClass)) {
            return buildParamGridParameters(action);
        }
        // other action handling
        else {
            Object[] parameters = action.getParamValues();
            if (parameters == null) {
                // A null parameter array is passed on as is, so the method is invoked with no
                // arguments.
                return null;
            }

            // Positions are kept, so ps[i] matches parameters[i]; a "${output}._" value that fits
            // neither pattern leaves null in its slot.
            Object[] ps = new Object[parameters.length];
            // index counts the plain ${output} values seen so far, so the k-th such parameter is
            // fed by getPreActionId(k - 1).
            int index = 0;
            for (int i = 0; i < parameters.length; i++) {

                Object p = parameters[i];

                if (p instanceof String && p.toString().contains("${output}._")) {
                    // regex group 1 : action number
                    // regex group 2 : obj attribute
                    // obj.attribute
                    String regex = "(\\$\\{output\\}\\._[\\d]+)\\.?([A-Za-z0-9_]*)";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(p.toString());
                    if (matcher.matches()) {
                        // -1 is passed because the number after "._" already picks the predecessor
                        // by its position in getPreActions.
                        Object result = resolveOutputReference(action, matcher.group(1), -1);
                        String fieldName = matcher.group(2);
                        if (Strings.isNullOrEmpty(fieldName)) {
                            ps[i] = result;
                        } else {
                            ps[i] = getPropertyValue(result, fieldName);
                        }
                    } else {
                        // The second form, such as "${output}._2[3]", passes the third element of
                        // the second predecessor's list or array result.
                        String regex2 = "\\$\\{output\\}\\._[\\d]+\\[[\\d]+\\]";
                        Pattern pattern2 = Pattern.compile(regex2);
                        Matcher matcher2 = pattern2.matcher(p.toString());
                        if (matcher2.matches()) {
                            ps[i] = resolveOutputReference(action, p.toString(), -1);
                        }
                    }
                } else if (p instanceof String && p.toString().contains("${output}")) {
                    // A plain reference such as "${output}" or "${output}.schema" is resolved
                    // against the predecessor id picked by index, through resolvePreActionResult
                    // and its edge-based output choice.
                    long paramActionId = action.getPreActionId(index);
                    Object result = resolveOutputReference(action, p.toString(), paramActionId);
                    index++;
                    ps[i] = result;
                } else if (p instanceof String && p.toString().contains("pipeline.data")) {
                    if (containerData != null) {
                        ps[i] = containerData;
                    } else {
                        // Without container data, the enclosing action is the "pipeline" action
                        // whose actions list holds this action's id. Its first parameter is the
                        // data source, resolved here as a "${output}._" reference or used as is.
                        Action pipelineAction = findActionByType(action, "pipeline");
                        String dataParameter = pipelineAction.getParamValues()[0].toString();
                        if (dataParameter.contains("${output}._")) {
                            ps[i] = resolveOutputReference(pipelineAction, dataParameter, -1);
                        } else {
                            ps[i] = pipelineAction.getParamValues()[0];
                        }
                    }
                } else if (p instanceof String && p.toString().contains("transformer.data")) {
                    if (containerData != null) {
                        ps[i] = containerData;
                    } else {
                        // Works like the pipeline case, but looks for the enclosing "transformer"
                        // action.
                        Action transformerAction = findActionByType(action, "transformer");
                        String dataParameter = transformerAction.getParamValues()[0].toString();
                        if (dataParameter.contains("${output}._")) {
                            ps[i] = resolveOutputReference(transformerAction, dataParameter, -1);
                        } else {
                            ps[i] = transformerAction.getParamValues()[0];
                        }
                    }
                } else if (p instanceof String && hasSystemProperty(p.toString())) {
                    String prop = findSystemPropertyKey(p.toString());
                    // Only the first matching key is substituted, though at every place it occurs.
                    // Example: if key K maps to /data, then "K/in" becomes "/data/in". The
                    // substituted text is not URL-decoded.
                    ps[i] = ((String) p).replace(prop, Context.SYSTEM_PROPERTIES.get(prop).toString());
                } else if (p instanceof String) {
                    try {
                        // Every other string is URL-decoded, so "a%20b" and "a+b" both become "a
                        // b". UTF-8 is always supported by the platform, so the catch keeps the
                        // raw value only in theory.
                        ps[i] = URLDecoder.decode(p.toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        ps[i] = p;
                    }
                } else {
                    ps[i] = p;
                }
            }

            return ps;
        }
    }

    //returns true if the parameter contains a system property key
    private static boolean hasSystemProperty(String parameter){
        // The test is a plain substring match against every key, so a key that occurs inside a
        // longer word also counts.
        for(String key : Context.SYSTEM_PROPERTIES.keySet()){
            if(parameter.contains(key)){
                return true;
            }
        }
        return false;
    }

    //find the system property key contained in the parameter
    private static String findSystemPropertyKey(String parameter){
        // Returns the first key, in the map's iteration order, that occurs in the text. After
        // hasSystemProperty returned true for the same text, this never returns null.
        for(String key : Context.SYSTEM_PROPERTIES.keySet()){
            if(parameter.contains(key)){
                return key;
            }
        }
        return null;
    }

    /**
     * Builds the two arguments for PipelineHandler.fit: the input data, and an array of
     * PipelineStage objects. Each id in the action's actions list names a stage action; each stage
     * runs now, with the input data as container data, and its return value is cast to
     * PipelineStage.
     */
    private static Object[] buildPipelineParameters(Action action) {

        Object[] parameters = action.getParamValues();
        long[] actionIds = action.getActions();

        Object[] result = new Object[2];
        if (parameters != null && parameters.length > 0) {
            String p = parameters[0].toString();

            // "${output}._n" picks a predecessor by position, and any other "${output}" uses the
            // first ordered predecessor id. A value that is not a reference is passed unchanged.
            if (p.startsWith("${output}._")) {
                result[0] = resolveOutputReference(action, p, -1);
            } else if (p.startsWith("${output}")) {
                long paramActionId = action.getPreActionId(0);
                result[0] = resolveOutputReference(action, p, paramActionId);
            } else {
                result[0] = parameters[0];
            }
        }

        // The array is sized by the id count, but findActionsByIds orders stages by level, so slot
        // i holds the i-th lowest-level stage. If a stage throws, its trace is printed, its slot
        // stays null and the remaining stages still run.
        PipelineStage[] pipelineStages = new PipelineStage[actionIds.length];
        result[1] = pipelineStages;
        List<Action> pipelineActions = findActionsByIds(actionIds);
        for (int i = 0; i < pipelineActions.size(); i++) {
            Action subAction = pipelineActions.get(i);
            try {
                pipelineStages[i] = (PipelineStage) invoke(subAction, buildParameters(subAction, result[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Chains the transformer actions in the order their ids are listed, each one getting the
     * previous output as container data. Example: with ids 5 and 7, action 5 gets the source data,
     * 7 gets 5's output, and the handler receives 7's output as its only argument.
     */
    private static Object[] buildTransformationParameters(Action action) {

        Object[] parameters = action.getParamValues();
        long[] actionIds = action.getActions();

        Object[] result = new Object[1];

        Object transformerData = null;
        if (parameters != null && parameters.length > 0) {
            String p = parameters[0].toString();

            if (p.contains("${output}._")) {
                transformerData = resolveOutputReference(action, p, -1);
            } else {
                transformerData = parameters[0];
            }
        }

        // These actions are invoked directly, which marks them run, so the level loop skips them
        // if it meets them later.
        for (long id : actionIds) {
            Action subAction = findActionById(id);
            transformerData = invoke(subAction, buildParameters(subAction, transformerData));
        }

        return new Object[] { transformerData };
    }

    /**
     * The first parameter holds entries separated by "::", each written as an action id and a
     * member name, optionally followed by ":" and a value. Example: for "12.maxIter:10,20", action
     * 12's result is resolved, its maxIter member is read, and that object maps to "10,20". An
     * entry with more than one ':' is stored with a null value, like one with none.
     */
    private static Object[] buildParamGridParameters(Action action) {
        Object[] parameters = action.getParamValues();
        String args = parameters[0].toString();

        String[] grids = args.split("::");
        // Keys are the resolved objects themselves, so two entries that resolve to the same object
        // leave only the later value.
        Map<Object, String> realParams = new HashMap<>();

        String regex = "([\\d]+).([A-Za-z0-9_]+)";
        Pattern pattern = Pattern.compile(regex);

        for (String grid : grids) {
            String[] kv = grid.split(":");
            Matcher matcher = pattern.matcher(kv[0]);
            // Entries that do not match the id-and-member pattern are skipped without error.
            if (!matcher.matches()) {
                continue;
            }

            Object realKey = resolvePreActionResult(action, Long.parseLong(matcher.group(1)));
            String fieldName = matcher.group(2);
            if (!Strings.isNullOrEmpty(fieldName)) {
                // The field is tried first, and a no-arg method of the same name only when no such
                // field exists. Unlike getPropertyValue, a field holding null is used as the key.
                // An entry whose member is found neither way is dropped.
                Field field = ReflectUtil.findField(realKey.getClass(), fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    Object realValue = ReflectUtil.getField(field, realKey);
                    if (kv.length == 2) {
                        realParams.put(realValue, kv[1]);
                    } else {
                        realParams.put(realValue, null);
                    }
                } else {
                    Method method = ReflectUtil.findMethod(realKey.getClass(), fieldName);
                    if (method != null) {
                        Object realValue = ReflectUtil.invokeMethod(method, realKey);
                        if (kv.length == 2) {
                            realParams.put(realValue, kv[1]);
                        } else {
                            realParams.put(realValue, null);
                        }
                    }
                }
            } else {
                if (kv.length == 2) {
                    realParams.put(realKey, kv[1]);
                } else {
                    realParams.put(realKey, null);
                }
            }
        }

        // The first argument of the grid builder call is always null.
        return new Object[] { null, realParams };
    }

    /**
     * Missing ids are not filtered out. Stream sorting is stable, so actions at the same level
     * keep the order their ids were given.
     */
    private static List<Action> findActionsByIds(long[] actionIds) {
        return Arrays.stream(ArrayUtils.toObject(actionIds))
                .map(p -> findActionById(p))
                .sorted(Comparator.comparing(Action::getLevel))
                .collect(Collectors.toList());
    }

    /**
     * Resolves four forms. "${output}._n" is the n-th predecessor (1-based), run first if needed.
     * "${output}._n[m]" is the m-th element (1-based) of that result. "${output}" is the result of
     * paramActionId through resolvePreActionResult, and "${output}.member" reads a member of it.
     * Any other text returns null.
     */
    private static Object resolveOutputReference(Action action, String param, long paramActionId) {
        if (param.contains("[") && param.contains("]")) {
            Object result;
            if (param.startsWith("${output}._")) {
                // The text between "${output}._" and "[" is parsed as the 1-based predecessor
                // position.
                int index = Integer.parseInt(StringUtil.substringIndent(param, "${output}._", "["));
                result = action.getPreActions().get(index - 1).getResult();
                // A missing result triggers resolveOutputIndexResult on the text before "[", which
                // runs the predecessor if it has not run yet.
                if (result == null) {
                    String parsedParam;
                    if (param.contains("[")) {
                        parsedParam = param.substring(0, param.indexOf("["));
                    } else {
                        parsedParam = param;
                    }
                    result = resolveOutputIndexResult(action, parsedParam);
                }
            } else if (param.startsWith("${output}")) {
                result = resolvePreActionResult(action, paramActionId);
            } else {
                // Text without the ${output} prefix reads the stored result of action
                // paramActionId without running it.
                result = findActionById(paramActionId).getResult();
            }

            if (result == null) {
                return null;
            }
            // The bracketed number is 1-based: "[1]" selects element 0. A result that is neither a
            // List nor an array falls through to the final null.
            int subIndex = Integer.parseInt(StringUtil.substringIndent(param, "[", "]"));
            if (result instanceof List) {
                return ((List) result).get(subIndex - 1);
            } else if (result.getClass().isArray()) {
                return ((Object[]) result)[subIndex - 1];
            }
        } else {
            if (param.startsWith("${output}._")) {
                return resolveOutputIndexResult(action, param);

            } else if (param.startsWith("${output}")) {
                Object result = resolvePreActionResult(action, paramActionId);

                if (param.contains(".")) {
                    // Everything after the first '.' is taken as one member name; for example,
                    // "${output}.schema" reads the schema member.
                    String fieldName = param.substring(param.indexOf(".") + 1);
                    return getPropertyValue(result, fieldName);

                } else {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * 处理多个输出结果被同一个action接收，根据边上的orderNumber来决定是什么顺序
     */
    private static Object resolvePreActionResult(Action action, long preActionId) {

        // find action by ID
        Action preAction = findActionById(preActionId);
        //find the edge between both actions
        Optional<DAGEdge> edge = action.getDag().findEdge(
                preAction.getId(), action.getId());

        //default first
        int outputIndex = 0;
        // The first parameter of the edge from the predecessor to this action picks which output
        // to use. Example: output 1 makes a list result [a, b] yield b. Without the edge or its
        // parameters, output 0 is used.
        if (edge.isPresent()) {
            DAGEdge realEdge = edge.get();

            if (realEdge.getParameters() != null && realEdge.getParameters().size() > 0) {
                // the first edge parameter selects which output of the pre action is used
                outputIndex = realEdge.getParameters().get(0).getOutput();
            }
        }

        // get result by preAction first
        Object result = preAction.getResult();
        // On-demand runs go through executeAction, so they skip the flow-status update and
        // sampling that the level loop performs.
        if (!preAction.isRun()) {
            // execute the pre action if it has not run yet
            result = executeAction(preAction);
        }
        // 程序特殊处理，如果pre结果为ParamGrid类型，则直接返回其结果，不能进行顺序处理
        if(preAction.getType().equals("ParamGrid")){
        	return result;
		}else {
			if (result instanceof List) {//if the result is a list, find the index result
				return ((List) result).get(outputIndex);
			} else if (result.getClass().isArray()) {//the array is handled like the list
				return ((Object[]) result)[outputIndex];
			} else {
				return result;
			}
		}
    }

    /**
     * Private fields are readable because setAccessible is set. The result is null when obj is
     * null or when neither the field nor a no-arg method of that name yields a value.
     */
    private static Object getPropertyValue(Object obj, @NotNull String fieldName) {
        Object result = null;
        if (obj != null) {
            Field field = ReflectUtil.findField(obj.getClass(), fieldName);
            if (field != null) {
                field.setAccessible(true);
                result = ReflectUtil.getField(field, obj);
            }
            // a missing or null field (e.g. a Scala lazy val not yet computed) is read through the method
            if (result == null) {
                Method method = ReflectUtil.findMethod(obj.getClass(), fieldName);
                if (method != null) {
                    result = ReflectUtil.invokeMethod(method, obj);
                }
            }
        }

        return result;
    }

    private static Object resolveOutputIndexResult(Action action, String param) {
        // Example: "${output}._3" parses to 3 and picks getPreActions().get(2), in the order of
        // pre actions set up while parsing.
        int index = Integer.parseInt(param.replace("${output}._", ""));
        Action preAction = action.getPreActions().get(index - 1);
        Object result = preAction.getResult();
        if (!preAction.isRun()) {
            result = executeAction(preAction);
        }
        return result;
    }

    /**
     * A failure here is passed on to the level loop, which prints it and stops the flow.
     */
    private static Object executeAction(Action action) {
        // Runs an action outside the level loop and prints the same start and end markers. It does
        // not report flow status, sample the result or set the failed flag.
        Object result = null;

        System.out.println("===DataExa-Insight Component Started==="+action.getId()+":"+action.getType()+"===");

        try {
            Object[] parameters = buildParameters(action, null);
            result = invoke(action, parameters);
            System.out.println("===DataExa-Insight Component Ended==="+action.getId()+":"+1+":"+action.getType()+"===");

        } catch (RuntimeException ex) {
            System.out.println("===DataExa-Insight Component Ended==="+action.getId()+":"+0+":"+action.getType()+"===");
            throw ex;
        }

        return result;
    }

    private static Action findActionByType(Action action, String actionType) {
        // Finds an action of the given type whose member-id list contains this action's id. If
        // several qualify, findAny may return any of them; if none does, null is returned.
        Optional<Action> transformer = allActions.stream().filter(p -> {
            return !Strings.isNullOrEmpty(p.getType()) && p.getType().equals(actionType) && p.getActions() != null
                    && Arrays.stream(p.getActions()).filter(id -> id == action.getId()).findAny().isPresent();
        }).findAny();
        return transformer.orElse(null);
    }

    // --- BUILD FROM START ACTION ---

    public static Action parseDAG(DAG dag) {
        // allActions is replaced on every parse, so Action objects from an earlier parse are no
        // longer found by id.
        allActions = new ArrayList<>();
        Action action = new Action();
        action.setName("start");
        DAGVertex startV = dag.findVertexByType("start");
        action.setId(startV.getId());
        allActions.add(action);
        ActionHandler.expandSuccessors(dag, startV, action);

        action.setDag(dag);
        return action;
    }

    /**
     * Handles the successors in dependency order. A successor's Action is created at parent level
     * + 1 and added to this action's next list only on first sight; other parents get their
     * next-action links from expandPredecessors. Each successor is then linked back to its parent,
     * its container members are built, its predecessors are walked, and the recursion continues
     * from it.
     */
    private static void expandSuccessors(DAG dag, DAGVertex vertex, Action action) {

        List<DAGVertex> nextList = dag.getSuccessors(vertex.getId());
        List<DAGVertex> sortedList = new ArrayList<>();
        ActionHandler.sortVertices(nextList, sortedList, dag);

        for (DAGVertex v : sortedList) {

            // check if action is already processed
            Action nextAction = findActionById(v.getId());
            // build action on first pass
            if (nextAction == null) {
                nextAction = createAction(dag, v, action, false);
                action.getNextActions().add(nextAction);
            }
            // link the pre action
            if (!nextAction.containsPreAction(action)) {
                linkPreAction(nextAction, action, dag);
            }

            // addition to check the pipeline or transformer components
            if (nextAction.getActions() != null && nextAction.getActions().length > 0) {
                for (long pId : nextAction.getActions()) {
                    DAGVertex pipelineVertex = dag.findVertex(pId);

                    if (pipelineVertex != null) {
                        Action pipelineAction = findActionById(pipelineVertex.getId());

                        if (pipelineAction == null) {
                            pipelineAction = createAction(dag, pipelineVertex, nextAction, false);
                            expandSuccessors(dag, pipelineVertex, pipelineAction);
                        }
                    }
                }
            }

            expandPredecessors(v, nextAction, dag);
            expandSuccessors(dag, v, nextAction);
        }

        action.sortPreActions();
    }

    /**
     * Walks backwards: every predecessor not yet in the action's pre-action list is found or
     * created at level - 1. It is linked in both directions and then walked in turn, so ancestors
     * reached only backwards are built too.
     */
    private static void expandPredecessors(DAGVertex vertex, Action action, DAG dag) {

        List<DAGVertex> preVertexs = dag.getPredecessors(vertex.getId());
        List<Long> preActions = action.getPreActions().stream()
                .map(Component::getId).collect(Collectors.toList());

        for (DAGVertex preV : preVertexs) {
            // The check runs against the pre-action ids gathered before the loop, matched by
            // value.
            if (preActions.stream().filter(preId -> preId.longValue() == preV.getId()).count() == 0) {
                Action preAction = findActionById(preV.getId());
                // build action on first pass
                if (preAction == null) {
                    preAction = createAction(dag, preV, action, true);
                }
                // link the next action
                if (!preAction.containsNextAction(action)) {
                    preAction.getNextActions().add(action);
                }
                // link the pre action
                if (!action.containsPreAction(preAction)) {
                    linkPreAction(action, preAction, dag);
                }
                expandPredecessors(preV, preAction, dag);
            }
        }
    }

    private static void linkPreAction(Action action, Action preAction, DAG dag) {
        // find parameter from preAction to this action
        Optional<DAGEdge> edge = dag.findEdge(preAction.getId(), action.getId());
        // Without an edge, or an edge with no parameters, only addPreAction runs and no input
        // position is recorded.
        if (edge.isPresent()) {
            DAGEdge realEdge = edge.get();
            // find the index of parameter from the target
            if (realEdge.getParameters() != null && realEdge.getParameters().size() > 0) {
                int actionIndex = realEdge.getParameters().get(0).getInput();
                // place the pre action at the input position given by the edge
                action.setPreActionOrder(actionIndex, preAction.getId());
            }
        }
        action.addPreAction(preAction);
    }

    /**
     * previous is true when the action is created while walking backwards, which places it one
     * level above its parent instead of one below.
     */
    private static Action createAction(DAG dag, DAGVertex vertex, Action parent, boolean previous) {
        Action action = new Action();
        action.setId(vertex.getId());
        action.setName(vertex.getName());
        action.setType(vertex.getType());
        action.setDag(dag);

        if (previous) {
            action.setLevel(parent.getLevel() - 1);
        } else {
            action.setLevel(parent.getLevel() + 1);
        }

        if (!Strings.isNullOrEmpty(vertex.getActions())) {
            // Member ids are stored as ';'-separated text; for example, "5;7" becomes [5, 7].
            // paramOrders below use the same format.
            long[] actions = Arrays.stream(vertex.getActions().split(";")).mapToLong(Long::parseLong).toArray();
            action.setActions(actions);
        }
        if (vertex.getParameters() != null) {
            Parameter[] params = vertex.getParameters().toArray(new Parameter[0]);
            action.setParameters(params);
        }
        //param orders
        String pOrders = vertex.getParamOrders();
        if(pOrders != null && pOrders.length() > 0){
            String[] tOrders = pOrders.split(";");
            long[] orders = new long[tOrders.length];
            for(int i = 0; i < orders.length; i++){
                orders[i] = Long.parseLong(tOrders[i]);
            }
            action.setParamOrders(orders);
        }

        allActions.add(action);
        attachComponent(action);
        // keep only the first two parameters for ParamGridBuilderWrapper
        if (!Strings.isNullOrEmpty(action.getClassName()) && action.getClassName().equals(paramGridBuilderWrapperClass)) {
            // ParamGridBuilderWrapper actions need at least two parameters; only the first two are
            // kept.
            Parameter[] params = action.getParameters();
            action.setParameters(new Parameter[] { params[0], params[1] });
        }

        return action;
    }

    /**
     * Returns the first action with a matching id, or null. Callers use the null to spot vertices
     * that have no Action yet.
     */
    private static Action findActionById(long actionId) {
        for (Action action : allActions) {
            if (action.getId() == actionId) {
                return action;
            }
        }
        return null;
    }

    /**
     * Siblings are passed in dependency order: each pass moves the vertices with no predecessor
     * left in vList to sortedList. Example: siblings B and C with an edge B→C give B in the first
     * pass and C in the next.
     */
    private static void sortVertices(List<DAGVertex> vList, List<DAGVertex> sortedList, DAG dag) {
        while (vList.size() > 0) {
            for (DAGVertex v : vList) {
                if (ActionHandler.findPrecedingInList(v, vList, dag).size() == 0) {
                    sortedList.add(v);
                }
            }
            // Removal waits until the scan is done, so vList is not modified while it is being
            // iterated.
            for (DAGVertex v : sortedList) {
                vList.remove(v);
            }
            ActionHandler.sortVertices(vList, sortedList, dag);
        }
    }

    /**
     * Matches by id, so the returned predecessors are those still waiting in vList.
     */
    private static List<DAGVertex> findPrecedingInList(DAGVertex current, List<DAGVertex> vList, DAG dag) {
        List<DAGVertex> prevList = dag.getPredecessors(current.getId());
        List<DAGVertex> filterList = new ArrayList<>();

        for (DAGVertex v : prevList) {
            for (DAGVertex l : vList) {
                if (v != null && l != null && v.getId() == l.getId()) {
                    filterList.add(v);
                }
            }
        }

        return filterList;
    }

    private static void attachComponent(Action action) {
        // The action is passed to its own fromComponent as the argument.
        action.fromComponent(action);
    }

    private static void sampleResult(Action action) {
        if (!(RunMode.RUN_EXPLORATION.equals(runMode) || RunMode.RUN_SAMPLE.equals(runMode))) {
            return;
        }

        if (!datumLoaderClass.equals(action.getClassName())) {
            return;
        }

        // In these modes, count() runs a full Spark job for every loaded Dataset. takeSample
        // brings the chosen rows to the driver before the DataFrame is rebuilt. Example: with hits
        // 100, a 5,000-row result becomes 100 rows and an 80-row result is kept as is.
        Dataset ds = (Dataset) action.getResult();
        // Datasets larger than the hit count are replaced by a random sample of exactly that many
        // rows, taken without replacement, with the same schema.
        if (ds.count() > hits) {
            action.setResult(ds.sparkSession().createDataFrame(ds.javaRDD().takeSample(false, hits), ds.schema()));
        }
    }

    private static void saveResult(Action action) throws Exception {
        // The stop node's result must be a Dataset. It is written as CSV in overwrite mode; a
        // throw here reaches the catch in invoke(List) after the success marker was already
        // printed.
        ReflectUtil.invokeMethod(dataSetWriterClass, "save",
                new Object[] { (Dataset) action.getResult(), "csv", "overwrite",
                        explorationFile });
    }
}
