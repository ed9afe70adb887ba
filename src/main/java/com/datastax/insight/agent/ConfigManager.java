/*
 * Sets up the agent's shared state before a flow runs. init fills the core component registry from
 * the Spark component rows read through InsightDAO, installs the persist and bigdata service
 * handlers, and seeds the Cache with an empty "dbsources" list and the "datum" data. clone
 * converts each component row field by field into a core Component, parsing the JSON text columns
 * into arrays. The static map holds key/value pairs from app.properties for getSection lookups.
 */
package com.datastax.insight.agent;

import com.datastax.insight.agent.dao.InsightDAO;
import com.datastax.insight.agent.entity.Component;
import com.datastax.insight.agent.ext.RESTServiceHandler;
import com.datastax.insight.agent.ext.SaveFlowResultHandler;
import com.datastax.insight.core.conf.Components;
import com.datastax.insight.core.dag.Parameter;
import com.datastax.insight.core.entity.Cache;
import com.datastax.insight.core.service.BigdataService;
import com.datastax.insight.core.service.PersistService;
import com.datastax.util.lang.StringUtil;
import com.datastax.util.web.JSONUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ConfigManager {

	private static Map<String, String> map = new HashMap<String, String>();
	
	public static void init() {
		// loadCache returns early once the registry is set, so repeated init calls do not query
		// the components again.
		loadCache();
		loadExtensions();
		InsightDAO dao = new InsightDAO();
		Cache.addCache("dbsources", new ArrayList<>());
		Cache.addCache("datum", dao.getDatum());
	}
	
	private static void loadConfig() {
		Properties prop = new Properties();
        InputStream in = ConfigManager.class.getResourceAsStream("/app.properties");
        try {
			// A load failure is only printed, so the map gets none of these entries and getSection
			// returns null for them.
			prop.load(in);
			for(Object key : prop.keySet()) {
				map.put(key.toString(), prop.get(key).toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void loadCache() {
		// This guard makes the registry a one-time load for the life of the JVM.
		if (Components.getComponents() != null)
			return;
        List<Component> components = new InsightDAO().getSparkComponents();
        List<com.datastax.insight.core.conf.Component> cList= new ArrayList();
        for(Component c : components) {
        	cList.add(clone(c));
        }
        Components.setComponents(cList);
	}

	private static void loadExtensions() {
		PersistService.setInsightHandler(new SaveFlowResultHandler());
		BigdataService.setServiceHandler(new RESTServiceHandler());
	}
	
	private static com.datastax.insight.core.conf.Component clone(Component component) {
		com.datastax.insight.core.conf.Component c = new com.datastax.insight.core.conf.Component();
		c.setId(component.getId());
		c.setName(component.getName());
		c.setClassName(component.getClass_name());
		c.setMethodName(component.getMethod_name());
		c.setDescription(component.getDescription());
		c.setIcon(component.getIcon());
		// Null or empty type strings leave the input types unset instead of parsing an empty JSON
		// text.
		if (component.getInputTypes() != null && component.getInputTypes().length() > 0) {
			String[] inputTypes = JSONUtil.parseArray(component.getInputTypes(), String.class);
			c.setInputTypes(inputTypes);
		}
		if (component.getOutputTypes() != null && component.getOutputTypes().length() > 0) {
			String[] outputTypes = JSONUtil.parseArray(component.getOutputTypes(), String.class);
			c.setOutputTypes(outputTypes);
		}
		c.setShape(component.getShape());
		c.setType(component.getType());
		c.setOrderno(component.getOrderno());
		String paramJson = component.getParameter_json();
		// The check for "parameters" keeps JSON without that key from being cut apart; such
		// components get no parameters.
		if (paramJson != null && paramJson.length() > 0 && paramJson.contains("parameters")) {
			// This cuts out the text after "parameters": up to the "]}" end marker, which drops
			// the closing bracket, so "]" is added back to form a JSON array. For example,
			// {"parameters":[{"name":"a"}]} becomes [{"name":"a"}].
			paramJson = StringUtil.substringIndentLast(paramJson, "\"parameters\":", "]}") + "]";
			List<Parameter> parameters = JSONUtil.parseList(paramJson, Parameter.class);
			// If parsing yields null, the parameters stay unset.
			if (parameters != null) {
				c.setParameters(parameters.toArray(new Parameter[0]));
			}
		}
		return c;
	}

	// Returns null for any key that is not in the map.
	public static String getSection(String key) {
		return map.get(key);
	}
}
