/*
 * Starts the play screen from a caller's intent that names a mode, a board size and colours, and
 * checks the game each mode builds. Mode 0 gives a survival board whose move cost grows with the
 * round, and mode 1 gives a puzzle board of the asked size. Survival saves under its own
 * preferences file, "0". Each test drives the activity through Play's touches and keys, then reads
 * the graph's fields and methods.
 */
package com.evsavan.asmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentStartTest {

	@Test
	public void survivalStartsOnACappedBoardWithTheGivenColours() {
		// Asking for 7x3 yields 6 columns and 3 rows, so survival is expected to cap the width at
		// 6 and keep the height.
		ASMDGraph graph = Play.graph(Play.start(Play.caller(0, "7x3")).get());
		assertTrue(graph instanceof SurvivalGraph);
		assertEquals(6, graph.mGraphDimenX);
		assertEquals(3, graph.mGraphDimenY);
		assertEquals("COST PER MOVE:  1", graph.mReminderText);
		// Play.caller sends "255 10 20 30" as colour 0, read with alpha first, and "1 2 60" (10 *
		// 6) as colour 6, read as opaque RGB; both are expected in style 1 of ASMDFactory.
		assertEquals(Color.argb(255, 10, 20, 30), ASMDFactory.getColor(1, 0));
		assertEquals(Color.rgb(1, 2, 60), ASMDFactory.getColor(1, 6));

		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		graph.onDraw(canvas);
		// The shadow canvas records each fill as "draw color" followed by the int value, so this
		// proves the background used colour 6 from the intent.
		assertTrue(shadowOf(canvas).getDescription().contains("draw color " + Color.rgb(1, 2, 60)));
	}

	@Test
	public void survivalStepsAddOrSubtractAndPayTheCost() {
		// 1 2 / 3 4 at round 12, where each move costs 2.
		Play.save("0", 12, 0, 2, 2, new int[] { 1, 2, 3, 4 });
		PlayScreenActivity activity = Play.start(Play.caller(0, "2x2")).get();
		ASMDGraph graph = Play.graph(activity);
		assertEquals("COST PER MOVE:  2", graph.mReminderText);

		// Trace of 0 -> 1 -> 3: start at 1, the step right adds 2 and pays the cost 2, and the
		// step down subtracts 4 and pays 2, giving -5.
		Play.drag(activity, 0, 1, 3);
		assertEquals(1 + 2 - 2 - 4 - 2, graph.getScore(), 0.0);
		// A second drag from tile 3 through 2 to 0 is expected to end the game with one wrong try
		// and an empty path.
		Play.drag(activity, 3, 2, 0);
		assertEquals(1, graph.getWrongTry());
		assertTrue(graph.readPathData().isEmpty());

		// After that reset, 2 -> 0 is a step up: 3 plus 1, minus the cost 2, gives 2.
		Play.drag(activity, 2, 0);
		assertEquals(3 + 1 - 2, graph.getScore(), 0.0);

		// Only these points are pinned: the cost is 1 at round 9, 2 at rounds 10 and 12, and 3 at
		// round 25.
		graph.setRound(9);
		assertEquals("COST PER MOVE:  1", graph.mReminderText);
		graph.setRound(10);
		assertEquals("COST PER MOVE:  2", graph.mReminderText);
		graph.setRound(25);
		assertEquals("COST PER MOVE:  3", graph.mReminderText);
	}

	@Test
	public void survivalSavesAndResumesUnderItsOwnFile() {
		// A drag on 4 begins a path, so the restart tap counts one wrong try; the path 4, 1 is
		// then left open, and the style is switched from DAY to NIGHT before teardown.
		ActivityController<PlayScreenActivity> controller = Play.start(Play.caller(0, "3x3"));
		ASMDGraph graph = Play.graph(controller.get());
		Play.drag(controller.get(), 4);
		Play.tap(controller.get(), graph.mRestartRectF);
		Play.drag(controller.get(), 4, 1);
		double[] board = graph.readScoreData();
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		controller.get().findViewById(R.id.settingChangeStyle).performClick();
		controller.pause().stop().destroy();

		// The app starts again: the style is read back from the default preferences.
		RuntimeEnvironment.getApplication().onCreate();
		// Running the app's onCreate again reloads the style from the default preferences, so the
		// new screen must come up in style 0 with the survival file's wrong try, board and path.
		graph = Play.graph(Play.start(Play.caller(0, "3x3")).get());
		assertTrue(graph instanceof SurvivalGraph);
		assertEquals(0, graph.getStyle());
		assertEquals(1, graph.getWrongTry());
		assertArrayEquals(board, graph.readScoreData(), 0.0);
		assertEquals(List.of(4, 1), graph.readPathData());
		// Stepping up from 4 onto 1 adds, and round 1 costs 1 per move.
		assertEquals(board[4] + board[1] - 1, graph.getScore(), 0.0);
	}

	@Test
	public void puzzleStartsOnTheGivenBoardSize() {
		// Puzzle mode keeps a 3x4 request as given, with no width cap.
		ASMDGraph graph = Play.graph(Play.start(Play.caller(1, "3x4")).get());
		assertTrue(graph instanceof PuzzleGraph);
		assertEquals(3, graph.mGraphDimenX);
		assertEquals(4, graph.mGraphDimenY);

		// A 5x5 puzzle from a caller starts at round 1 yet shows 13702752, the same maximum
		// PuzzlePlayTest expects for stage 46's preset board.
		graph = Play.graph(Play.start(Play.caller(1, "5x5")).get());
		assertEquals(1, graph.getRound());
		assertEquals(5, graph.mGraphDimenX);
		assertEquals("MAXIMUM SCORE:  13702752", graph.mReminderText);
	}
}
