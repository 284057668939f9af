/*
 * Sends the brightness level and automatic flag to the device as a write-config command, placed in
 * the message's single command slot, which CommandField also fills.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol.CmdWriteConfig_T;
import com.ixvibex.protocol.HUDProtocol.Command_T;
import com.ixvibex.protocol.HUDProtocol.ConfigData_T;
import com.ixvibex.protocol.HUDProtocol.ENABLE_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

public class BrightnessField extends Field {
  private boolean automatic;
  private int brightness;
  private boolean oldAutomatic;
  private int oldBrightness;

  public BrightnessField() {
    super(UpdateRate.CHANGE);
  }

  @Override
  public boolean isChanged() {
    if (brightness != oldBrightness || automatic != oldAutomatic) {
      oldBrightness = brightness;
      oldAutomatic = automatic;
      return true;
    }
    return false;
  }

  @Override
  public void reset() {
    brightness = 0;
    automatic = false;
    resetChanges();
  }

  @Override
  public void resetChanges() {
    oldBrightness = 0;
    oldAutomatic = false;
  }

  @Override
  public void fillMessage(UpdateMessage.Builder message) {
    // Only one command fits in a message. When one is already there, the baseline drops to 0 and
    // false so that isChanged reports again next time, for example when brightness is 5.
    if (message.hasTCommand()) {
      resetChanges();
      return;
    }

    ConfigData_T.Builder builder = ConfigData_T.newBuilder();

    builder.setTBrightnessAutomatic(automatic ? ENABLE_T.ENABLE_TRUE : ENABLE_T.ENABLE_FALSE);
    // The device gets a level only in manual mode; in automatic mode that field is omitted.
    if (!automatic) {
      builder.setUcBrightnessLevel(brightness);
    }

    ConfigData_T configData = builder.build();

    message.setTCommand(Command_T.newBuilder()
        .setTCmdWriteConfig(CmdWriteConfig_T.newBuilder()
            .setTConfigData(configData).build())
        .build());
  }

  public void setBrightness(int brightness) {
    this.brightness = brightness;
  }

  public int getBrightness() {
    return brightness;
  }

  public void setAutomatic(boolean automatic) {
    this.automatic = automatic;
  }

  public void set(ConfigData_T configData) {
    // Taking the device's level as both value and baseline means isChanged does not send the same
    // level straight back.
    brightness = oldBrightness = configData.getUcBrightnessLevel();
    oldAutomatic = configData.getTBrightnessAutomatic() == ENABLE_T.ENABLE_TRUE;
  }
}
