/*
 * Manager callback invoked with the account item whose roster has been received.
 */
package com.ixdator.yellochat.data.roster;

import com.ixdator.yellochat.data.BaseManagerInterface;
import com.ixdator.yellochat.data.account.AccountItem;

public interface OnRosterReceivedListener extends BaseManagerInterface {

    void onRosterReceived(AccountItem accountItem);
}
