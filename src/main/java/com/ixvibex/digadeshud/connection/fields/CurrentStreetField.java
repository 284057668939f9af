/*
 * Holds the name of the current street and writes it, cleaned to ASCII and cut to 40 characters,
 * whenever it differs from the name last reported.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.digadeshud.connection.Utils;
import com.ixvibex.protocol.HUDProtocol.StreetName_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

import java.util.Objects;

public class CurrentStreetField extends Field {
  private String street;
  private String oldStreet;

  public CurrentStreetField() {
    super(UpdateRate.CHANGE);
  }

  @Override
  public boolean isChanged() {
    // Objects.equals compares contents and accepts null, so setting an equal string again is not
    // reported.
    if (!Objects.equals(street, oldStreet)) {
      oldStreet = street;
      return true;
    }
    return false;
  }

  @Override
  public void reset() {
    street = null;
    resetChanges();
  }

  @Override
  public void resetChanges() {
    oldStreet = null;
  }

  @Override
  public void fillMessage(UpdateMessage.Builder message) {
    String name = Utils.cleanASCII(street);
    // A 50-character name keeps its first 40.
    if (name.length() > 40) {
      name = name.substring(0, 40);
    }

    StreetName_T streetName = StreetName_T.newBuilder()
        .setPcStreetName(name)
        .build();

    message.setTPosStreet(streetName);
  }

  public void setStreet(String street) {
    this.street = street;
  }
}
