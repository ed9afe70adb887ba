/*
 * Turns a dataset file name into a path by writing LOCAL_DATA_URL, then the name, then a fixed
 * suffix, with nothing inserted between them. For example, entireData("abc") gives LOCAL_DATA_URL
 * + "abc-entireData.csv". The three CSV path methods are package-private.
 */
package com.datastax.data.exploration.common;

import com.datastax.data.exploration.config.ConstantConfig;

class FileUrl {
    public static String statistic(String fileName) {
        return ConstantConfig.LOCAL_DATA_URL + fileName + ".statistic";
    }

    public static String type(String fileName) {
        return ConstantConfig.LOCAL_DATA_URL + fileName + ".type";
    }

    static String entireData(String fileName) {
        return ConstantConfig.LOCAL_DATA_URL + fileName + "-entireData.csv";
    }

    static String exactData(String fileName) {
        return ConstantConfig.LOCAL_DATA_URL + fileName + "-exactData.csv";
    }

    static String errorData(String fileName) {
        return ConstantConfig.LOCAL_DATA_URL + fileName + "-errorData.csv";
    }

    public static String title(String fileName) {
        return ConstantConfig.LOCAL_DATA_URL + fileName + ".title";
    }

    public static String report(String fileName) {
        return ConstantConfig.LOCAL_DATA_URL + fileName + ".report";
    }
}
