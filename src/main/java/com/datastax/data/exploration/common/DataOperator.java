/*
 * Stores and reloads a dataset's files, each found through FileUrl by an id: the full rows as CSV,
 * the exact and error row sets, a two-line type file, a title, a report and statistics text.
 * writeDataAndType writes the CSV and infers one type per column. filterData later reads the CSV,
 * headers and types back and separates out rows with blank or mismatching cells. The file helpers
 * catch their own I/O errors and log or print them, so callers get an empty or null result rather
 * than an exception.
 */
package com.datastax.data.exploration.common;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.spark.sql.Row;
import org.javatuples.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataOperator {

    private static final Logger logger = LoggerFactory.getLogger(DataOperator.class);

    /**
     * Creates any missing parent directories of the target; the path is expected to have a parent
     * directory.
     */
    private static void checkPath(String fileAddress) {
        File path = new File(fileAddress).getParentFile();
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    /**
     * typeJudgment yields exactly one type per entry of columns, so writeType always finds
     * matching counts; the types come from the in-memory rows, not from the CSV just written.
     */
    public static void writeDataAndType(String id, String[] columns, List<Row> listRow) {
        writeEntireData(id, listRow);
        writeType(id, columns, typeJudgment(listRow, columns.length));
    }

    private static void writeEntireData(String id, List<Row> listRow) {
        String fileAddress = FileUrl.entireData(id);
        checkPath(fileAddress);
        // A null or empty list stops before the writer is created, so an older CSV at that path
        // stays untouched, though the directory is still made.
        if (listRow == null || listRow.size() <= 0) {
            return;
        }
        // The first row fixes the column count for every row; each field is read with getString,
        // so all fields must be strings or null.
        int columnSize = listRow.get(0).size();
        CsvWriter csvWriter = new CsvWriter(fileAddress, ',', Charset.forName("UTF-8"));
        try {
            for (Row row : listRow) {
                String[]  rowData = new String[columnSize];
                for (int i = 0; i<columnSize; i++) {
                    rowData[i] = row.getString(i);
                }
                csvWriter.writeRecord(rowData);
            }
            csvWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeExactData(String id, List<String[]> listRow) {
        writeData(listRow, FileUrl.exactData(id));
    }

    public static void writeErrorData(String id, List<String[]> listRow) {
        writeData(listRow, FileUrl.errorData(id));
    }

    private static void writeData(List<String[]> listRow, String fileAddress) {
        checkPath(fileAddress);
        try {
            // The file is opened at once, so an empty list leaves an empty file, not the old rows.
            CsvWriter csvWriter = new CsvWriter(new FileOutputStream(fileAddress), ',', Charset.forName("UTF-8"));
            for (String[] row : listRow) {
                csvWriter.writeRecord(row);
            }
            csvWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including one from opening the file, is logged, and the rows read up to that
     * point are returned, so the result is never null.
     */
    private static List<String[]> readData(String fileAddress) {
        ArrayList<String[]> csvList = new ArrayList<>();
        try {
            CsvReader reader = new CsvReader(fileAddress,',', Charset.forName("UTF-8"));
            while (reader.readRecord()) {
                csvList.add(reader.getValues());
            }
            reader.close();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return csvList;
    }

    /**
     * The type file must hold exactly two lines: the column names, then the type names, each
     * joined with ';'. A missing file is only logged; readLines turns it into an empty list, so it
     * ends in null like any other shape.
     */
    public static String[] readHeaders(String id) {
        File typeFile = new File(FileUrl.type(id));
        if (!typeFile.exists()) {
            logger.info("type file is not exist!");
        }
        List<String> lines = readLines(typeFile);
        if (lines.size() == 2) {
            return lines.get(0).split(";");
        } else {
            logger.info("read type file error!");
        }
        return null;
    }

    public static List<String[]> readEntireData(String id) {
        return readData(FileUrl.entireData(id));
    }

    public static List<String[]> readExactData(String id) {
        return readData(FileUrl.exactData(id));
    }

    public static List<String[]> readErrorData(String id) {
        return readData(FileUrl.errorData(id));
    }

    public static void writeTitle(String id, String title) {
        String fileAddress = FileUrl.title(id);
        checkPath(fileAddress);
        writeFile(new File(fileAddress), title);
    }

    /**
     * Returns null when the file is absent or cannot be read.
     */
    public static String readTitle(String id) {
        String title = null;
        try {
            File file = new File(FileUrl.title(id));
            if (file.exists() && file.isFile()) {
                title = FileUtils.readFileToString(file, "utf8");
            } else {
                logger.info("title file is not exist!");
            }
        } catch (IOException e) {
            logger.error("Exception:read title file error!");
        }
        return title;
    }

    /**
     * Maps each column name to the type at the same position. A repeated name keeps the type of
     * its last position, and a missing or malformed file gives an empty map.
     */
    public static Map<String, String> readType(String id) {
        File typeFile = new File(FileUrl.type(id));
        if (!typeFile.exists()) {
            logger.info("type file is not exist!");
        }
        Map<String, String> colNamesAndtypes = new HashMap<>();
        if (typeFile.exists() && typeFile.isFile()) {
            List<String> lines = readLines(typeFile);
            if (lines.size() == 2) {
                String[] columns = lines.get(0).split(";");
                String[] types = lines.get(1).split(";");
                for (int i = 0; i < columns.length; i++) {
                    colNamesAndtypes.put(columns[i], types[i]);
                }
            } else {
                logger.info("read type file error!");
            }
        }

        return colNamesAndtypes;
    }


    /**
     * Reads the same two-line file as readType but keeps column order, converting each type name
     * through DataType.getDataType; the result is null unless the file has exactly two lines.
     */
    public static Pair<String[], DataType[]> readTitleAndType(String id) {
        List<String> lines = readLines(new File(FileUrl.type(id)));
        if (lines.size() != 2) {
            return null;
        }
        String[] titles = lines.get(0).split(";");
        String[] types = lines.get(1).split(";");
        DataType[] dateTypes = new DataType[types.length];
        for (int i = 0; i < types.length; i++) {
            dateTypes[i] = DataType.getDataType(types[i]);
        }
        return new Pair<>(titles, dateTypes);
    }

    /**
     * Writes the column names on the first line and the type names on the second, both joined with
     * ';': columns a, b with types t1, t2 give a;b and t1;t2. If the counts differ, both lines are
     * written empty.
     */
    public static void writeType(String id, String[] columns, List<String> typeList) {
        String fileAddress = FileUrl.type(id);
        checkPath(fileAddress);
        StringBuffer typeStr = new StringBuffer();
        StringBuffer columnStr = new StringBuffer();
        if (typeList.size() == columns.length) {
            for (int i = 0; i < typeList.size(); i++) {
                typeStr.append(typeList.get(i));
                columnStr.append(columns[i]);
                if (i < typeList.size()-1) {
                    columnStr.append(";");
                    typeStr.append(";");
                }
            }
        }

        List<String> lines = new ArrayList<>();
        lines.add(columnStr.toString());
        lines.add(typeStr.toString());
        writeLines(new File(fileAddress), lines);
    }


    /**
     * Classifies each column by its number of distinct non-null values: under 2 is TEXT, exactly 2
     * is BINOMIAL, 3 to 19 is POLYNOMIAL, and 20 or more goes to parseType. A column holding only
     * yes and no is therefore BINOMIAL, and one with 19 distinct numbers is still POLYNOMIAL.
     */
    private static List<String> typeJudgment(List<Row> listRow, int columnSize) {
        List<String> typeList = new ArrayList<>();
        for(int i = 0; i < columnSize; i++) {
            final int index = i;
            List<String> listCol = listRow.parallelStream().map(e -> e.getString(index)).filter(Objects::nonNull).distinct().collect(Collectors.toList());
            long count = listCol.parallelStream().count();
            if (count < 2) {
                typeList.add(DataType.TEXT.getName());
            } else if (count == 2) {
                typeList.add(DataType.BINOMIAL.getName());
            } else if (count > 2 && count < 20) {
                typeList.add(DataType.POLYNOMIAL.getName());
            } else {
                typeList.add(parseType(listCol));
            }
        }
        return typeList;
    }

    /**
     * Tries each format over all values in a fixed order and returns the first format that no
     * value fails; a failing value ends that format's loop early. Integers come before decimals,
     * so a whole-number column is INT. Date-time comes before date because SimpleDateFormat.parse
     * accepts a string whose prefix matches, so date-time values would also pass as dates.
     */
    private static String parseType(List<String> listCol) {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
        for(int i = 0; i < listCol.size(); i ++) {
            try {
                Integer.parseInt(listCol.get(i));
            } catch (Exception e) {
                break;
            }
            if (i == listCol.size()-1) {
                return DataType.INT.getName();
            }
        }
        for(int i = 0; i < listCol.size(); i++) {
            try {
                Double.parseDouble(listCol.get(i));
            } catch (Exception e) {
                break;
            }
            if (i == listCol.size()-1) {
                return DataType.DECIMAL.getName();
            }
        }
        for(int i = 0; i < listCol.size(); i++) {
            try {
                formatDateTime.parse(listCol.get(i));
            } catch (Exception e) {
                break;
            }
            if (i == listCol.size()-1) {
                return DataType.DATE_TIME.getName();
            }
        }
        for(int i = 0; i < listCol.size(); i++) {
            try {
                formatDate.parse(listCol.get(i));
            } catch (Exception e) {
                break;
            }
            if (i == listCol.size()-1) {
                return DataType.DATE.getName();
            }
        }
        for(int i = 0; i < listCol.size(); i++) {
            try {
                formatTime.parse(listCol.get(i));
            } catch (Exception e) {
                break;
            }
            if (i == listCol.size()-1) {
                return DataType.TIME.getName();
            }
        }
        return DataType.TEXT.getName();
    }

    /**
     * 过滤数据
     */
    public static Pair<List<String[]>, List<String[]>> filterData(String id) {
        // Splits the full rows into exact and error lists in two passes. A row with any null or
        // blank cell is rejected first. Only the remaining rows are checked against their column's
        // type with CommonUtil.matchType, so each rejected row enters the error list once.
        Map<String, String> typesMap = DataOperator.readType(id);

        List<String[]> listRow = DataOperator.readEntireData(id);
        String[] columns = DataOperator.readHeaders(id);
        // Synchronized because the parallel filters add to it from several threads; the order of
        // error rows is not fixed, while the exact rows keep file order.
        List<String[]> listErrorRow = Collections.synchronizedList(new ArrayList<>());
        //过滤存在为空列的行
        List<String[]> listExactRow = listRow.parallelStream().filter(row -> {
            boolean matchFlag = true;
            for (String column : columns) {
                String col =  row[CommonUtil.columnIndex(columns, column)];
                if (col == null || col.trim().isEmpty()) {
                    matchFlag = false;
                    break;
                }
            }
            if (!matchFlag) {
                listErrorRow.add(row);
            }
            return  matchFlag;
        }).filter(row -> {
            boolean matchFlag = true;
            for (String column : columns) {
                //过滤存在类型不匹配的列的行
                String col =  row[CommonUtil.columnIndex(columns, column)];
                matchFlag = CommonUtil.matchType(col, typesMap.get(column));
                if (!matchFlag) {
                    break;
                }
            }
            if (!matchFlag) {
                listErrorRow.add(row);
            }
            return matchFlag;
        }).collect(Collectors.toList());
        return Pair.with(listExactRow, listErrorRow);
    }

    //======================	统计表达式	=============================
    public static String readStatistics(String fileName) {
        // Returns an empty string if the file cannot be read.
        return readFile(new File(FileUrl.statistic(fileName)));
    }

    public static void writeStatistics(String fileName, String content) {
        writeFile(new File(FileUrl.statistic(fileName)), content);
    }


    /**
     * Turns the row-major CSV into a map from each header to that column's values in row order.
     * readEntireData never returns null, so only a missing or malformed type file yields null.
     */
    public static Map<String, List<String>> readEntireDataWithHead(String id) {
        List<String[]> strings = readEntireData(id);
        String[] headers = readHeaders(id);
        if (strings == null || headers == null) {
            return null;
        }
        Map<String, List<String>> map = new HashMap<>();
        for(int i=0; i < headers.length; i++) {
            final int finalI = i;
            map.put(headers[i], strings.stream().map(e -> e[finalI]).collect(Collectors.toList()));
        }
        return map;
    }

    /**
     * Builds the same column-wise map from the exact-data file instead of the full CSV; a repeated
     * header keeps the last column's values.
     */
    public static Map<String, List<String>> readExactDataWithHead(String id) {
        List<String[]> strings = readExactData(id);
        String[] headers = readHeaders(id);
        if (strings == null || headers == null) {
            return null;
        }
        Map<String, List<String>> map = new HashMap<>();
        for(int i=0; i < headers.length; i++) {
            final int finalI = i;
            map.put(headers[i], strings.stream().map(e -> e[finalI]).collect(Collectors.toList()));
        }
        return map;
    }

    /**
     * Stores one string per line; readReport gives an empty list when the file cannot be read.
     */
    public static void writeReport(String id, List<String> lines) {
        writeLines(new File(FileUrl.report(id)), lines);
    }
    public static List<String> readReport(String id) {
        return readLines(new File(FileUrl.report(id)));
    }


    /**
     * Errors are logged and dropped, so callers cannot tell a failed write from a successful one.
     */
    private static void writeFile(File file, String content) {
        try {
            FileUtils.writeStringToFile(file, content,"UTF-8");
        } catch (IOException e) {
            logger.error("Exception:write title file error!",e);
        }
    }

    private static void writeLines(File file, List<String> lines) {
        try {
            FileUtils.writeLines(file, "UTF-8", lines);
        } catch (IOException e) {
            logger.error("Exception:write title file error!",e);
        }
    }

    private static String readFile(File file) {
        try {
            return FileUtils.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            logger.error("Exception:read type file error",e);
            return "";
        }
    }

    /**
     * Returns an empty list on any I/O error, a missing file included; the type readers rely on
     * this to treat a missing file as malformed through the line count.
     */
    private static List<String> readLines(File file) {
        try {
            return FileUtils.readLines(file, "UTF-8");
        } catch (IOException e) {
            logger.error("Exception:read type file error",e);
            return new ArrayList<>();
        }
    }

    /**
     * Builds a path from the user id followed by each part of the id split on '-', each part after
     * a separator: user 7 with id a-b gives /7/a/b where the separator is '/'.
     */
    private static String parseIdUrl(Long userId, String id) {
        String[] ids = id.split("-");
        StringBuffer idPath = new StringBuffer("");
        idPath.append(File.separatorChar);
        idPath.append(userId);
        for (String str : ids) {
            idPath.append(File.separatorChar);
            idPath.append(str);
        }
        return idPath.toString();
    }

}
