/*
 * Base for HUD values: each subclass checks its value against the last reported one, writes its
 * part into a shared UpdateMessage builder and carries an update rate.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

public abstract class Field {
  private final UpdateRate rate;

  protected Field(UpdateRate rate) {
    this.rate = rate;
  }

  public abstract boolean isChanged();

  public UpdateRate getRate() {
    return rate;
  }

  public abstract void reset();

  public abstract void resetChanges();

  public abstract void fillMessage(UpdateMessage.Builder message);

  public enum UpdateRate {
    SECOND,
    MINUTE,
    CHANGE
  }
}
