/*
 * Tracks the lane guidance list from the HERE SDK and sends it as lane info. Each LaneInformation
 * is copied into a small value object holding a direction bit mask and a recommendation state, so
 * lists can be compared by content. fillMessage then maps those objects, in order, to Lane_T
 * entries. The RxJava chains all end with blocking calls, so they run on the calling thread.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol.LaneInfo_T;
import com.ixvibex.protocol.HUDProtocol.Lane_T;
import com.ixvibex.protocol.HUDProtocol.NAV_LANE_REC_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;
import com.here.android.mpa.guidance.LaneInformation;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;
import java.util.Objects;

public class LaneInfoField extends Field {
  private List<LaneInfo> infos;
  private List<LaneInfo> oldInfos;

  public LaneInfoField() {
    super(UpdateRate.CHANGE);
  }

  @Override
  public boolean isChanged() {
    // List equality goes element by element through LaneInfo.equals, so a new list with the same
    // lanes in the same order is not resent.
    if (!Objects.equals(infos, oldInfos)) {
      oldInfos = infos;
      return true;
    }

    return false;
  }

  @Override
  public void reset() {
    infos = null;
    resetChanges();
  }

  @Override
  public void resetChanges() {
    oldInfos = null;
  }

  @Override
  public void fillMessage(UpdateMessage.Builder message) {
    LaneInfo_T.Builder builder = LaneInfo_T.newBuilder();

    Flowable.fromIterable(infos)
        .map(LaneInfo::toLaneT)
        .blockingForEach(builder::addPtLanes);

    message.setTLaneInfo(builder.build());
  }

  public void setLaneInformation(List<LaneInformation> value) {
    // Runs the conversion synchronously and replaces the previous list with copies holding only an
    // int and an enum.
    infos = Flowable.fromIterable(value)
        .map(LaneInfo::new)
        .toList()
        .blockingGet();
  }

  private static class LaneInfo {
    final int directions;
    final LaneInformation.RecommendationState state;

    LaneInfo(LaneInformation laneInformation) {
      // all lane directions combined into one bit mask
      Integer dirs = Flowable.fromIterable(laneInformation.getDirections())
          .map(direction -> direction.value())
          .reduce((mask, direction) -> mask | direction)
          .blockingGet();
      // On an empty direction list, reduce yields no value and blockingGet returns null, which
      // becomes 0 here; otherwise, for example, values 1 and 4 give 5.
      directions = dirs != null ? dirs : 0;

      state = laneInformation.getRecommendationState();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof LaneInfo)) {
        return false;
      }
      LaneInfo laneInfo = (LaneInfo) o;
      return directions == laneInfo.directions && state == laneInfo.state;
    }

    @Override
    public int hashCode() {
      return Objects.hash(directions, state);
    }

    Lane_T toLaneT() {
      Lane_T.Builder builder = Lane_T.newBuilder();

      builder.setUiLaneDir(directions);

      // A null state, or one not listed below, leaves the recommendation field unset.
      if (state != null) {
        switch (state) {
          case NOT_AVAILABLE:
            builder.setELaneRec(NAV_LANE_REC_T.NAV_LANE_REC_NOT_AVAILABLE);
            break;

          case NOT_RECOMMENDED:
            builder.setELaneRec(NAV_LANE_REC_T.NAV_LANE_REC_NOT_RECOMMENDED);
            break;

          case RECOMMENDED:
            builder.setELaneRec(NAV_LANE_REC_T.NAV_LANE_REC_RECOMMENDED);
            break;

          case HIGHLY_RECOMMENDED:
            builder.setELaneRec(NAV_LANE_REC_T.NAV_LANE_REC_HIGHLY_RECOMMENDED);
            break;

          default:
            return builder.build();
        }
      }

      return builder.build();
    }
  }
}
