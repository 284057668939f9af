/*
 * Base for fields that hold a remaining distance in meters, shown in one of four unit systems.
 * isChanged reports only when the value moves into a different display step from the one last
 * reported. getDistance, available to subclasses, turns the same value into a Distance_T with the
 * matching unit and step. When fineGrained is set, distances close to the target get smaller
 * steps; otherwise only whole kilometers, miles or thousand-yard steps count. setUnit has to be
 * called before the methods that switch on unit.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.digadeshud.connection.Utils;
import com.ixvibex.protocol.HUDProtocol.DIST_UNIT_T;
import com.ixvibex.protocol.HUDProtocol.Distance_T;

public abstract class DistanceField extends Field {
  /**
   * Chosen once by the subclass; it enables 100/50 meter, 300/100 foot or 100/50 yard steps near
   * the target.
   */
  private final boolean fineGrained;
  protected double distance;
  /**
   * Last distance reported by isChanged. It is updated only when a change is reported, so slow
   * movement is measured against it and not against the previous call.
   */
  protected double oldDistance;
  protected Unit unit;

  protected DistanceField(boolean fineGrained) {
    super(UpdateRate.CHANGE);
    this.fineGrained = fineGrained;
  }

  @Override
  public boolean isChanged() {
    // A negative distance means unknown. It is reported once when it first goes negative, and
    // getDistance then sends DIST_UNIT_UNKNOWN with 0. A return to a known distance is reported too.
    if ((distance < 0) != (oldDistance < 0)) {
      oldDistance = distance;
      return true;
    }

    // Example for METER_KILOMETER with fineGrained: going from 950 m to 920 m, both values fall in
    // the 900 step, so nothing is sent; at 890 m the step becomes 800 and a change is reported.
    switch (unit) {
      case METER_KILOMETER:
        if (Utils.toKilometers(distance) != Utils.toKilometers(oldDistance)) {
          oldDistance = distance;
          return true;
        }
        if (fineGrained) {
          if (distance < Utils.KILOMETER && Utils.to100Meter(distance) != Utils.to100Meter(oldDistance)) {
            oldDistance = distance;
            return true;
          }
          if (distance < 200.0d && Utils.to50Meter(distance) != Utils.to50Meter(oldDistance)) {
            oldDistance = distance;
            return true;
          }
        }
        break;

      case METER_MILE:
        if (Utils.toMiles(distance) != Utils.toMiles(oldDistance)) {
          oldDistance = distance;
          return true;
        }
        if (fineGrained) {
          if (distance < Utils.MILE && Utils.to100Meter(distance) != Utils.to100Meter(oldDistance)) {
            oldDistance = distance;
            return true;
          }
          if (distance < 200.0d && Utils.to50Meter(distance) != Utils.to50Meter(oldDistance)) {
            oldDistance = distance;
            return true;
          }
        }
        break;

      case FEET_MILE:
        if (Utils.toMiles(distance) != Utils.toMiles(oldDistance)) {
          oldDistance = distance;
          return true;
        }
        if (fineGrained) {
          if (distance < Utils.MILE && Utils.to300Feet(distance) != Utils.to300Feet(oldDistance)) {
            oldDistance = distance;
            return true;
          }
          if (distance < 182.88d && Utils.to100Feet(distance) != Utils.to100Feet(oldDistance)) {
            oldDistance = distance;
            return true;
          }
        }
        break;

      case YARD:
        if (Utils.to1000Yard(distance) != Utils.to1000Yard(oldDistance)) {
          oldDistance = distance;
          return true;
        }
        if (fineGrained) {
          if (distance < Utils.THOUSAND_YARD && Utils.to100Yard(distance) != Utils.to100Yard(oldDistance)) {
            oldDistance = distance;
            return true;
          }
          if (distance < 182.88d && Utils.to50Yard(distance) != Utils.to50Yard(oldDistance)) {
            oldDistance = distance;
            return true;
          }
        }
        break;
    }

    return false;
  }

  @Override
  public void reset() {
    distance = 0.0d;
    resetChanges();
  }

  @Override
  public void resetChanges() {
    oldDistance = 0.0d;
  }

  protected Distance_T getDistance() {
    Distance_T.Builder builder = Distance_T.newBuilder();

    if (distance < 0) {
      builder.setEDistUnit(DIST_UNIT_T.DIST_UNIT_UNKNOWN);
      builder.setUiDist(0);
      return builder.build();
    }

    switch (unit) {
      case METER_KILOMETER:
        if (distance >= Utils.KILOMETER || !fineGrained) {
          builder.setEDistUnit(DIST_UNIT_T.DIST_UNIT_KM);
          builder.setUiDist(Utils.toKilometers(distance));
          break;
        }

        builder.setEDistUnit(DIST_UNIT_T.DIST_UNIT_M);
        // Below 200 m the step is 50 m, so 180 m is sent as 150; from 200 m it is 100 m, so 250 m
        // is sent as 200.
        builder.setUiDist(distance >= 200 ? Utils.to100Meter(distance) : Utils.to50Meter(distance));
        break;

      case METER_MILE:
        if (distance >= Utils.MILE || !fineGrained) {
          builder.setEDistUnit(DIST_UNIT_T.DIST_UNIT_MI);
          builder.setUiDist(Utils.toMiles(distance));
          break;
        }

        builder.setEDistUnit(DIST_UNIT_T.DIST_UNIT_M);
        builder.setUiDist(distance >= 200.0d ? Utils.to100Meter(distance) : Utils.to50Meter(distance));
        break;

      case FEET_MILE:
        if (distance >= Utils.MILE || !fineGrained) {
          builder.setEDistUnit(DIST_UNIT_T.DIST_UNIT_MI);
          builder.setUiDist(Utils.toMiles(distance));
          break;
        }

        builder.setEDistUnit(DIST_UNIT_T.DIST_UNIT_FT);
        // Feet are sent in 300-foot steps at 182.88 m or more, so 500 m gives 5 steps and 1500 ft,
        // and in 100-foot steps below that.
        builder.setUiDist(distance >= 182.88d ? Utils.to300Feet(distance) : Utils.to100Feet(distance));
        break;

      case YARD:
        builder.setEDistUnit(DIST_UNIT_T.DIST_UNIT_YD);
        // Yard mode never switches unit; 2000 m gives 2 thousand-yard steps, sent as 2000.
        if (distance >= Utils.THOUSAND_YARD || !fineGrained) {
          builder.setUiDist(Utils.to1000Yard(distance));
          break;
        }

        builder.setUiDist(distance >= 182.88d ? Utils.to100Yard(distance) : Utils.to50Yard(distance));
        break;
    }

    return builder.build();
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public void setUnit(Unit unit) {
    this.unit = unit;
  }

  /**
   * Works on the given distance and speed, not the stored ones, and reads only unit. Speed is
   * truncated to km/h first, so 27.8 m/s counts as 100. For METER_KILOMETER, 700 m at 20 m/s (72
   * km/h) is over the threshold, while 400 m at that speed is not.
   */
  public boolean isOverThreshold(double distance, double speed) {
    int speedKmH = Utils.toKilometersPerHour(speed);
    switch (unit) {
      case METER_KILOMETER:
        return distance >= 2000.0d || speedKmH <= 100 && distance >= 600.0d || speedKmH <= 50 && distance >= 300.0d;

      case METER_MILE:
        return distance >= 2.0d * Utils.MILE || speedKmH <= 100 && distance >= 600.0d || speedKmH <= 50 && distance >= 300.0d;

      case FEET_MILE:
        return distance >= 2.0d * Utils.MILE || speedKmH <= 100 && distance >= 548.64d || speedKmH <= 50 && distance >= 274.32d;
      case YARD:
        return distance >= 1828.8d || speedKmH <= 100 && distance >= 548.64d || speedKmH <= 50 && distance >= 274.32d;
    }

    return false;
  }

  public enum Unit {
    METER_KILOMETER,
    METER_MILE,
    FEET_MILE,
    YARD
  }
}
