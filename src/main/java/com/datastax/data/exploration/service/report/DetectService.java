/*
 * Contract for running data detection over a DataTable, returning nothing.
 */
package com.datastax.data.exploration.service.report;

import com.datastax.data.exploration.biz.datatable.DataTable;

/**
 * description: 探测接口
 */
public interface DetectService {

    void detect(DataTable table);

}
