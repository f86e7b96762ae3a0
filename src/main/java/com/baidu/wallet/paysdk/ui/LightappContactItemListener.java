/*
 * Turns a tap on a contact list row into a selection result for the activity's contactsCallback.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class LightappContactItemListener implements AdapterView.OnItemClickListener {
    final LightappBrowseActivity activity;

    LightappContactItemListener(LightappBrowseActivity lightappBrowseActivity) {
        this.activity = lightappBrowseActivity;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        VdsAgent.onItemClick(this, adapterView, view, position, id);
        // Entry 0 holds the contact's name, later entries its numbers
        if (position > 0 && position < this.activity.contactList.size()) {
            // Strips spaces and hyphens, e.g. "010-1234 5678" becomes "01012345678".
            String number = ((String) this.activity.contactList.get(position)).replace(" ", "").replace("-", "");
            // Sends a two-element array of name then cleaned number, with a first argument of 0
            // and an empty final string.
            this.activity.contactsCallback.onContactsSelected(0, new String[]{(String) this.activity.contactList.get(0), number}, "");
        }
    }
}
