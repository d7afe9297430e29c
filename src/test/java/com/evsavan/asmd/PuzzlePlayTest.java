/*
 * Plays puzzle mode from saved games: drawing and backing up a path, wins and stage advance, wrong
 * tries, the round-to-size table, the preset late stages, the restart icon and the banner rule.
 * resume writes file "1" and launches, so each test starts on a known board. State is checked
 * through the graph after each drag.
 */
package com.evsavan.asmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzlePlayTest {

	// 0 2 / 3 4: the best full path is 3 up 1 left 0 down 2, (4 + 2) / 0 skipped * 3 = 18.
	private static final int[] BOARD = { 0, 2, 3, 4 };

	private static PlayScreenActivity resume(int round, int[] board, int... path) {
		// The board is taken as square, so 4 tiles give 2x2; the saved size wins over the round
		// table, as with round 45 below.
		int dimen = (int) Math.sqrt(board.length);
		Play.save("1", round, 0, dimen, dimen, board, path);
		return Play.start(Play.launcher()).get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void dragScoresEachStepAndStepsBack() {
		PlayScreenActivity activity = resume(1, BOARD);
		ASMDGraph graph = Play.graph(activity);
		assertEquals("MAXIMUM SCORE:  18", graph.mReminderText);

		// 3 up to 1 adds, 4 + 2 = 6, and moving left onto the zero tile 0 skips the division, so
		// the score stays 6.
		Play.drag(activity, 3, 1, 0);
		assertEquals(List.of(3, 1, 0), graph.readPathData());
		assertEquals(6.0, graph.getScore(), 0.0);

		// Dragging from the path's end back onto the tile before it removes the last step, making
		// tile 1 the selected end again.
		Play.drag(activity, 0, 1);
		assertEquals(List.of(3, 1), graph.readPathData());
		assertEquals(6.0, graph.getScore(), 0.0);
		assertTrue(graph.findNode(1).mSelected);

		// Continuing 1 -> 0 -> 2 moves down onto 3 and multiplies, 6 * 3 = 18; the drawn board
		// holds one arrow image for each direction used.
		Play.drag(activity, 1, 0, 2);
		assertEquals(18.0, graph.getScore(), 0.0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		graph.onDraw(canvas);
		String drawn = shadowOf(canvas).getDescription();
		assertTrue(drawn.contains("drawable/arrow_up"));
		assertTrue(drawn.contains("drawable/arrow_left"));
		assertTrue(drawn.contains("drawable/arrow_down"));

		// 2x3: a move beside the right column is off the board, not on the next row's first tile.
		Play.save("1", 9, 0, 2, 3, new int[] { 1, 2, 3, 4, 5, 6 });
		activity = Play.start(Play.launcher()).get();
		graph = Play.graph(activity);
		// On this 2x3 board tile 4 starts row 2; the move point is 20 px right of column 1, level
		// with row 0, and the path staying at 4 shows that no tile is hit there.
		RectF tile = graph.findNode(4).mNodeRect;
		Play.touch(activity, MotionEvent.ACTION_DOWN, tile.centerX(), tile.centerY());
		Play.touch(activity, MotionEvent.ACTION_MOVE, graph.findNode(1).mNodeRect.right + 20,
				graph.findNode(0).mNodeRect.centerY());
		assertEquals(List.of(4), graph.readPathData());
	}

	@Test
	public void maximumPathWinsAndNextOpensTheNextStage() {
		// At round 5 the full path 3 1 0 2 reaches the maximum 18, which opens the win dialog.
		PlayScreenActivity activity = resume(5, BOARD);
		Play.drag(activity, 3, 1, 0, 2);
		assertEquals("You win!", text(activity, R.id.settingSubTitleTextView));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_sub_layout).getVisibility());

		// The left button closes the dialog and stays on round 5; after the right button the game
		// moves to round 6, a 3x2 board per the round table, with no wrong tries and no path.
		click(activity, R.id.settingSubLeftTextView);
		assertEquals(View.GONE, activity.findViewById(R.id.setting_sub_layout).getVisibility());
		assertEquals(5, Play.graph(activity).getRound());

		Play.drag(activity, 2);
		click(activity, R.id.settingSubRightTextView);
		ASMDGraph graph = Play.graph(activity);
		assertEquals(6, graph.getRound());
		assertEquals(3, graph.mGraphDimenX);
		assertEquals(2, graph.mGraphDimenY);
		assertEquals(0, graph.getWrongTry());
		assertTrue(graph.readPathData().isEmpty());
	}

	@Test
	public void anyOtherEndCountsAWrongTry() {
		PlayScreenActivity activity = resume(1, BOARD);
		ASMDGraph graph = Play.graph(activity);
		// 0 -> 1 -> 3 -> 2 gives 0 - 2 = -2, then * 4 = -8, then / 3: a full path below 18, so it
		// counts a wrong try, clears the path and shows no dialog.
		Play.drag(activity, 0, 1, 3, 2);
		assertEquals(1, graph.getWrongTry());
		assertTrue(graph.readPathData().isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.setting_sub_layout).getVisibility());

		// 3x3: the path 1 2 5 4 3 0 is stuck at 0 with three tiles left.
		activity = resume(12, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 1, 2, 5, 4, 3);
		graph = Play.graph(activity);
		Play.drag(activity, 3, 0);
		assertEquals(1, graph.getWrongTry());
		assertTrue(graph.readPathData().isEmpty());
	}

	@Test
	public void stageSizesFollowTheRoundTable() {
		// setRound alone resizes the board; each pair of rows gives the first and last round of
		// one size, for example 6 to 8 is 3x2 and 12 to 21 is 3x3.
		ASMDGraph graph = Play.graph(Play.start(Play.launcher()).get());
		int[][] roundDimens = { {1, 2, 2}, {5, 2, 2}, {6, 3, 2}, {8, 3, 2}, {9, 2, 3}, {11, 2, 3},
				{12, 3, 3}, {21, 3, 3}, {22, 4, 3}, {25, 4, 3}, {26, 3, 4}, {29, 3, 4}, {30, 4, 4},
				{39, 4, 4}, {40, 5, 4}, {42, 5, 4}, {43, 4, 5}, {45, 4, 5}, {46, 5, 5}, {50, 5, 5} };
		for (int[] expected : roundDimens) {
			graph.setRound(expected[0]);
			assertEquals("round " + expected[0], expected[1], graph.mGraphDimenX);
			assertEquals("round " + expected[0], expected[2], graph.mGraphDimenY);
		}
	}

	@Test
	public void lastStagesUsePresetBoardsAndStageFiftyClearsTheGame() {
		// Winning round 45 on a saved 2x2 board and advancing loads stage 46's preset 5x5 board,
		// whose first tile is 1 and last tile is 2.
		PlayScreenActivity activity = resume(45, BOARD);
		Play.drag(activity, 3, 1, 0, 2);
		click(activity, R.id.settingSubRightTextView);
		ASMDGraph graph = Play.graph(activity);
		assertEquals(46, graph.getRound());
		assertEquals("MAXIMUM SCORE:  13702752", graph.mReminderText);
		assertEquals(1.0, graph.readScoreData()[0], 0.0);
		assertEquals(2.0, graph.readScoreData()[24], 0.0);
		// Stage 46 has two zeros on a 5x5 board: the banner shows.
		assertEquals(View.VISIBLE, Play.fragment(activity).mAdView.getVisibility());

		int[] last = { 3, 0, 4, 9, 4, 8, 0, 5, 7, 0, 2, 5, 7, 2, 8, 4, 2, 6, 1, 9, 3, 4, 0, 6, 5 };
		// The saved path covers 24 of the 25 tiles and ends on 19; dragging 19 -> 24 completes it,
		// and winning stage 50 shows a title beginning with "Congratulations".
		activity = resume(50, last, 4, 9, 8, 3, 2, 7, 12, 17, 16, 11, 6, 1, 0, 5, 10, 15, 20, 21,
				22, 23, 18, 13, 14, 19);
		assertEquals("MAXIMUM SCORE:  694125", Play.graph(activity).mReminderText);
		Play.drag(activity, 19, 24);
		assertTrue(text(activity, R.id.settingSubTitleTextView).startsWith("Congratulations"));
	}

	@Test
	public void restartIconCountsAWrongTryOnlyWithAPathBegun() {
		PlayScreenActivity activity = resume(1, BOARD);
		ASMDGraph graph = Play.graph(activity);
		// With no path begun the restart icon counts nothing; with the path 3, 1 it counts one
		// wrong try and clears the path.
		Play.tap(activity, graph.mRestartRectF);
		assertEquals(0, graph.getWrongTry());

		Play.drag(activity, 3, 1);
		Play.tap(activity, graph.mRestartRectF);
		assertEquals(1, graph.getWrongTry());
		assertTrue(graph.readPathData().isEmpty());

		// A drag from tile 1 that crosses the icon and ends above it keeps its path.
		RectF icon = graph.mRestartRectF;
		// The touch starts at the icon's x but tile 1's y, which hits tile 1, then crosses the
		// icon and is released above it; the gesture keeps its path and adds no wrong try.
		Play.touch(activity, MotionEvent.ACTION_DOWN, icon.centerX(), graph.findNode(1).mNodeRect.centerY());
		Play.touch(activity, MotionEvent.ACTION_MOVE, icon.centerX(), icon.centerY());
		Play.touch(activity, MotionEvent.ACTION_UP, icon.centerX(), icon.top - 10);
		assertEquals(1, graph.getWrongTry());
		assertEquals(List.of(1), graph.readPathData());
	}

	@Test
	public void bannerHidesOnEveryFourthStageAndShowsAfterFiveWrongMoves() {
		// The banner is expected hidden at round 47 and again after advancing to 48.
		PlayScreenActivity activity = resume(47, BOARD);
		assertEquals(View.GONE, Play.fragment(activity).mAdView.getVisibility());
		Play.drag(activity, 3, 1, 0, 2);
		click(activity, R.id.settingSubRightTextView);
		ASMDGraph graph = Play.graph(activity);
		View banner = Play.fragment(activity).mAdView;
		assertEquals(48, graph.getRound());
		assertEquals(View.GONE, banner.getVisibility());

		// Each pass begins a one-tile path and restarts, adding one wrong try; the banner stays
		// hidden through four and shows after the fifth.
		for (int i = 0; i < 5; ++i) {
			assertEquals(View.GONE, banner.getVisibility());
			Play.drag(activity, 0);
			Play.tap(activity, graph.mRestartRectF);
		}
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
