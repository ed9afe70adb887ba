/*
 * Turns the text that a tree model's toDebugString returns into nested JSON and stores it with the
 * current flow. The explain method picks the tree model, calls toDebugString through reflection,
 * and passes the text to parseDebugString. parseDebugString splits the text into one block per
 * "Tree" header. fillTreeNode then builds each block into a binary tree of If/Else nodes, using
 * the two indentation helpers to find where each Else starts.
 */
package com.datastax.insight.ml.spark.ml.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.DataSetOperator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.parquet.Strings;
import org.apache.spark.ml.PipelineModel;
import org.apache.spark.ml.Transformer;
import org.apache.spark.ml.util.MLWritable;

public class ModelExplanation implements DataSetOperator {
    /**
     * Parses a fixed sample of a ten-tree random forest's debug output and prints the resulting
     * JSON.
     */
    public static void main(String[] args) {
        String str = "RandomForestClassificationModel (uid=rfc_ab163b1bdcde) with 10 trees\n" +
                "  Tree 0 (weight 1.0):\n" +
                "    If (feature 552 <= 0.0)\n" +
                "     If (feature 456 <= 0.0)\n" +
                "      Predict: 0.0\n" +
                "     Else (feature 456 > 0.0)\n" +
                "      Predict: 1.0\n" +
                "    Else (feature 552 > 0.0)\n" +
                "     If (feature 121 in {2.0})\n" +
                "      Predict: 0.0\n" +
                "     Else (feature 121 not in {2.0})\n" +
                "      If (feature 544 <= 227.0)\n" +
                "       Predict: 1.0\n" +
                "      Else (feature 544 > 227.0)\n" +
                "       Predict: 0.0\n" +
                "  Tree 1 (weight 1.0):\n" +
                "    If (feature 463 <= 0.0)\n" +
                "     If (feature 631 <= 0.0)\n" +
                "      Predict: 0.0\n" +
                "     Else (feature 631 > 0.0)\n" +
                "      If (feature 544 <= 156.0)\n" +
                "       Predict: 1.0\n" +
                "      Else (feature 544 > 156.0)\n" +
                "       Predict: 0.0\n" +
                "    Else (feature 463 > 0.0)\n" +
                "     Predict: 0.0\n" +
                "  Tree 2 (weight 1.0):\n" +
                "    If (feature 385 <= 0.0)\n" +
                "     If (feature 350 <= 0.0)\n" +
                "      Predict: 1.0\n" +
                "     Else (feature 350 > 0.0)\n" +
                "      Predict: 0.0\n" +
                "    Else (feature 385 > 0.0)\n" +
                "     Predict: 1.0\n" +
                "  Tree 3 (weight 1.0):\n" +
                "    If (feature 328 <= 0.0)\n" +
                "     If (feature 261 <= 0.0)\n" +
                "      Predict: 0.0\n" +
                "     Else (feature 261 > 0.0)\n" +
                "      Predict: 1.0\n" +
                "    Else (feature 328 > 0.0)\n" +
                "     Predict: 1.0\n" +
                "  Tree 4 (weight 1.0):\n" +
                "    If (feature 429 <= 0.0)\n" +
                "     If (feature 358 <= 0.0)\n" +
                "      Predict: 0.0\n" +
                "     Else (feature 358 > 0.0)\n" +
                "      Predict: 1.0\n" +
                "    Else (feature 429 > 0.0)\n" +
                "     Predict: 1.0\n" +
                "  Tree 5 (weight 1.0):\n" +
                "    If (feature 462 <= 0.0)\n" +
                "     Predict: 1.0\n" +
                "    Else (feature 462 > 0.0)\n" +
                "     Predict: 0.0\n" +
                "  Tree 6 (weight 1.0):\n" +
                "    If (feature 512 <= 0.0)\n" +
                "     If (feature 413 <= 0.0)\n" +
                "      Predict: 0.0\n" +
                "     Else (feature 413 > 0.0)\n" +
                "      Predict: 1.0\n" +
                "    Else (feature 512 > 0.0)\n" +
                "     Predict: 1.0\n" +
                "  Tree 7 (weight 1.0):\n" +
                "    If (feature 512 <= 0.0)\n" +
                "     If (feature 288 <= 0.0)\n" +
                "      Predict: 0.0\n" +
                "     Else (feature 288 > 0.0)\n" +
                "      Predict: 1.0\n" +
                "    Else (feature 512 > 0.0)\n" +
                "     Predict: 1.0\n" +
                "  Tree 8 (weight 1.0):\n" +
                "    If (feature 462 <= 0.0)\n" +
                "     Predict: 1.0\n" +
                "    Else (feature 462 > 0.0)\n" +
                "     Predict: 0.0\n" +
                "  Tree 9 (weight 1.0):\n" +
                "    If (feature 385 <= 0.0)\n" +
                "     If (feature 578 <= 35.0)\n" +
                "      Predict: 0.0\n" +
                "     Else (feature 578 > 35.0)\n" +
                "      If (feature 605 <= 233.0)\n" +
                "       Predict: 0.0\n" +
                "      Else (feature 605 > 233.0)\n" +
                "       Predict: 1.0\n" +
                "    Else (feature 385 > 0.0)\n" +
                "     Predict: 1.0\n";

        JSONObject jsonObject = parseDebugString(str);
        System.out.println(jsonObject);
    }

    /**
     * Returns the JSON text of the tree structure, or a short message string when no debug method
     * can be called. The JSON is also saved against the current flow id through the InsightDAO
     * "saveModelDebugJson" call.
     */
    public static String explain(MLWritable writable) {
        try {
            if (writable instanceof PipelineModel) {
                // For a PipelineModel, the first stage that has a public toDebugString method is
                // taken as the tree model. If no stage has one, the pipeline itself is used, and
                // the lookup below then fails into the catch block.
                Optional<Transformer> treeModel = Arrays.stream(((PipelineModel) writable).stages()).filter(p -> {
                    try {
                        Method tmpMethod = p.getClass().getMethod("toDebugString");
                        if (tmpMethod == null) {
                            return false;
                        }
                        return true;
                    } catch (NoSuchMethodException e) {
                        return false;
                    }
                }).findFirst();

                if (treeModel.isPresent()) {
                    writable = (MLWritable) treeModel.get();
                }
            }
            // getMethod finds only public methods, including inherited ones. A missing method
            // throws NoSuchMethodException, which ends in the catch block below.
            Method method = writable.getClass().getMethod("toDebugString");
            if (method != null) {
                String debugStr = method.invoke(writable).toString();
                String debugJson = parseDebugString(debugStr).toJSONString();
                PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                        "saveModelDebugJson",
                        new String[]{Long.class.getTypeName(), String.class.getTypeName()},
                        new Object[]{PersistService.getFlowId(), debugJson});
                return debugJson;
            } else {
                System.out.println("no such method!");
                return "no such method!";
            }
        } catch (Exception e) {
            System.out.println("not a tree model");
            System.out.println("invoke error");
            return "invoke error";
        }
    }


    // Converts a tree model's toDebugString output into JSON, one binary node tree per "Tree" block
    private static JSONObject parseDebugString(String debugStr) {
        String[] split = debugStr.split("\n");
        List<String> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        JSONObject result = new JSONObject();
        // Index 1 is the first "Tree" header. The list is still empty when that header is read, so
        // no block is flushed at that point.
        int titlePos = 1;
        for (int i = 0; i < split.length; i++) {
            if (i == 0) {
                result.put("title", split[i].trim());
            } else if (split[i].trim().startsWith("Tree") && list.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", split[titlePos].trim());
                int firstCharPos = countLeadingSpaces(list.get(0));
                int elsePos = findLineWithIndent(list, firstCharPos, 1, list.size());
                fillTreeNode(jsonObject, list, 0, elsePos, list.size());

                jsonArray.add(jsonObject);
                titlePos = i;
                list.clear();
            } else if (!split[i].trim().startsWith("Tree")) {
                list.add(split[i]);
            }
        }
        // The last block has no header after it, so it is built here once the loop ends. This
        // needs at least one body line after the last header, or list.get(0) throws.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", split[titlePos].trim());
        int firstCharPos = countLeadingSpaces(list.get(0));
        // For a tree that is a single "Predict" line there is no "Else", so elsePos is -1 and the
        // tree is that leaf.
        int elsePos = findLineWithIndent(list, firstCharPos, 1, list.size());
        fillTreeNode(jsonObject, list, 0, elsePos, list.size());

        jsonArray.add(jsonObject);
        // num is the number of trees parsed. For the ten-tree sample in main it is 10.
        result.put("num", jsonArray.size());
        result.put("trees", jsonArray);
        return result;
    }


    // lIndex is the "If" line, rIndex the matching "Else" line (-1 when lIndex is a lone leaf), end the exclusive bound of this subtree
    private static void fillTreeNode(JSONObject jsonObject, List<String> list, int lIndex, int rIndex, int end) {
        // The assert holds only when assertions are enabled. Lines lIndex+1 to rIndex-1 form the
        // left subtree, and lines rIndex+1 to end-1 form the right subtree.
        assert rIndex < 0 || lIndex < rIndex && rIndex < end;
        // Strips "If" and the parentheses. For example, "If (feature 462 <= 0.0)" becomes "feature
        // 462 <= 0.0", and a Predict line keeps its text, such as "Predict: 1.0". Braces in set
        // tests stay, as in "feature 121 in {2.0}".
        jsonObject.put("value", list.get(lIndex).trim().replace("If", "").replace("(", "").replace(")", "").trim());
        if (rIndex < 0) {
            return;
        }

        if (list.get(lIndex + 1).trim().startsWith("Predict")) {
            JSONObject leftJson = new JSONObject();
            leftJson.put("value", list.get(lIndex + 1).trim().replace("If", "").replace("(", "").replace(")", "").trim());
            jsonObject.put("left", leftJson);
        } else if (list.get(lIndex + 1).trim().startsWith("If")) {
            JSONObject leftJson = new JSONObject();
            jsonObject.put("left", leftJson);
            int firstCharPos = countLeadingSpaces(list.get(lIndex + 1));
            // The nested If's own Else is searched for only inside the left range, from lIndex+2
            // up to rIndex. This keeps it from matching a deeper line that happens to sit further
            // down at the same indent.
            int elsePos = findLineWithIndent(list, firstCharPos, lIndex + 2, rIndex);
            fillTreeNode(leftJson, list, lIndex + 1, elsePos, rIndex);
        }

        if (list.get(rIndex + 1).trim().startsWith("Predict")) {
            JSONObject rightJson = new JSONObject();
            rightJson.put("value", list.get(rIndex + 1).trim().replace("If", "").replace("(", "").replace(")", "").trim());
            jsonObject.put("right", rightJson);
        } else if (list.get(rIndex + 1).trim().startsWith("If")) {
            JSONObject rightJson = new JSONObject();
            jsonObject.put("right", rightJson);
            int firstCharPos = countLeadingSpaces(list.get(rIndex + 1));
            // The right subtree's Else is searched for only between rIndex+2 and end, which keeps
            // the recursion inside this node's lines.
            int elsePos = findLineWithIndent(list, firstCharPos, rIndex + 2, end);
            fillTreeNode(rightJson, list, rIndex + 1, elsePos, end);
        }
    }


    /**
     * Returns the count of leading spaces. For example, "    If" gives 4, and a line made only of
     * spaces gives its length. Null or empty input gives -1. Tabs are not counted as indentation.
     */
    private static int countLeadingSpaces(String line) {
        int index = -1;
        if (!Strings.isNullOrEmpty(line)) {
            int i = 0;
            for (; i < line.length(); i++) {
                if (line.charAt(i) != ' ') {
                    break;
                }
            }
            index = i;
        }
        return index;
    }


    /**
     * Returns the first index in the range from start to end, end excluded, whose leading-space
     * count equals indent, or -1 if no line in the range matches.
     */
    private static int findLineWithIndent(List<String> list, int indent, int start, int end) {
        int pos = -1;
        for (int i = start; i < end; i++) {
            if (countLeadingSpaces(list.get(i)) == indent) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
