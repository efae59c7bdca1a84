package com.alvovia.screens;

/**
 * Маркер диалога
 */
public interface DialogMarker {

}
