/*
 * Seven operation kinds, the value type of Log.operationType.
 */
package com.datastax.util.log;

public enum OperationTypeEnum {
	
	增加,
	
	删除,
	
	修改,
	
	查询,
	
	注册,
	
	登录,
	
	退出
	
}
