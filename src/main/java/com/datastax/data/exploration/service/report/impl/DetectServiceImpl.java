/*
 * Spring service that runs the missing-data detector and then the error-data detector on a table.
 * It turns each result into a "key = value" line and saves the list with DataOperator.writeReport
 * under the table's name. The missing-data and error-data services later read those lines back by
 * key.
 */
package com.datastax.data.exploration.service.report.impl;

import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.report.detector.Detector;
import com.datastax.data.exploration.biz.report.detector.error.ErrorDataDetector;
import com.datastax.data.exploration.biz.report.detector.miss.MissDataDetector;
import com.datastax.data.exploration.common.DataOperator;
import com.datastax.data.exploration.service.report.DetectService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * description: 探测实现类
 */
@Service
public class DetectServiceImpl implements DetectService {

    @Override
    public void detect(DataTable table) {
        List<String> list = new ArrayList<>();
        // The keys miss.data and error.data must match the keys that MissDataServiceImpl and
        // ErrorDataServiceImpl look up, or their lookups return null.
        list.add(detect(new MissDataDetector(), table, "miss.data"));
        list.add(detect(new ErrorDataDetector(), table, "error.data"));

        DataOperator.writeReport(table.getTableName(), list);
    }

    /**
     * Builds the line as type, " = ", result. A null result is appended as the text null, so the
     * line reads "miss.data = null".
     */
    private String detect(Detector detector, DataTable table, String type) {
        StringBuilder builder = new StringBuilder();
        String result = detector.detect(table);
        builder.append(type);
        builder.append(" = ");
        builder.append(result);
        return builder.toString();
    }
}
