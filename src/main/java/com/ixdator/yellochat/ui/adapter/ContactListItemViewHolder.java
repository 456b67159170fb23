/*
 * Holds the four views of one contact row, looked up once when the holder is built, so later
 * binding can skip findViewById.
 */
package com.ixdator.yellochat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.yellochat.R;

/**
 * Views of one contact_list_item row, kept in the row's tag.
 */
class ContactListItemViewHolder {

    final ImageView avatar;
    final TextView name;
    final TextView secondLineMessage;
    final TextView smallRightText;

    /**
     * All four ids are expected in the given row view.
     */
    ContactListItemViewHolder(View view) {
        avatar = (ImageView) view.findViewById(R.id.avatar);
        name = (TextView) view.findViewById(R.id.name);
        secondLineMessage = (TextView) view.findViewById(R.id.second_line_message);
        smallRightText = (TextView) view.findViewById(R.id.small_right_text);
    }
}
