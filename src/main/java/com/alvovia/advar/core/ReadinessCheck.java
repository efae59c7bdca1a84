/*
 * Answers whether an ad can be shown right now.
 */
package com.alvovia.advar.core;

public interface ReadinessCheck {
    boolean isReadyToShow();
}
