package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.digadeshud.connection.Utils;
import com.ixvibex.protocol.HUDProtocol;

public class RouteDurationField extends Field {
    private int hour;
    private int minute;

    private int oldMinute;

    public RouteDurationField() {
        super(UpdateRate.CHANGE);
    }

    @Override
    public boolean isChanged() {
        // Only the minute is compared, so a new hour with the same minute is not reported as a
        // change.
        if (minute != oldMinute) {
            oldMinute = minute;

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
        // With a zero baseline, a minute of 0 right after reset reads as unchanged.
        oldMinute = 0;
    }

    @Override
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        HUDProtocol.Duration_T duration = HUDProtocol.Duration_T.newBuilder()
                .setUcHour(hour)
                .setUcMinute(minute)
                .build();

        message.setTRouteDuration(duration);
    }

    /**
     * Utils derives hour and minute from the same value, and each call replaces both.
     */
    public void setDuration(int duration) {
        hour = Utils.toHours(duration);
        minute = Utils.toMinutes(duration);
    }
}
