/*
 * Declares one call that sends a text message; no delivery rules are set here.
 */
package com.alvovia.core;

public interface MessageSink {

    void send(String message);

}
