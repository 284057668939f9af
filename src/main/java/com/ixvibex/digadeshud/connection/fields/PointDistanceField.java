/*
 * Writes the distance held by DistanceField into the update message's part-distance slot; all
 * other behaviour is inherited.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol;

public class PointDistanceField extends DistanceField {
    public PointDistanceField() {
        super(true);
    }

    @Override
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        message.setTPartDistance(getDistance());
    }
}
