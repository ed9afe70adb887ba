/*
 * Describes one saved model through plain accessors with no checks; it records where the model
 * lies but does not read it.
 */
package com.datastax.insight.core.entity;

/**
 * A saved model as d_model_manage lists it.
 */
public class Model {

	private long id;
	private String name;
	private String description;
	private String path;
	/**
	 * A class name held as text; nothing here loads the class or checks that it exists.
	 */
	private String modelClass;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getModelClass() {
		return modelClass;
	}

	public void setModelClass(String modelClass) {
		this.modelClass = modelClass;
	}
}
