/*
 * Holds the settings of an operator that combines several columns into one new column: the column
 * list, a joining symbol, the new column's name and its Spark DataType. The four-argument
 * constructor and setConnectSymbol turn a null symbol into an empty string, while the no-arg
 * constructor leaves it null. The type can be set as a DataType or derived from a text label by
 * parseDataType.
 */
package com.datastax.data.prepare.spark.dataset.params;

import java.io.Serializable;

import org.apache.spark.mllib.linalg.VectorUDT;
import org.apache.spark.sql.types.DataType;
import org.apache.spark.sql.types.DataTypes;

/**
 * @Title: ColumnReduceParam
 * @Description: 降维算子参数
 */
@SuppressWarnings("all")
public class ColumnReduceParam implements Serializable {
    /**
     * 需要减少的列名称，多个列以,分割
     */
    private String mergeColumns;
    /**
     * 连接符
     */
    private String connectSymbol;
    /**
     * 新列的名字
     */
    private String newColumnName;
    /**
     * 新列的类型
     */
    private DataType dataType;

    public ColumnReduceParam() {
    }

    /**
     * dataType is stored as given, so a null stays null here, whereas the String setter maps a
     * missing label to StringType.
     */
    public ColumnReduceParam(String mergeColumns, String connectSymbol, String newColumnName, DataType dataType) {
        this.mergeColumns = mergeColumns;
        // For example, passing null stores "" instead, so getConnectSymbol returns an empty
        // string.
        this.connectSymbol = connectSymbol == null ? "" : connectSymbol;
        this.newColumnName = newColumnName;
        this.dataType = dataType;
    }

    public String getMergeColumns() {
        return mergeColumns;
    }

    public void setMergeColumns(String mergeColumns) {
        this.mergeColumns = mergeColumns;
    }

    public String getConnectSymbol() {
        return connectSymbol;
    }

    public void setConnectSymbol(String connectSymbol) {
        // Same null-to-empty rule as the constructor.
        this.connectSymbol = connectSymbol == null ? "" : connectSymbol;
    }

    public String getNewColumnName() {
        return newColumnName;
    }

    public void setNewColumnName(String newColumnName) {
        this.newColumnName = newColumnName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Maps a type label to a Spark type. Unknown and missing labels fall back to StringType.
     */
    public void setDataType(String dataType){
        // A bare null literal matches both setDataType overloads and does not compile; a null
        // String variable selects this overload.
        this.dataType = parseDataType(dataType);
    }

    @Override
    public String toString() {
        return "ColumnReduceParam{" +
                "mergeColumns='" + mergeColumns + '\'' +
                ", connectSymbol='" + connectSymbol + '\'' +
                ", newColumnName='" + newColumnName + '\'' +
                ", dataType=" + dataType +
                '}';
    }

    private DataType parseDataType(String type){
        // The check is needed because a switch on a null String throws NullPointerException.
        if (type == null) {
            return DataTypes.StringType;
        }
        // Matching is exact and case-sensitive, so for example "numeric" falls through to the
        // StringType default.
        switch (type){
            case "String":
                return DataTypes.StringType;
            case "Vector":
                // Returns a new mllib VectorUDT instance on every call.
                return new VectorUDT();
            case "Numeric":
                return DataTypes.DoubleType;
            case "Date":
                return DataTypes.DateType;
            case "Timestamp":
                return DataTypes.TimestampType;
            default:
                return DataTypes.StringType;
        }
    }
}
