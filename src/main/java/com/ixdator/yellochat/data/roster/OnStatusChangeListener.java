/*
 * Manager callbacks for status changes, one with account, user, resource, mode and text, the other
 * with account, master, jid and a status string.
 */
package com.ixdator.yellochat.data.roster;

import com.ixdator.yellochat.data.BaseManagerInterface;
import com.ixdator.yellochat.data.account.StatusMode;

public interface OnStatusChangeListener extends BaseManagerInterface {

    void onStatusChanged(String account, String user, String resource, StatusMode statusMode, String statusText);

    void onStatusChanged(String account, String master, String jid, String status);
}
