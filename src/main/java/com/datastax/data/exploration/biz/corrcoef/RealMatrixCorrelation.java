package com.datastax.data.exploration.biz.corrcoef;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * 计算两两数列相关系数
 */
abstract class RealMatrixCorrelation {

    /**
     * 二维数组数据
     */
    double[][] data = null;

    /**
     * 返回相关系数
     * @return 相关系数矩阵
     */
    public abstract RealMatrix correlationMatrix();
}
