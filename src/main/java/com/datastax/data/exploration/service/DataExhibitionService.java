package com.datastax.data.exploration.service;

import com.alibaba.fastjson.JSONObject;

/**
 * Returns the columns of a stored data set with the rows a mode picks ("missing", "noMissing" or
 * "error"), checked in one named column or in "all".
 */
public interface DataExhibitionService {
    JSONObject exhibitData(String id, String column, String mode);
}
