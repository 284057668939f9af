/*
 * Keeps a route duration as hours and minutes, split from one value by Utils. It reports a change
 * when either part differs from the last pair isChanged saw, and writes both parts into the update
 * message.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.digadeshud.connection.Utils;
import com.ixvibex.protocol.HUDProtocol;

public class RouteDurationField extends Field {
    private int hour;
    private int minute;

    private int oldMinute;
    private int oldHour;

    public RouteDurationField() {
        super(UpdateRate.CHANGE);
    }

    @Override
    public boolean isChanged() {
        // The split parts are compared, not the raw input, so two inputs that give the same hour
        // and minute read as unchanged.
        if (minute != oldMinute || hour != oldHour) {
            oldMinute = minute;
            oldHour = hour;

            return true;
        }

        return false;
    }

    @Override
    public void reset() {
        hour = 0;
        minute = 0;

        resetChanges();
    }

    @Override
    public void resetChanges() {
        // With a zero baseline, a duration of 0:00 right after reset reads as unchanged.
        oldMinute = 0;
        oldHour = 0;
    }

    @Override
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        HUDProtocol.Duration_T duration = HUDProtocol.Duration_T.newBuilder()
                .setUcHour(hour)
                .setUcMinute(minute)
                .build();

        message.setTRouteDuration(duration);
    }

    public void setDuration(int duration) {
        hour = Utils.toHours(duration);
        minute = Utils.toMinutes(duration);
    }
}
