/*
 * Holds a street name and reports a change when it differs from the name last seen by isChanged.
 * It writes the name into the update message after Utils.cleanASCII and a 40-character cap.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.digadeshud.connection.Utils;
import com.ixvibex.protocol.HUDProtocol;

import java.util.Objects;

public class StreetField extends Field {
    private String street;

    private String oldStreet;

    public StreetField() {
        super(UpdateRate.CHANGE);
    }

    @Override
    public boolean isChanged() {
        // Objects.equals compares content and treats two nulls as equal, so the null left by reset
        // reads as unchanged.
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
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        String name = Utils.cleanASCII(street);
        // A 55-character name keeps characters 0 to 39.
        if (name.length() > 40) {
            name = name.substring(0, 40);
        }
        message.setTStreet(HUDProtocol.StreetName_T.newBuilder()
                .setPcStreetName(name)
                .build()
        );
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
