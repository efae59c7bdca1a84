/*
 * Holds one mutable string value, set at construction and replaceable later.
 */
package com.alvovia.advar.core;

public class NameHolder {
    String value;

    public NameHolder(String name) {
        this.value = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String name) {
        this.value = name;
    }
}
