/*
 * Contract for report checks that scan a DataTable and return their findings as a string.
 */
package com.datastax.data.exploration.biz.report.detector;

import com.datastax.data.exploration.biz.datatable.DataTable;

public interface Detector {

    public String detect(DataTable table);
}
