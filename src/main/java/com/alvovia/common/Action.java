/*
 * Callback with one method that takes no arguments and returns nothing, run as an action.
 */
package com.alvovia.common;

public interface Action {

    public void execute();
}
