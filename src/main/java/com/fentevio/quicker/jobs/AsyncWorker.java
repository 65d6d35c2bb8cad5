/*
 * Runs jobs on one background HandlerThread and delivers their results on the thread that created
 * the worker. executeJob queues a Job, and the background handler calls onExecuteJob with the
 * shared Quicker. It then posts the Job back to the creating thread, where run calls
 * onPostExecute. Messages are handled one at a time in queue order, so jobs never overlap.
 */
package com.fentevio.quicker.jobs;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.core.ShortcutIntegrationReceiver;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.ScreenView;

public class AsyncWorker {
	private static final int MSG_EXECUTE_JOB = 1;
	private static final int MSG_STOP_HANDLER = 2;
	private static final int MSG_UPDATE_SHORTCUT = 3;
	private final Handler mCallbackHandler;
	private final AsyncHandler mAsyncHandler;
	private final Looper mAsyncLooper;
	private final Quicker mQuicker;

	public AsyncWorker(Quicker quicker) {
		// Created with no looper argument, so it binds to the constructing thread's looper. That
		// thread must have a looper, and it is where every onPostExecute runs.
		mCallbackHandler = new Handler();
		mQuicker = quicker;
		HandlerThread handlerThread = new HandlerThread("AsyncHandler");
		handlerThread.start();
		mAsyncLooper = handlerThread.getLooper();
		mAsyncHandler = new AsyncHandler(mAsyncLooper);
	}

	public void stop() {
		mAsyncHandler.obtainMessage(MSG_STOP_HANDLER).sendToTarget();
	}

	public void executeJob(Job job) {
		mAsyncHandler.obtainMessage(MSG_EXECUTE_JOB, job).sendToTarget();
	}

	public void updateShortcut() {
		mAsyncHandler.obtainMessage(MSG_UPDATE_SHORTCUT).sendToTarget();
	}

	public interface WidgetsReaderListener {
		void onScreenLoaded(ScreenView screen, Widget[] widgets);

		void onWidgetLoaded(Widget widget);
	}

	/**
	 * run is what the callback handler invokes, so onPostExecute always runs after onExecuteJob
	 * has returned or thrown.
	 */
	public static abstract class Job implements Runnable {
		@Override
		public void run() {
			onPostExecute();
		}

		public abstract void onExecuteJob(Quicker quicker);

		public abstract void onPostExecute();
	}

	private class AsyncHandler extends Handler {
		public AsyncHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_EXECUTE_JOB:
					Job job = (Job) msg.obj;

					// An exception from the job is logged and swallowed, and the job is still
					// posted back. Subclasses must therefore record failures themselves for
					// onPostExecute to see.
					try {
						job.onExecuteJob(mQuicker);
					} catch (Exception e) {
						Log.e("bwx.quicker", "", e);
					}

					mCallbackHandler.post(job);
					msg.obj = null;
					break;

				case MSG_STOP_HANDLER:
					// Looper.quit discards any messages still queued behind this one, so jobs
					// submitted after stop are never run or posted back.
					mAsyncLooper.quit();
					break;

				case MSG_UPDATE_SHORTCUT:
					Quicker quicker = mQuicker;
					// Reads the chosen shortcut id, or 0 when unset, and the colour-inversion
					// flag, then refreshes the shortcut on this background thread.
					int idShortcut = quicker.getInt(Constants.PROP_STATUSBAR_SHORTCUT, 0);
					boolean invertColor = quicker.getBoolean(Constants.PROP_INVERT_COLOR, false);
					ShortcutIntegrationReceiver.updateShortcut(quicker.getApplicationContext(), idShortcut, invertColor);
					break;
			}
		}
	}
}
