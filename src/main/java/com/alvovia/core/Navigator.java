/*
 * Declares one call that moves to a destination named by a string.
 */
package com.alvovia.core;

public interface Navigator {

    void navigateTo(String destination);

}
