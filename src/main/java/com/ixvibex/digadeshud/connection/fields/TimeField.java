/*
 * Reads the device clock on each isChanged call, storing the hour, the minute and, in 12-hour
 * mode, the AM/PM flag. It reports a change when the minute differs, and fillMessage then sends
 * the values from that last read.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol;

import java.util.Calendar;

public class TimeField extends Field {
    private int hour;
    private int minute;
    private boolean isAM;
    private boolean is24h;

    private int oldMinute;

    public TimeField(boolean is24h) {
        super(UpdateRate.CHANGE);
        this.is24h = is24h;
    }

    @Override
    public boolean isChanged() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so twelve o'clock in 12-hour mode is turned into 12.
        hour = calendar.get(is24h ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
        minute = calendar.get(Calendar.MINUTE);

        // In 24-hour mode isAM keeps its old value; fillMessage ignores it there.
        if (!is24h) {
            isAM = calendar.get(Calendar.AM_PM) == Calendar.AM;
            if (hour == 0) hour = 12;
        }

        // Only the minute is compared, so a clock jump of whole hours that keeps the minute is not
        // reported.
        if (minute != oldMinute) {
            oldMinute = minute;

            return true;
        }

        return false;
    }

    @Override
    public void reset() {
        // Only the baseline is cleared; the time fields are refilled from the clock on the next
        // isChanged call.
        resetChanges();
    }

    @Override
    public void resetChanges() {
        // No minute matches -1, so the time goes out right after reset.
        oldMinute = -1;
    }

    @Override
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        HUDProtocol.Time_T time = HUDProtocol.Time_T.newBuilder()
                .setUcHour(hour)
                .setUcMinute(minute)
                .setETimeFormat(is24h ? HUDProtocol.TIME_FORMAT_T.TIME_ADD_NONE : isAM ? HUDProtocol.TIME_FORMAT_T.TIME_ADD_AM : HUDProtocol.TIME_FORMAT_T.TIME_ADD_PM)
                .build();

        message.setTTime(time);
    }
}
