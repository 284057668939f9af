/*
 * Holds an arrival time and sends it as hour, minute and AM/PM marker when the minute changes.
 * isChanged reads the Calendar into the hour, minute and isAM fields that fillMessage then sends,
 * so isChanged has to run before fillMessage. Until a Calendar or Date is set, nothing is
 * reported.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol.TIME_FORMAT_T;
import com.ixvibex.protocol.HUDProtocol.Time_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

import java.util.Calendar;
import java.util.Date;

public class ArrivalTimeField extends Field {
  private Calendar calendar;
  private int hour;
  private boolean isAM;
  private boolean is24h;
  private int minute;
  private int oldMinute;

  public ArrivalTimeField(boolean is24h) {
    super(UpdateRate.CHANGE);
    this.is24h = is24h;
  }

  @Override
  public boolean isChanged() {
    if (calendar == null) {
      return false;
    }

    // Calendar.HOUR gives 0–11 in 12-hour mode, and 0 is turned into 12. AM/PM carries the half of
    // the day.
    int calendarHourField = is24h ? Calendar.HOUR_OF_DAY : Calendar.HOUR;

    hour = calendar.get(calendarHourField);
    minute = calendar.get(Calendar.MINUTE);
    if (!is24h) {
      isAM = calendar.get(Calendar.AM_PM) == Calendar.AM;
      if (hour == 0) hour = 12;
    }

    // Only the minute is compared, so 10:15 followed by 11:15 is not reported, though the hour
    // field is still refreshed.
    if (minute != oldMinute) {
      oldMinute = minute;
      return true;
    }

    return false;
  }

  @Override
  public void reset() {
    calendar = null;
    resetChanges();
  }

  @Override
  public void resetChanges() {
    // No minute matches -1, so the first arrival time set after reset goes out.
    oldMinute = -1;
  }

  @Override
  public void fillMessage(UpdateMessage.Builder message) {
    Time_T arrivalTime = Time_T.newBuilder()
        .setUcHour(hour)
        .setUcMinute(minute)
        .setETimeFormat(is24h ? TIME_FORMAT_T.TIME_ADD_NONE : isAM ? TIME_FORMAT_T.TIME_ADD_AM:TIME_FORMAT_T.TIME_ADD_PM)
        .build();
    message.setTArrivalTime(arrivalTime);
  }

  public void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  public void setDate(Date date) {
    // A new Calendar in the default time zone and locale, so the hour read later follows that
    // zone.
    calendar = Calendar.getInstance();
    calendar.setTime(date);
  }
}
