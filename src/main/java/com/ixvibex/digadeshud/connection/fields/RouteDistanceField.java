/*
 * Writes the distance held by DistanceField into the update message's route-distance slot; all
 * other behaviour is inherited.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol;

public class RouteDistanceField extends DistanceField {
    public RouteDistanceField() {
        super(true);
    }

    @Override
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        message.setTRouteDistance(getDistance());
    }
}
