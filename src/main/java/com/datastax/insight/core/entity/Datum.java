/*
 * Describes one registered data set through plain accessors; nothing here reads the file or checks
 * that path and fileName agree.
 */
package com.datastax.insight.core.entity;

/**
 * A registered data set (d_data_set): path is where its file lies, fileName the file's own name.
 */
public class Datum {

	/**
	 * Primitive, so an unset id reads 0, while parentId is a boxed Long that stays null until set.
	 */
	private long id;
	private String name;
	private String description;
	/**
	 * Free text; no set of node types is enforced here.
	 */
	private String nodeType;
	private Long parentId;
	private String fileName;
	private String path;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
