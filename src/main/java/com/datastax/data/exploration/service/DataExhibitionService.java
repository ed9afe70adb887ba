package com.datastax.data.exploration.service;

import com.alibaba.fastjson.JSONObject;

/**
 * Returns one page of a stored data set; page number and size arrive as strings, so parsing them
 * is left to the implementation.
 */
public interface DataExhibitionService {
    JSONObject exhibitData(String id, String pageNo, String pageSize);
}
