/*
 * Single-method callback; both ads-off screens use refresh() to redraw their labels and buttons.
 */
package com.dalnetec.finddifferent.ads;

public interface Refreshable {
    void refresh();
}
