/*
 * Callback with one no-argument method; the call carries no details of the change.
 */
package com.dalnetec.finddifferent.ads;

public interface PowerListener {
    void onPowerChanged();
}
