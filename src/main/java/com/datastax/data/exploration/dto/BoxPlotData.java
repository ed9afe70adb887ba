/*
 * Collects the named series of a box plot, one Prop per put call, kept in call order. The private
 * Prop class is reached only through getProp and its own getters.
 */
package com.datastax.data.exploration.dto;

import java.util.ArrayList;
import java.util.List;

public class BoxPlotData {
    private List<Prop> prop = new ArrayList<>();

    /**
     * The list is stored as given, not copied, and a name passed twice produces two separate
     * entries.
     */
    public void put(String name, String type, String format, List data) {
        prop.add(new Prop(name, type, format, data));
    }

    public List<Prop> getProp() {
        return prop;
    }

    private class Prop {
        private String name;
        private String type;
        private String format;
        private List data;

        Prop(String name, String type, String format, List data) {
            this.name = name;
            this.type = type;
            this.format = format;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getFormat() {
            return format;
        }

        public List getData() {
            return data;
        }
    }
}
