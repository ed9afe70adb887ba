/*
 * Builds a DataTable for a dataset id in two steps. First it loads the column titles and types
 * through DataOperator.readTitleAndType. Then it appends every CSV record of one of three data
 * files whose paths FileUrl derives from the id. The three public entry points differ only in
 * which file they read, and each returns null when either the schema or the data file is missing.
 */
package com.datastax.data.exploration.common;

import com.csvreader.CsvReader;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.DataType;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.javatuples.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class File2DataTable {
    private static final Logger logger = LoggerFactory.getLogger(File2DataTable.class);

    public static DataTable entireTable(String id) {
        return table(id, FileUrl.entireData(id));
    }

    public static DataTable exactTable(String id) {
        return table(id, FileUrl.exactData(id));
    }

    public static DataTable errorTable(String id) {
        return table(id, FileUrl.errorData(id));
    }

    private static DataTable table(String id, String filePath) {
        DataTable table = tableSchema(id);

        if (table == null) {
            return null;
        }

        // data returns null only when the file does not exist; a failure while reading is logged
        // and the records read before it are still returned.
        List<String[]> data = data(filePath);
        if (data == null) {
            return null;
        }
        // If adding a row throws, the error is logged and the table is returned holding the rows
        // added so far.
        try {
            for (String[] line: data) {
                table.getRows().add(line);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return table;
    }

    public static DataTable tableSchema(String id) {
        DataTable table = new DataTable();
        table.setTableName(id);
        Pair<String[], DataType[]> headers = DataOperator.readTitleAndType(id);
        if (headers == null) {
            return null;
        }
        String[] titles = headers.getValue0();
        DataType[] dateTypes = headers.getValue1();
        // Titles and types are paired by index, so the type array needs at least as many entries
        // as there are titles.
        for (int i = 0; i < titles.length; i++) {
            table.getColumns().add(titles[i], dateTypes[i]);
        }
        return table;
    }

    private static List<String[]> data(String filePath) {
        File file = new File(filePath);
        List<String[]> data = new ArrayList<>();
        try {
            if (!file.exists()) {
                logger.info(file.getCanonicalPath() + " data file is not exist!");
                return null;
            }

            // Records are split on commas and decoded as UTF-8, and the first record is not
            // skipped as a header, so every line becomes a row.
            CsvReader reader = new CsvReader(filePath, ',', Charset.forName("UTF-8"));
            while (reader.readRecord()) {
                data.add(reader.getValues());
            }

            reader.close();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return data;
    }
}
