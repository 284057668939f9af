/*
 * Passes one protocol command at a time into the message, sending it once and then clearing it.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol.Command_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

public class CommandField extends Field {
  private Command_T command;
  private Command_T oldCommand;

  public CommandField() {
    super(UpdateRate.CHANGE);
  }

  @Override
  public boolean isChanged() {
    if (command != oldCommand) {
      oldCommand = command;
      return true;
    }
    return false;
  }

  @Override
  public void reset() {
    command = null;
    resetChanges();
  }

  @Override
  public void resetChanges() {
    oldCommand = null;
  }

  @Override
  public void fillMessage(UpdateMessage.Builder message) {
    // Another field already filled the command slot; clearing the baseline makes isChanged report
    // this command again next time.
    if (message.hasTCommand()) {
      resetChanges();
      return;
    }
    message.setTCommand(command);
    // Both are cleared, so nothing is resent until a command is set again.
    command = null;
    oldCommand = null;
  }

  public void setCommand(Command_T cmd) {
    this.command = cmd;
  }
}
