/*
 * Holds binning settings, built through the nested builder, on top of the inherited
 * attribute-filter fields. The builder gets the filter fields through its own AttributeFilterParam
 * part and stores the binning fields itself. build hands the builder to the private constructor,
 * which copies every value across. withDiscretization turns user-given class names and upper-bound
 * strings into two parallel arrays sorted by bound, with negative infinity first and positive
 * infinity last. The getters return those arrays themselves.
 */
package com.datastax.data.prepare.spark.dataset.params;

import com.datastax.data.prepare.util.CodedException;
import com.google.common.base.Strings;

public class BinningParams  extends AttributeFilterParam{
    private String binningType;
    private int binSize;
    private boolean defineBoundaries;
    private double minValue;
    private double maxValue;
    private String[] classNames;
    private double[] upperLimits;


    /**
     * The only way to create an instance is through the builder; the arrays are taken by
     * reference, and a later withDiscretization call on the builder assigns new arrays, so objects
     * that were already built keep theirs.
     */
    private BinningParams(BinningParamsBuilder builder){
        // The filter fields are read through the builder's inherited getters, because the fluent
        // setters below store them in the builder's AttributeFilterParam part.
        super(builder.getAttributeSelector(), builder.isInvertSelection(),
                builder.getAttribute(), builder.getRegularExpression(), builder.getValueType());
        this.binningType = builder.binningType;
        this.binSize = builder.binSize;
        this.defineBoundaries = builder.defineBoundaries;
        this.minValue = builder.minValue;
        this.maxValue = builder.maxValue;
        this.classNames = builder.classNames;
        this.upperLimits = builder.upperLimits;
    }

    public String getBinningType() {
        return binningType;
    }

    public int getBinSize() {
        return binSize;
    }

    public boolean isDefineBoundaries() {
        return defineBoundaries;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public String[] getClassNames() {
        return classNames;
    }

    public double[] getUpperLimits() {
        return upperLimits;
    }

    public static class BinningParamsBuilder extends AttributeFilterParam {
        private String binningType;
        private int binSize;
        /**
         * binSize defaults to 0 and both arrays stay null unless withDiscretization succeeds;
         * build does not check any of these.
         */
        private boolean defineBoundaries = false;
        private double minValue = 0d;
        private double maxValue = 0d;
        private String[] classNames;
        private double[] upperLimits;

        public BinningParamsBuilder attributeSelector(String attributeSelector) {
            super.setAttributeSelector(attributeSelector);
            return this;
        }

        public BinningParamsBuilder invertSelection(boolean invertSelection) {
            super.setInvertSelection(invertSelection);
            return this;
        }

        public BinningParamsBuilder attribute(String attribute) {
            super.setAttribute(attribute);
            return this;
        }

        public BinningParamsBuilder regularExpression(String regularExpression) {
            super.setRegularExpression(regularExpression);
            return this;
        }

        public BinningParamsBuilder valueType(String valueType) {
            super.setValueType(valueType);
            return this;
        }

        public BinningParamsBuilder binningType(String binningType) {
            this.binningType = binningType;
            return this;
        }

        public BinningParamsBuilder binSize(int binSize) {
            this.binSize = binSize;
            return this;
        }

        public BinningParamsBuilder defineBoundaries(boolean defineBoundaries) {
            this.defineBoundaries = defineBoundaries;
            return this;
        }

        public BinningParamsBuilder minValue(double minValue) {
            this.minValue = minValue;
            return this;
        }

        public BinningParamsBuilder maxValue(double maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        /**
         * Requires two non-null arrays of equal length, or it throws CodedException. Pairs whose
         * bound or name is null or empty are skipped. "-Infinity" and "Infinity" mark the outer
         * classes, and any other bound must parse as a double. The result always has (distinct
         * finite bounds + 2) entries.
         */
        public BinningParamsBuilder withDiscretization(String[] classNames, String[] upps){
            if (upps != null && classNames != null )
            {
                if (upps.length != classNames.length)
                {
                    throw new CodedException("用户自定离散化的参数长度不等");
                }

                // If a marker appears more than once, the last index wins, because each match
                // overwrites its stored position; position is the write cursor into the result
                // arrays and starts at slot 0.
                boolean hasFI = false;
                boolean hasNFI = false;
                int position = 0;
                int nFIPosition = 0;
                int flPosition = 0;
                int count = 0;
                // The first count slots hold the distinct finite bounds in input order, and
                // partitions records the input index of each, so a class name follows its bound
                // through the sort.
                double userClassUpper[] = new double[upps.length];
                int partitions[] = new int[upps.length];
                for (int m = 0; m < upps.length; m++)
                {
                    if (Strings.isNullOrEmpty(upps[m]) || Strings.isNullOrEmpty(classNames[m]))
                    {
                        continue;
                    }

                    if ("-Infinity".equals(upps[m]))
                    {
                        hasNFI = true;
                        nFIPosition = m;
                    }
                    else if ("Infinity".equals(upps[m]))
                    {
                        hasFI = true;
                        flPosition = m;
                    }
                    else
                    {
                        double temp;
                        try
                        {
                            temp = Double.parseDouble(upps[m]);
                        }
                        catch (NumberFormatException e)
                        {
                            throw new CodedException("String转Double失败");
                        }

                        // A repeated finite bound is dropped, and only its first occurrence and
                        // name are kept; for example, {"5","5"} yields count 1.
                        if (count != 0)
                        {
                            boolean isFlag = false;
                            for (int k = 0; k < count; k++)
                            {
                                if (temp == userClassUpper[k])
                                {
                                    isFlag = true;
                                    break;
                                }
                            }

                            if (!isFlag)
                            {
                                userClassUpper[count] = temp;
                                partitions[count] = m;
                                count++;
                            }
                        }
                        else
                        {
                            userClassUpper[count] = temp;
                            partitions[count] = m;
                            count++;
                        }
                    }
                }

                //首尾各留一位给负无穷和正无穷
                double[] retUserClassUpper = new double[count + 2];
                String[] retUserClassNames = new String[count + 2];

                //负无穷时，需要添加该类
                if (hasNFI)
                {
                    // Slot 0 always holds negative infinity, named after the user's "-Infinity"
                    // class if one was given, or else the literal "-Infinity".
                    retUserClassUpper[position] = Double.NEGATIVE_INFINITY;
                    retUserClassNames[position] = classNames[nFIPosition];
                }
                else
                {
                    retUserClassUpper[position] = Double.NEGATIVE_INFINITY;
                    retUserClassNames[position] = "-Infinity";
                }

                //顺序插入有限大小值，从小到大
                for (int i = 0; i < count; i++)
                {
                    // Selection sort: each pass finds the smallest remaining bound, swaps it into
                    // slot i and swaps partitions in step, so the names stay paired with their
                    // bounds.
                    int index = i;
                    //最小值
                    double min = userClassUpper[i];
                    for (int j = i; j < count; j++)
                    {
                        if (userClassUpper[j] < min)
                        {
                            min = userClassUpper[j];
                            index = j;
                        }
                    }

                    if (index != i)
                    {
                        double swap = userClassUpper[i];
                        userClassUpper[i] = min;
                        userClassUpper[index] = swap;
                        int swapPartition = partitions[i];
                        partitions[i] = partitions[index];
                        partitions[index] = swapPartition;
                    }

                    //第0位是负无穷，有限值依次后移一位
                    position++;
                    // Example: names {low, mid, high} with bounds {"10","-Infinity","5"} give
                    // upperLimits {-Inf, 5, 10, +Inf} and classNames {mid, high, low, "Infinity"}.
                    retUserClassUpper[position] = min;
                    retUserClassNames[position] = classNames[partitions[i]];
                }

                //正无穷时，需要添加
                if (hasFI)
                {
                    // Here position equals count + 1, the last slot of the arrays sized count + 2.
                    position++;
                    retUserClassUpper[position] = Double.POSITIVE_INFINITY;
                    retUserClassNames[position] = classNames[flPosition];
                }
                else
                {
                    position++;
                    retUserClassUpper[position] = Double.POSITIVE_INFINITY;
                    retUserClassNames[position] = "Infinity";
                }

                // Assigned only after every check has passed, so a failed call leaves the
                // builder's earlier arrays unchanged.
                this.upperLimits = retUserClassUpper;
                this.classNames = retUserClassNames;
            }
            else
            {
                // Reached when either array is null.
                throw new CodedException("用户自定离散化参数为空");
            }

            return this;
        }

        /**
         * Validates nothing: minValue and maxValue are not compared, and the arrays are null
         * unless withDiscretization was called.
         */
        public BinningParams build() {
            return new BinningParams(this);
        }
    }
}
