/*
 * Holds a speed limit and whether it is being kept, and reports a change when either differs from
 * the pair last seen by isChanged. It writes the limit, converted to whole units, with the
 * compliance flag into the update message.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.digadeshud.connection.Utils;
import com.ixvibex.protocol.HUDProtocol;

public class SpeedLimitField extends Field {
    private double speedLimit;
    private boolean complied;
    private HUDProtocol.SPEED_UNIT_T speedUnit;

    private double oldSpeedLimit;
    private boolean oldComplied;

    public SpeedLimitField() {
        super(UpdateRate.CHANGE);
    }

    @Override
    public boolean isChanged() {
        // The limit is compared as the stored double, before conversion, and a new unit alone is
        // not detected as a change.
        if (speedLimit != oldSpeedLimit || complied != oldComplied) {
            oldSpeedLimit = speedLimit;
            oldComplied = complied;

            return true;
        }

        return false;
    }

    @Override
    public void reset() {
        // The unit is not cleared here, so it survives reset.
        speedLimit = 0.0;
        complied = false;

        resetChanges();
    }

    @Override
    public void resetChanges() {
        oldSpeedLimit = 0.0;
        oldComplied = false;
    }

    @Override
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        HUDProtocol.SpeedLimit_T speedLimitData = HUDProtocol.SpeedLimit_T.newBuilder()
                .setUcSpeedLimit(getSpeedLimitInUnit())
                .setBSpeedOk(complied)
                .build();

        message.setTSpeedLimit(speedLimitData);
    }

    public void setSpeedLimit(double speedLimit) {
        this.speedLimit = speedLimit;
    }

    /**
     * Returns the stored value, not the converted one that fillMessage sends.
     */
    public double getSpeedLimit() {
        return speedLimit;
    }

    public void setComplied(boolean complied) {
        this.complied = complied;
    }

    public void setSpeedUnit(HUDProtocol.SPEED_UNIT_T speedUnit) {
        this.speedUnit = speedUnit;
    }

    private int getSpeedLimitInUnit() {
        // The 70 bound is checked on the stored value before conversion. A limit of 70 or more, or
        // no unit, is sent as 0. Limits are whole numbers in their unit, so the conversion rounds:
        // 30 km/h arrives as 8.333333 m/s, which truncates to 29.
        if (speedLimit < 70 && speedUnit != null) {
            switch(speedUnit) {
                case SPEED_UNIT_KM_H:
                    // Math.round on a double returns a long, which is cast to int for the protocol
                    // field.
                    return (int) Math.round(speedLimit * Utils.HOUR / Utils.KILOMETER);
                case SPEED_UNIT_MPH:
                    return (int) Math.round(speedLimit * Utils.HOUR / Utils.MILE);
            }
        }

        return 0;
    }
}
