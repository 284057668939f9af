/*
 * Turns meter and meter-per-second values into whole numbers of display units, and strips text
 * down to ASCII. The constants hold meters per unit, or seconds for HOUR and MINUTE. Each
 * converter divides by one of them and casts to int, which truncates toward zero. The step
 * converters then multiply back up to the lowest multiple of the step, so to100Meter(250) gives 2
 * and then 200.
 */
package com.ixvibex.digadeshud.connection;

import java.text.Normalizer;

public class Utils {
  public static final double FOOT = .3048d;
  public static final double HUNDRED_FEET = 30.48d;
  public static final double THREE_HUNDRED_FEET = 91.44d;
  public static final double YARD = .9144d;
  public static final double HUNDRED_YARD = 91.44d;
  public static final double FIFTY_YARD = 45.72d;
  public static final double THOUSAND_YARD = 914.4d;
  public static final double HUNDRED_METERS = 100d;
  public static final double FIFTY_METERS = 50d;
  public static final double KILOMETER = 1000d;
  public static final double MILE = 1609.344d;
  public static final int HOUR = 3600;
  public static final int MINUTE = 60;

  private Utils() {
  }

  public static String cleanASCII(String s) {
    // Replace special letters before decomposition, otherwise umlauts are already split into base letter and mark
    String normalized = s.replace("ä", "ae");
    normalized = normalized.replace("ö", "oe");
    normalized = normalized.replace("ü", "ue");
    normalized = normalized.replace("ß", "ss");
    normalized = normalized.replace("ł", "l");
    normalized = normalized.replace("Ł", "L");
    // NFD splits accented letters into a base letter plus a combining mark, and the next line
    // drops every non-ASCII char. So "é" becomes "e", "Ä" becomes "A", and a letter with no
    // decomposition disappears entirely.
    normalized = Normalizer.normalize(normalized, Normalizer.Form.NFD);
    normalized = normalized.replaceAll("[^\\p{ASCII}]", "");

    return normalized;
  }

  public static int toKilometersPerHour(double speedInMetersPerSecond) {
    // Meters per second times 3600 is meters per hour, so 27.78 m/s gives 100008 m, which
    // truncates to 100.
    return toKilometers(speedInMetersPerSecond * HOUR);
  }

  public static int toMilesPerHour(double speedInMetersPerSecond) {
    return toMiles(speedInMetersPerSecond * HOUR);
  }

  public static int toHours(int seconds) {
    return seconds / HOUR;
  }

  public static int toMinutes(int seconds) {
    // Minutes left over after whole hours: 3725 s leaves 125 s, which gives 2.
    return seconds % HOUR / MINUTE;
  }

  public static int to1000Yard(double meters) {
    return (int) (meters / THOUSAND_YARD) * 1000;
  }

  public static int to100Feet(double meters) {
    return (int) (meters / HUNDRED_FEET) * 100;
  }

  public static int to100Meter(double meters) {
    return (int) (meters / HUNDRED_METERS) * 100;
  }

  public static int to100Yard(double meters) {
    return (int) (meters / HUNDRED_YARD) * 100;
  }

  public static int to300Feet(double meters) {
    return (int) (meters / THREE_HUNDRED_FEET) * 300;
  }

  public static int to50Meter(double meters) {
    return (int) (meters / FIFTY_METERS) * 50;
  }

  public static int to50Yard(double meters) {
    return (int) (meters / FIFTY_YARD) * 50;
  }

  public static int toFeet(double meters) {
    return (int) (meters / FOOT);
  }

  public static int toKilometers(double meters) {
    return (int) (meters / KILOMETER);
  }

  public static int toMeters(double meters) {
    return (int) meters;
  }

  public static int toMiles(double meters) {
    return (int) (meters / MILE);
  }

  public static int toYard(double meters) {
    return (int) (meters / YARD);
  }
}
