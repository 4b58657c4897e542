/*
 * Declares a single pay() action with no arguments or result.
 */
package com.callarix.app.orders;

public interface PayWrapper {
    void pay();
}
