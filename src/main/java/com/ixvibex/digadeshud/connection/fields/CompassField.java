/*
 * Keeps a compass heading and writes it into the message whenever its two-degree step changes, at
 * the SECOND update rate.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol.Direction_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

public class CompassField extends Field {
  private int direction;
  private int oldDirection;

  public CompassField() {
    super(UpdateRate.SECOND);
  }

  @Override
  public boolean isChanged() {
    if (direction != oldDirection) {
      oldDirection = direction;
      return true;
    }
    return false;
  }

  @Override
  public void reset() {
    direction = 0;
    resetChanges();
  }

  @Override
  public void resetChanges() {
    oldDirection = 0;
  }

  @Override
  public void fillMessage(UpdateMessage.Builder message) {
    message.setTCompass(Direction_T.newBuilder()
        .setUcDirection(direction)
        .build());
  }

  public void setDirection(double direction) {
    // stored in steps of two degrees
    this.direction = ((int) (direction / 2)) % 180;
  }
}
