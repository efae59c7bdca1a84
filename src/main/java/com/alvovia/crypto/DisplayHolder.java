/*
 * Holder type for MovieClip objects; its constructor and attach have empty bodies.
 */
package com.alvovia.crypto;

public class DisplayHolder {

    public DisplayHolder(){
    }

    void attach(MovieClip movie){
    }
}
