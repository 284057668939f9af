/*
 * Holds the current call state, contact name and auto-hide time, and writes them as one call event
 * when the state or contact differs from what was last reported.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.digadeshud.connection.Utils;
import com.ixvibex.protocol.HUDProtocol.CALL_STATE_T;
import com.ixvibex.protocol.HUDProtocol.CallEvent_T;
import com.ixvibex.protocol.HUDProtocol.Contact_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

import java.util.Objects;

public class CallField extends Field {
  private CALL_STATE_T state, oldState;
  private String contact, oldContact;
  private int hideTime;

  public CallField() {
    super(UpdateRate.CHANGE);
  }

  @Override
  public boolean isChanged() {
    // hideTime takes no part in the comparison, so a call set again with only a new hide time is
    // not resent; Objects.equals lets either contact be null.
    if (state != oldState || !Objects.equals(contact, oldContact)) {
      oldState = state;
      oldContact = contact;
      return true;
    }
    return false;
  }

  @Override
  public void reset() {
    state = null;
    contact = null;
    resetChanges();
  }

  @Override
  public void resetChanges() {
    oldState = null;
    oldContact = null;
  }

  @Override
  public void fillMessage(UpdateMessage.Builder message) {
    String contactName = Utils.cleanASCII(contact);
    // Names are cut to 19 characters after ASCII cleaning, so a 25-character name keeps its first
    // 19.
    if (contactName.length() > 19) {
      contactName = contactName.substring(0, 19);
    }
    Contact_T contactMsg = Contact_T.newBuilder()
        .setPcName(contactName)
        .build();

    CallEvent_T msg = CallEvent_T.newBuilder()
        .setECallState(state)
        .setTContact(contactMsg)
        .setUcAutoHideTime(hideTime)
        .build();

    message.setTCallEvent(msg);
  }

  public void setCall(CALL_STATE_T state, String contact, int hideTime) {
    this.state = state;
    this.contact = contact;
    this.hideTime = hideTime;
  }
}
