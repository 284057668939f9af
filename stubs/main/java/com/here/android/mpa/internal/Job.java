// Part of the stand-in for the map/navigation SDK (com.here.android.mpa): the one operation a loader or
// catalogue runs at a time, reported step by step on the main looper.
package com.here.android.mpa.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public class Job {
	private static final long STEP_MILLIS = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable running;

	/**
	 * Reports 100 / steps per cent more every 100 ms (none for 0 steps), then clears itself and runs
	 * done. Returns false, starting nothing, while another operation runs.
	 */
	public boolean start(int steps, IntConsumer progress, Runnable done) {
		if (isRunning()) {
			return false;
		}
		running = new Runnable() {
			private int step;

			@Override
			public void run() {
				if (step < steps) {
					step++;
					handler.postDelayed(this, STEP_MILLIS);
					progress.accept(100 * step / steps);
				} else {
					running = null;
					done.run();
				}
			}
		};
		handler.post(running);
		return true;
	}

	/**
	 * Stops the running operation without reporting its end. Returns false when none runs.
	 */
	public boolean cancel() {
		if (!isRunning()) {
			return false;
		}
		handler.removeCallbacks(running);
		running = null;
		return true;
	}

	/**
	 * A running operation always has its next step queued; one whose queue was dropped (as between
	 * Robolectric tests) no longer counts.
	 */
	private boolean isRunning() {
		return running != null && handler.hasCallbacks(running);
	}
}
