package com.datastax.data.exploration.service;

import com.alibaba.fastjson.JSONObject;

/**
 * Stores and reports per-column data types for an uploaded file, and splits its rows into exact
 * and error rows by those types.
 */
public interface PersistentDataService {
    void setDataType(String fileId, JSONObject information);

    JSONObject typeShow(String fileId);


    void filterErrorData(String fileId);
}
