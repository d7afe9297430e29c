/*
 * Opens the app through its launcher intent and checks that the first puzzle stage is a 2x2 board.
 * The maximum score it shows must match a search over every full path, and the header texts, the
 * two icons and the banner must be drawn as expected.
 */
package com.evsavan.asmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** The eight full paths of a 2x2 board, as positions 0 1 / 2 3. */
	private static final int[][] PATHS = { {0, 1, 3, 2}, {0, 2, 3, 1}, {1, 0, 2, 3}, {1, 3, 2, 0},
			{2, 0, 1, 3}, {2, 3, 1, 0}, {3, 1, 0, 2}, {3, 2, 0, 1} };

	@Test
	public void launcherOpensPuzzleStageOneWithItsMaximumScore() {
		PlayScreenActivity activity = Play.start(Play.launcher()).get();
		PlayScreenActivity.PlayScreenFragment fragment = Play.fragment(activity);
		ASMDGraph graph = fragment.mView.getGraph();

		assertTrue(graph instanceof PuzzleGraph);
		assertEquals(1, graph.getRound());
		assertEquals(2, graph.mGraphDimenX);
		assertEquals(2, graph.mGraphDimenY);
		double[] board = graph.readScoreData();
		double best = 0;
		for (int[] path : PATHS) {
			// The switch encodes the puzzle rules by index difference: -2 is up and adds, +1 is
			// right and subtracts, +2 is down and multiplies, and -1 is left and divides, skipping
			// division by a zero tile.
			double score = board[path[0]];
			for (int i = 1; i < 4; ++i) {
				double tile = board[path[i]];
				switch (path[i] - path[i - 1]) {
					case -2: score += tile; break;
					case 1: score -= tile; break;
					case 2: score *= tile; break;
					default: score = (tile != 0) ? score / tile : score; break;
				}
			}
			best = Math.max(best, score);
		}
		// Whole scores print with no decimals and others with two, for example 18 rather than
		// 18.00; String.format uses the default locale.
		String maximum = (best == Math.floor(best)) ? Long.toString((long) best)
				: String.format("%.2f", best);

		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		// The fragment's view is drawn, not the graph alone, so the header, icons and reminder all
		// land in the text history gathered below.
		fragment.mView.onDraw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); ++i) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		assertTrue(texts.toString(), texts.containsAll(List.of("Stage", "1", "Score", "0",
				"MAXIMUM SCORE:  " + maximum)));
		assertTrue(drawn.getDescription().contains("drawable/ic_action_settings"));
		assertTrue(drawn.getDescription().contains("drawable/ic_action_refresh"));
		PuzzleGraph puzzle = (PuzzleGraph) graph;
		// The banner must be visible exactly when the puzzle reports itself eligible for ads, and
		// gone otherwise.
		assertEquals(puzzle.isEligibleForAds() ? View.VISIBLE : View.GONE,
				fragment.mAdView.getVisibility());
	}
}
