/*
 * Checks that a puzzle game survives leaving and a fresh launch, activity recreation, and a
 * restart to stage one. The launches read the game back from the saved state, so board, path,
 * wrong tries, score and reminder must match what was on screen.
 */
package com.evsavan.asmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveResumeTest {

	private static final int[] BOARD = { 0, 2, 3, 4 };

	@Test
	public void leavingSavesTheGameAndTheNextLaunchResumesIt() {
		ActivityController<PlayScreenActivity> controller = Play.start(Play.launcher());
		ASMDGraph graph = Play.graph(controller.get());
		double[] board = graph.readScoreData();
		// The first restart has no path and counts nothing; the second follows the drag 2, 0 and
		// counts one; the path 3, 1 is left open.
		Play.tap(controller.get(), graph.mRestartRectF);
		Play.drag(controller.get(), 2, 0);
		Play.tap(controller.get(), graph.mRestartRectF);
		Play.drag(controller.get(), 3, 1);
		String reminder = graph.mReminderText;
		double score = graph.getScore();
		controller.pause().stop().destroy();

		// The fresh launch must rebuild the same board rather than draw a new one, and recompute
		// the same score and reminder from the restored path.
		graph = Play.graph(Play.start(Play.launcher()).get());
		assertEquals(1, graph.getRound());
		assertEquals(1, graph.getWrongTry());
		assertArrayEquals(board, graph.readScoreData(), 0.0);
		assertEquals(List.of(3, 1), graph.readPathData());
		assertEquals(score, graph.getScore(), 0.0);
		assertEquals(reminder, graph.mReminderText);
	}

	@Test
	public void recreationRestoresTheGame() {
		// The saved game is a 2x2 board at round 9, where the round table alone would give 2x3,
		// with path 3, 1, 0 and two wrong tries.
		Play.save("1", 9, 2, 2, 2, BOARD, 3, 1, 0);
		ActivityController<PlayScreenActivity> controller = Play.start(Play.launcher());
		// Stepping back from 0 to 1 leaves the path 3, 1 with score 4 + 2 = 6, and recreation must
		// keep that path rather than the saved 3, 1, 0.
		Play.drag(controller.get(), 0, 1);
		controller.recreate();

		ASMDGraph graph = Play.graph(controller.get());
		assertEquals(9, graph.getRound());
		assertEquals(2, graph.getWrongTry());
		assertArrayEquals(new double[] { 0, 2, 3, 4 }, graph.readScoreData(), 0.0);
		assertEquals(List.of(3, 1), graph.readPathData());
		assertEquals(6.0, graph.getScore(), 0.0);
		assertEquals("MAXIMUM SCORE:  18", graph.mReminderText);
	}

	@Test
	public void resumeAfterRestartingOnALargerBoard() {
		Play.save("1", 6, 0, 3, 2, new int[] { 1, 2, 3, 4, 5, 6 });
		ActivityController<PlayScreenActivity> controller = Play.start(Play.launcher());
		// Index 0 is the restart question, and its left button restarts; the new stage-one board
		// is what the next launch must restore.
		Play.fragment(controller.get()).showSubSetting(0);
		controller.get().findViewById(R.id.settingSubLeftTextView).performClick();
		double[] board = Play.graph(controller.get()).readScoreData();
		controller.pause().stop().destroy();

		ASMDGraph graph = Play.graph(Play.start(Play.launcher()).get());
		assertEquals(1, graph.getRound());
		assertArrayEquals(board, graph.readScoreData(), 0.0);
	}
}
