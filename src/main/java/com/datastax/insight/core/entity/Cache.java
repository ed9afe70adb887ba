/*
 * Keeps a per-thread string-keyed map of objects, created on first use. It lives in an
 * InheritableThreadLocal, so threads started afterwards get the parent's reference to the same
 * map.
 */
package com.datastax.insight.core.entity;

import java.util.HashMap;
import java.util.Map;

public class Cache {

	private static InheritableThreadLocal<Object> cacheStore = 
		new InheritableThreadLocal<>();
	
	public static void addCache(String key,Object value){
		Object o = cacheStore.get();
		Map<String,Object> map = null;
		if(o != null){
			map = (Map<String,Object>)o;
		}else{
			map = new HashMap<>();
		}
		if(map.containsKey(key)){
			map.remove(key);
		}
		map.put(key,value);
		cacheStore.set(map);
	}
	
	/**
	 * Returns null for a key that was never added.
	 */
	public static Object getCache(String key){
		Object o = cacheStore.get();
		if(o == null){
			cacheStore.set(new HashMap<>());
		}
		return ((Map<String,Object>)cacheStore.get()).get(key);
	}
	
}
