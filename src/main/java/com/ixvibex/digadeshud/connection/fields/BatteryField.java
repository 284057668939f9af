/*
 * Keeps the latest battery state and writes it as a battery event once each time it differs from
 * the last one reported.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol.BATT_STATE_T;
import com.ixvibex.protocol.HUDProtocol.BattEvent_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

public class BatteryField extends Field {
  private BATT_STATE_T battery;
  private BATT_STATE_T oldBattery;

  public BatteryField() {
    super(UpdateRate.CHANGE);
  }

  @Override
  public boolean isChanged() {
    // Enum constants are single instances, so identity comparison compares values; while both are
    // null, nothing is reported.
    if (battery != oldBattery) {
      oldBattery = battery;
      return true;
    }
    return false;
  }

  @Override
  public void reset() {
    battery = null;
    resetChanges();
  }

  @Override
  public void resetChanges() {
    oldBattery = null;
  }

  @Override
  public void fillMessage(UpdateMessage.Builder message) {
    BattEvent_T battEvent = BattEvent_T.newBuilder()
        .setEBattState(battery)
        .build();
    message.setTBattEvent(battEvent);
  }

  public void setBattery(BATT_STATE_T battery) {
    this.battery = battery;
  }
}
