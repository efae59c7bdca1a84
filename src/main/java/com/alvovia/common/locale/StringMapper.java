package com.alvovia.common.locale;

/**
 * Maps one string to another; null handling is up to each implementation.
 */
public interface StringMapper {
    public String transform(String string);
}
