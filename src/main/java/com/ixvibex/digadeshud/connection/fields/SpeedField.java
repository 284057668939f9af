/*
 * Holds a raw speed and a display unit, and reports a change only when the whole-number speed in
 * that unit differs from the one last reported. It writes that whole number with its unit into the
 * update message.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.digadeshud.connection.Utils;
import com.ixvibex.protocol.HUDProtocol;

public class SpeedField extends Field {
    private double speed;
    private HUDProtocol.SPEED_UNIT_T speedUnit;

    private double oldSpeed;

    public SpeedField() {
        super(UpdateRate.SECOND);
    }

    @Override
    public boolean isChanged() {
        // With no unit set, isChanged always returns false and getSpeed returns 0.
        if (speedUnit != null) {
            switch(speedUnit) {
                case SPEED_UNIT_KM_H:
                    // Both values pass through the same conversion, so changes that map to the
                    // same whole number are not reported. The baseline moves only when the
                    // displayed value changes.
                    if (Utils.toKilometersPerHour(speed) != Utils.toKilometersPerHour(oldSpeed)) {
                        oldSpeed = speed;

                        return true;
                    }
                    break;
                case SPEED_UNIT_MPH:
                    if (Utils.toMilesPerHour(speed) != Utils.toMilesPerHour(oldSpeed)) {
                        oldSpeed = speed;

                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    @Override
    public void reset() {
        // The unit is kept across reset; only the speed and its baseline return to zero.
        speed = 0.0;

        resetChanges();
    }

    @Override
    public void resetChanges() {
        oldSpeed = 0.0;
    }

    @Override
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        HUDProtocol.Speed_T speedData = HUDProtocol.Speed_T.newBuilder()
                .setUiSpeed(getSpeed())
                .setESpeedUnit(speedUnit)
                .build();

        message.setTSpeed(speedData);
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSpeedUnit(HUDProtocol.SPEED_UNIT_T speedUnit) {
        this.speedUnit = speedUnit;
    }

    private int getSpeed() {
        if (speedUnit != null) {
            switch(speedUnit) {
                case SPEED_UNIT_KM_H:
                    return Utils.toKilometersPerHour(speed);
                case SPEED_UNIT_MPH:
                    return Utils.toMilesPerHour(speed);
            }
        }

        return 0;
    }
}
