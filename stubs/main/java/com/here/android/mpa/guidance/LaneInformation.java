// Stand-in for the map/navigation SDK class com.here.android.mpa.guidance.LaneInformation: one lane of a
// road in the map data, recommended when it points where the next maneuver turns.
package com.here.android.mpa.guidance;

import java.util.EnumSet;

public class LaneInformation {
	public enum Direction {
		STRAIGHT(1), SLIGHTLY_RIGHT(2), RIGHT(4), SHARP_RIGHT(8), U_TURN_LEFT(16), SHARP_LEFT(32), LEFT(64), SLIGHTLY_LEFT(128);

		private final int value;

		Direction(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public enum RecommendationState {
		NOT_AVAILABLE, NOT_RECOMMENDED, RECOMMENDED, HIGHLY_RECOMMENDED
	}

	private final EnumSet<Direction> directions;
	private final RecommendationState recommendationState;

	LaneInformation(EnumSet<Direction> directions, RecommendationState recommendationState) {
		this.directions = directions;
		this.recommendationState = recommendationState;
	}

	public EnumSet<Direction> getDirections() {
		return directions;
	}

	public RecommendationState getRecommendationState() {
		return recommendationState;
	}
}
