/*
 * Drives the settings overlay with menu and back keys, taps and clicks. It covers opening and
 * closing the overlay and its statistics page, the style switch and how it persists across app
 * starts, the how-to-play screen, the time-spent clock and the restart question. Visibility is
 * read through findViewById, and whether the board takes input through the fragment's view.
 */
package com.evsavan.asmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a full key press, down then up.
	 */
	private static void key(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void overlayOpensAndClosesAndCoversTheBoard() {
		PlayScreenActivity activity = Play.start(Play.launcher()).get();
		ASMDGraph graph = Play.graph(activity);
		// Tapping the gear area opens the overlay and disables the board, so a drag on tile 0
		// begins no path and leaves the overlay open.
		Play.tap(activity, graph.mSettingRectF);
		assertEquals(View.VISIBLE, shown(activity, R.id.setting_layout));
		assertFalse(Play.fragment(activity).mView.isEnabled());
		Play.drag(activity, 0);
		assertTrue(graph.readPathData().isEmpty());
		assertEquals(View.VISIBLE, shown(activity, R.id.setting_layout));

		// Statistics replaces the overlay, and back steps out one level at a time: from statistics
		// to the overlay, then closed, without finishing the activity.
		activity.findViewById(R.id.settingStat).performClick();
		assertEquals(View.GONE, shown(activity, R.id.setting_layout));
		assertEquals(View.VISIBLE, shown(activity, R.id.setting_stat_layout));
		key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, shown(activity, R.id.setting_layout));
		assertEquals(View.GONE, shown(activity, R.id.setting_stat_layout));
		key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, shown(activity, R.id.setting_layout));
		assertTrue(Play.fragment(activity).mView.isEnabled());
		assertFalse(activity.isFinishing());

		// With the statistics page open, one menu key closes both layers at once.
		key(activity, KeyEvent.KEYCODE_MENU);
		activity.findViewById(R.id.settingStat).performClick();
		key(activity, KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, shown(activity, R.id.setting_layout));
		assertEquals(View.GONE, shown(activity, R.id.setting_stat_layout));

		key(activity, KeyEvent.KEYCODE_MENU);
		// A touch at (160, 20) while the overlay is open closes it and enables the board again.
		Play.touch(activity, android.view.MotionEvent.ACTION_DOWN, 160, 20);
		assertEquals(View.GONE, shown(activity, R.id.setting_layout));
		assertTrue(Play.fragment(activity).mView.isEnabled());
	}

	@Test
	public void styleTogglesAndIsKeptWhenTheAppStartsAgain() {
		ActivityController<PlayScreenActivity> controller = Play.start(Play.launcher());
		PlayScreenActivity activity = controller.get();
		assertEquals(1, Play.graph(activity).getStyle());
		key(activity, KeyEvent.KEYCODE_MENU);
		// The switch goes from DAY (1) to NIGHT (0); every child of the settings layout is cast to
		// TextView and must take text colour 10 of the new style.
		activity.findViewById(R.id.settingChangeStyle).performClick();
		assertEquals(0, Play.graph(activity).getStyle());
		assertEquals("Style: NIGHT", text(activity, R.id.settingChangeStyle));
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		Play.graph(activity).onDraw(canvas);
		assertTrue(shadowOf(canvas).getDescription()
				.contains("draw color " + ASMDFactory.getColor(0, 6)));
		ViewGroup settings = activity.findViewById(R.id.setting_layout);
		for (int i = 0; i < settings.getChildCount(); ++i) {
			assertEquals(ASMDFactory.getColor(0, 10),
					((TextView) settings.getChildAt(i)).getCurrentTextColor());
		}
		controller.pause().stop().destroy();

		ASMDApplication app = (ASMDApplication) RuntimeEnvironment.getApplication();
		// Setting the in-memory value back to 1 before onCreate shows that the style comes from
		// the default preferences, where NIGHT was saved.
		app.setIntVar("style", 1);
		app.onCreate();
		activity = Play.start(Play.launcher()).get();
		assertEquals(0, Play.graph(activity).getStyle());
		key(activity, KeyEvent.KEYCODE_MENU);
		activity.findViewById(R.id.settingChangeStyle).performClick();
		assertEquals("Style: DAY", text(activity, R.id.settingChangeStyle));
		assertEquals(1, Play.graph(activity).getStyle());
	}

	@Test
	public void howToPlayOpensItsScreen() {
		PlayScreenActivity activity = Play.start(Play.launcher()).get();
		key(activity, KeyEvent.KEYCODE_MENU);
		activity.findViewById(R.id.settingHowToPlay).performClick();
		// Robolectric records the started intent without launching it, so the how-to-play screen
		// is built here from that intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HowToPlayActivity.class.getName(), started.getComponent().getClassName());

		HowToPlayActivity howTo = Robolectric.buildActivity(HowToPlayActivity.class, started)
				.setup().get();
		View content = ((ViewGroup) howTo.findViewById(android.R.id.content)).getChildAt(0);
		// The content's first child is a container whose first child is the rules text.
		TextView rules = (TextView) ((ViewGroup) content).getChildAt(0);
		assertTrue(rules.getText().toString().contains("maximum score"));
	}

	@Test
	public void statisticsShowWrongTriesAndTimeSpentAcrossRuns() {
		// 125000 ms is 2:05; onCreate reloads it into the app's "spentTime" value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("spentTime", 125000).commit();
		ASMDApplication app = (ASMDApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		Play.save("1", 3, 4, 2, 2, new int[] { 1, 2, 3, 4 });
		ActivityController<PlayScreenActivity> controller = Play.start(Play.launcher());
		PlayScreenActivity activity = controller.get();

		key(activity, KeyEvent.KEYCODE_MENU);
		activity.findViewById(R.id.settingStat).performClick();
		assertEquals("Wrong Try: 4", text(activity, R.id.settingStatWrongTry));
		// The layout's "0:00" still shows until the main looper runs; after that the text reads
		// 2:0x, the saved 125 s plus the elapsed seconds.
		assertEquals("0:00", text(activity, R.id.settingTimeSpent));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(activity, R.id.settingTimeSpent).matches("Time Spent: 2:0\\d"));
		((TextView) activity.findViewById(R.id.settingTimeSpent)).setText("");
		// The cleared text comes back within 500 ms of looper time, so the clock keeps rewriting
		// it while the page is open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(text(activity, R.id.settingTimeSpent).startsWith("Time Spent: 2:"));

		// Pausing writes the total to the default preferences and the app's value; the range
		// allows under ten extra seconds.
		controller.pause();
		long spent = PreferenceManager.getDefaultSharedPreferences(activity).getLong("spentTime", 0);
		assertTrue(spent >= 125000 && spent < 135000);
		assertEquals(spent, app.getLongVar("spentTime"));
	}

	@Test
	public void restartQuestionGoesBackToStageOneOnYes() {
		// A saved 3x2 game at round 7 with path 0, 1.
		Play.save("1", 7, 0, 3, 2, new int[] { 1, 2, 3, 4, 5, 6 }, 0, 1);
		PlayScreenActivity activity = Play.start(Play.launcher()).get();
		PlayScreenActivity.PlayScreenFragment fragment = Play.fragment(activity);
		fragment.showSubSetting(0);
		assertEquals("Are you sure to restart?", text(activity, R.id.settingSubTitleTextView));
		// The right button answers no: the dialog closes and round 7 stays.
		activity.findViewById(R.id.settingSubRightTextView).performClick();
		assertEquals(View.GONE, shown(activity, R.id.setting_sub_layout));
		assertEquals(7, Play.graph(activity).getRound());

		fragment.showSubSetting(0);
		// The left button answers yes: round 1 on a 2x2 board with no path.
		activity.findViewById(R.id.settingSubLeftTextView).performClick();
		ASMDGraph graph = Play.graph(activity);
		assertEquals(View.GONE, shown(activity, R.id.setting_sub_layout));
		assertEquals(1, graph.getRound());
		assertEquals(2, graph.mGraphDimenX);
		assertEquals(2, graph.mGraphDimenY);
		assertTrue(graph.readPathData().isEmpty());
	}
}
