/*
 * Builds intents, starts the play screen through Robolectric, finds its fragment and graph, seeds
 * saved games, and sends touches and keys the way a player would. Touches go to the window's decor
 * view, so covering overlays see them before the board does. drag and tap read tile and icon
 * rectangles from the live graph, so the activity must be set up first.
 */
package com.evsavan.asmd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the play screen and drives it as a player does: touches on the window, keys. */
final class Play {

	static Intent launcher() {
		// This is the intent the launcher would send for the app's own package.
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evsavan.asmd");
	}

	/** A caller's intent: mode, dimension and the twelve colours of style 1. */
	static Intent caller(int mode, String dimension) {
		// Colour 0 carries four components and colours 1 to 11 carry three, from "1 2 10" up to "1
		// 2 110".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayScreenActivity.class)
				.putExtra("mode", mode).putExtra("dimension", dimension);
		for (int i = 0; i < 12; ++i) {
			intent.putExtra("color" + i, i == 0 ? "255 10 20 30" : "1 2 " + (10 * i));
		}
		return intent;
	}

	static ActivityController<PlayScreenActivity> start(Intent intent) {
		// setup() runs the activity through create, start and resume and makes it visible, so the
		// fragment and its view exist on return.
		return Robolectric.buildActivity(PlayScreenActivity.class, intent).setup();
	}

	static PlayScreenActivity.PlayScreenFragment fragment(Activity activity) {
		return (PlayScreenActivity.PlayScreenFragment) ((PlayScreenActivity) activity)
				.getSupportFragmentManager().findFragmentById(R.id.play_screen);
	}

	static ASMDGraph graph(Activity activity) {
		return fragment(activity).mView.getGraph();
	}

	/** Writes a game into the preferences file that the fragment resumes from. */
	static void save(String mode, int round, int wrongTry, int dimenX, int dimenY, int[] scores,
			int... path) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences(mode, Context.MODE_PRIVATE).edit();
		// The key names must match the ones the fragment reads; scores are stored as floats, one
		// "score:i" key per tile.
		editor.putInt("round", round).putInt("wrongTry", wrongTry)
				.putInt("graphDimenX", dimenX).putInt("graphDimenY", dimenY);
		for (int i = 0; i < scores.length; ++i) {
			editor.putFloat("score:" + i, scores[i]);
		}
		// An empty path writes no "path:" keys, so the game resumes with nothing selected.
		for (int i = 0; i < path.length; ++i) {
			editor.putInt("path:" + i, path[i]);
		}
		// commit() writes at once, so an activity started on the next line reads this game.
		editor.commit();
	}

	static boolean touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event whose down time and event time are both now, with no meta keys.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		if (action == MotionEvent.ACTION_MOVE) {
			// A move also gets one historical sample 1 ms later at the same point.
			event.addBatch(now + 1, x, y, 1.0f, 1.0f, 0);
		}
		// Dispatching through the decor view makes the event pass the same view hierarchy as a
		// real finger, including any overlay.
		return activity.getWindow().getDecorView().dispatchTouchEvent(event);
	}

	/** Touches the first tile, drags over the others in turn and releases on the last. */
	static void drag(Activity activity, int... positions) {
		ASMDGraph graph = graph(activity);
		// Positions are tile indexes resolved through findNode, and each touch hits the tile's
		// centre so it lands inside the rectangle.
		RectF tile = graph.findNode(positions[0]).mNodeRect;
		touch(activity, MotionEvent.ACTION_DOWN, tile.centerX(), tile.centerY());
		for (int i = 1; i < positions.length; ++i) {
			tile = graph.findNode(positions[i]).mNodeRect;
			touch(activity, MotionEvent.ACTION_MOVE, tile.centerX(), tile.centerY());
		}
		// With a single position this is a down and an up on the same tile, which begins a
		// one-tile path.
		touch(activity, MotionEvent.ACTION_UP, tile.centerX(), tile.centerY());
	}

	static void tap(Activity activity, RectF rect) {
		// A tap is a down and an up at the centre with no move between them.
		touch(activity, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		touch(activity, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
	}
}
