package com.datastax.data.prepare.util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.spark.sql.UDFRegistration;
import org.apache.spark.sql.api.java.UDF1;
import org.apache.spark.sql.types.DataTypes;

public class UdfRegistrar {
    /**
     * Registers "uuid", which ignores its argument and returns a random UUID as 32 hex characters
     * with hyphens removed.
     */
    public static void registerUuid(UDFRegistration udfRegistration) {
        //注册udf函数
        udfRegistration.register("uuid", new UDF1<Object, String>() {
            // Runs on every call, so results differ per row and are not repeatable.
            public String generateUuid(Object t) throws Exception {
                return UUID.randomUUID().toString().replaceAll("-", "");
            }

            @Override
            public String call(Object t) throws Exception {
                return generateUuid(t);
            }
        }, DataTypes.StringType);
    }

    /**
     * Registers "num2date": epoch milliseconds to a Timestamp; a null cell stays null.
     */
    public static void registerNum2date(UDFRegistration udfRegistration) {
        udfRegistration.register("num2date", new UDF1<Long, Timestamp>() {
            public Timestamp toTimestamp(Long num) throws Exception {
                if (num == null) {
                    return null;
                }
                Date date = new Date(num);
                return new Timestamp(date.getTime());
            }

            @Override
            public Timestamp call(Long t) throws Exception {
                return toTimestamp(t);
            }
        }, DataTypes.TimestampType);
    }

    /**
     * Registers "timestamp2num": Timestamp to epoch milliseconds; a null cell stays null.
     */
    public static void registerTimestamp2num(UDFRegistration udfRegistration) {
        udfRegistration.register("timestamp2num", new UDF1<Timestamp, Long>() {
            public Long toMillis(Timestamp t) throws Exception {
                return t == null ? null : t.getTime();
            }

            @Override
            public Long call(Timestamp t) throws Exception {
                return toMillis(t);
            }
        }, DataTypes.LongType);
    }

    /**
     * Registers "date2num": SQL date to epoch milliseconds; a null cell stays null.
     */
    public static void registerDate2num(UDFRegistration udfRegistration) {
        udfRegistration.register("date2num", new UDF1<java.sql.Date, Long>() {
            public Long toDateMillis(java.sql.Date date) throws Exception {
                return date == null ? null : date.getTime();
            }

            @Override
            public Long call(java.sql.Date t) throws Exception {
                return toDateMillis(t);
            }
        }, DataTypes.LongType);
    }

    /**
     * Registers "rounding", which formats numbers with numberFormat after rounding with
     * roundingMode; a null cell stays null.
     */
    public static void registerRounding(UDFRegistration udfRegistration, String numberFormat, String roundingMode) {
        // Built once and shared by every call; DecimalFormat is not thread-safe.
        DecimalFormat decimalFormat = new DecimalFormat(numberFormat);
        udfRegistration.register("rounding", new UDF1<Object, String>() {
            public String roundToScale(Object t) throws Exception {
                if (t == null) {
                    return null;
                }
                BigDecimal number = new BigDecimal(t.toString());
                // Scale is the count of characters after the last '.', e.g. "0.000" gives 3 and
                // 2.34567 becomes 2.346 with ROUND_HALF_UP; with no '.' the scale is 0, e.g.
                // "#,##0" rounds 2.5 to 3 with ROUND_UP.
                int point = numberFormat.lastIndexOf(".");
                number = number.setScale(point == -1 ? 0 : numberFormat.length() - point - 1, ColumnUtils.roundingModeCode(roundingMode));

                return decimalFormat.format(number);
            }

            @Override
            public String call(Object t) throws Exception {
                return roundToScale(t);
            }
        }, DataTypes.StringType);
    }

    /**
     * Registers "string2dateString": a numeric string is read as epoch milliseconds and rendered
     * as a Timestamp string; other strings come back trimmed, and a null cell stays null.
     */
    public static void registerString2DateString(UDFRegistration udfRegistration) {
        udfRegistration.register("string2dateString", new UDF1<String, String>() {
            public String normalizeDateString(String t) throws Exception {
                if (t == null) {
                    return null;
                }
                t = t.trim();
                if (t.length() == 0) {
                    return t;
                }
                // Needs at least two digits, so a single digit such as "5" is returned as is; the
                // part after '.' is dropped, e.g. "1000.9" becomes the Timestamp for 1000 ms.
                if (t.matches("\\d+\\.?\\d+")) {
                    int position = t.indexOf(".");
                    position = position == -1 ? t.length() : position;
                    // Very long digit strings overflow long and throw NumberFormatException.
                    long l = Long.parseLong(t.substring(0, position));
                    return new Timestamp(l).toString();
                } else {
                    return t;
                }
            }

            @Override
            public String call(String t) throws Exception {
                return normalizeDateString(t);
            }
        }, DataTypes.StringType);
    }
}
