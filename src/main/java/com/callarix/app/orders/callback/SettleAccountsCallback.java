/*
 * A single-method callback that hands over a SettleAccounts result together with a
 * ConsigneesAddress.
 */
package com.callarix.app.orders.callback;

import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.SettleAccounts;

public interface SettleAccountsCallback {

    void finishSettleAccounts(SettleAccounts mSettleAccounts, ConsigneesAddress mAddress);
}
