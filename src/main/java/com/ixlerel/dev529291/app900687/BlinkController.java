/*
 * Repeats a task on a Handler every interval milliseconds. start() posts the first tick unless the
 * controller is already running, each tick runs the task and then reposts itself, and stop()
 * removes any pending tick. A null task ends the chain.
 */
package com.ixlerel.dev529291.app900687;

import android.os.Handler;

public final class BlinkController {
	Handler handler;
	Runnable task;
	int interval = 500; // in millis

	Runnable tick;
	private boolean running;

	public BlinkController(Runnable task) {
		this.task = task;
		tick = new Runnable() {
			@Override
			public final void run() {
				if (null == BlinkController.this.task)
					return;
				BlinkController.this.task.run();
				handler.postDelayed(tick, interval);
			}
		};
		handler = new Handler();
	}

	public final void start() {
		if (running)
			return;
		handler.postDelayed(tick, interval);
		running = true;
	}

	public final void stop() {
		handler.removeCallbacks(tick);
		running = false;
	}
}
