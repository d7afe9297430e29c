/*
 * Runs the play screen: the activity applies color extras from its launching intent, adds one
 * fragment holding the game's surface view, and tracks time spent through application variables
 * and the default preferences. The fragment picks the game mode and rebuilds the graph's round,
 * wrong tries, scores and path, either from the saved bundle or from a preferences file named
 * after the mode number, and saves the graph back there on pause. It also keeps a stack of overlay
 * setting layouts: only the newest is visible, and while any is open the surface view is disabled.
 * The menu key toggles the stack and the back key pops one layer.
 */
package com.evsavan.asmd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class PlayScreenActivity extends ASMDStyleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_screen);

		// Colors are applied and the fragment is added only on a fresh start; after recreation the
		// fragment manager restores the fragment itself, so adding here would stack a second one.
		if (savedInstanceState == null) {
			Intent intent = this.getIntent();
			if (intent != null) {
				if (intent.getAction() != Intent.ACTION_MAIN) {
					// Each of the twelve extras holds space-separated integers that are written
					// into style 1 at index i. Four numbers are read as alpha, red, green, blue,
					// and any other count uses the first three as red, green, blue. For example
					// "255 10 20 30" and "10 20 30" give the same opaque color.
					String[] colorKeys = {"color0","color1","color2","color3","color4","color5",
							"color6","color7","color8","color9","color10","color11"};
					for (int i = 0; i < colorKeys.length; ++i) {
						String[] nums = intent.getStringExtra(colorKeys[i]).split(" ");
						if (nums.length == 4) {
							ASMDFactory.setColor(1,Color.argb(
									Integer.parseInt(nums[0]),Integer.parseInt(nums[1]),
									Integer.parseInt(nums[2]), Integer.parseInt(nums[3])), i);
						}
						else {
							ASMDFactory.setColor(1,Color.rgb(
									Integer.parseInt(nums[0]),Integer.parseInt(nums[1]),
									Integer.parseInt(nums[2])), i);
						}
					}
				}
			}
			getSupportFragmentManager().beginTransaction().add(R.id.play_screen, new PlayScreenFragment()).commit();
		}
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu without auto-repeat toggles the overlay stack, and the key is consumed even when
		// the fragment is not found.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
			PlayScreenFragment psfragment = (PlayScreenFragment)(getSupportFragmentManager().
					findFragmentById(R.id.play_screen));
			if (psfragment != null) {
				psfragment.showSetting();
			}
			return true;
		}
		else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			PlayScreenFragment psfragment = (PlayScreenFragment)(getSupportFragmentManager().
					findFragmentById(R.id.play_screen));
			if (psfragment != null) {
				if (psfragment.mSettingLayoutList.size() > 0) {
					psfragment.hideSetting(false);
					return true;
				}
				else {
					return super.onKeyDown(keyCode, event);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		// startTime marks the start of the current visible stretch, and onPause adds that stretch
		// to the accumulated spentTime.
		super.onResume();
		((ASMDApplication) getApplication()).
		setLongVar("startTime", System.currentTimeMillis());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		// For example, resumed at 10000 ms and paused at 70000 ms with 5000 already spent gives
		// 65000. The sum is also written back to the application variable, so the next resume
		// continues from it.
		long spentTime = System.currentTimeMillis() - ((ASMDApplication) getApplication()).
				getLongVar("startTime") +
				((ASMDApplication) getApplication()).
				getLongVar("spentTime");
		editor.putLong("spentTime", spentTime);
		// The style is kept here for every mode, as only the puzzle's saveState writes it.
		editor.putInt("style", ((ASMDApplication) getApplication()).getIntVar("style"));
		editor.commit();
		
		((ASMDApplication) getApplication()).
		setLongVar("spentTime", spentTime);
	}

	/**
	 * Owns the surface view, the banner ad and the overlay stack, and moves graph state between
	 * the bundle, the per-mode preferences and the graph.
	 */
	public static class PlayScreenFragment extends Fragment{
		
		public final static String RESTART = "Restart";
		public final static String CHANGE_STYLE = "Change style";
		public final static String BACK = "Back";
		
		public PlayScreenSurfaceView mView = null;
		public AdView mAdView = null;
		
		/**
		 * Layout ids of the open overlays, newest last; null until onActivityCreated creates it.
		 * Its size decides whether the surface view accepts input.
		 */
		public LinkedList<Integer> mSettingLayoutList = null;
		public ArrayList<String> mSettingListItems = null;
		public ArrayAdapter<String> mSettingListAdapter = null;
		
		public PlayScreenFragment() {}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_play_screen, container, false);
			mView = (PlayScreenSurfaceView)rootView.findViewById(R.id.surfaceView_play_screen);
			if (mView != null) {
				// Set graph based on game mode. If it is the first start up, set it as a new game.
				Intent intent = getActivity().getIntent();
				// The intent's mode is applied first, and a saved bundle's mode then overrides it,
				// so a recreated screen keeps the mode it had.
				if (intent != null) {
					if (intent.getAction() != Intent.ACTION_MAIN) {
						int mode = intent.getIntExtra("mode", 0);
						mView.setMode(mode);
					}
				}
				if (savedInstanceState != null) {
					mView.setMode(savedInstanceState.getInt("mode"));
				}
				// A fresh graph is built only on a first start when the mode's preferences hold no
				// "round"; otherwise the graph is created without resetting and onActivityCreated
				// fills in the stored state.
				if ((savedInstanceState == null) && (!getActivity().
						getSharedPreferences(Integer.toString(mView.getMode()), Context.MODE_PRIVATE).
						contains("round"))) {
					mView.createGraph(true);
				}
				else {
					mView.createGraph(false);
				}
			}
			
			return rootView;
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);

			// Nothing is stored until a graph exists. onActivityCreated reads these same keys
			// back.
			if (mView.getGraph() != null) {
				// Store mode, round number, wrong try number, graph dimensions, score data
				// and path data.
				outState.putInt("mode", mView.getMode());
				outState.putInt("round", mView.getGraph().getRound());
				outState.putInt("wrongTry", mView.getGraph().getWrongTry());
				outState.putInt("graphDimenX", mView.getGraph().mGraphDimenX);
				outState.putInt("graphDimenY", mView.getGraph().mGraphDimenY);
				outState.putDoubleArray("scoreData", mView.getGraph().readScoreData());
				outState.putIntegerArrayList("pathData", mView.getGraph().readPathData());
			}

			return;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The bundle case restores exactly the keys written by onSaveInstanceState.
			if (savedInstanceState != null) {
				// Set up all the variables here based on what were stored.
				mView.getGraph().setRound(savedInstanceState.getInt("round"));
				mView.getGraph().setWrongTry(savedInstanceState.getInt("wrongTry"));

				mView.getGraph().writeScoreData(savedInstanceState.getDoubleArray("scoreData"), 
						savedInstanceState.getInt("graphDimenX"), 
						savedInstanceState.getInt("graphDimenY"));
				mView.getGraph().writePathData(savedInstanceState.getIntegerArrayList("pathData"));
				
			}
			else {
				// Without an intent the mode is 1, and an intent lacking the "mode" extra gives 0.
				// This matches the file onPause writes only when it agrees with the mode set in
				// onCreateView.
				int mode = 1;
				Intent intent = getActivity().getIntent();
				if (intent != null) {
					if (intent.getAction() != Intent.ACTION_MAIN) {
						mode = intent.getIntExtra("mode", 0);
					}
				}
				SharedPreferences sharedPref = getActivity().
						getSharedPreferences(Integer.toString(mode), Context.MODE_PRIVATE);
				if (sharedPref.contains("round")) {
					mView.getGraph().setRound(sharedPref.getInt("round", 1));
					mView.getGraph().setWrongTry(sharedPref.getInt("wrongTry", 0));

					// Read score and path data.
					int graphDimenX = sharedPref.getInt("graphDimenX", 1);
					int graphDimenY = sharedPref.getInt("graphDimenY", 1);
					// Scores are read from consecutive keys "score:0", "score:1", and so on,
					// stopping at the first missing key or at the board's size, as a larger
					// earlier board leaves its keys behind. Preferences hold floats, so values come
					// back with float precision.
					double[] scoreData = new double[graphDimenX * graphDimenY];
					int count = 0;
					while (count < scoreData.length && sharedPref.contains("score:"+Integer.toString(count))) {
						scoreData[count] = sharedPref.getFloat("score:"+Integer.toString(count), 0.0f);
						++count;
					}
					mView.getGraph().writeScoreData(scoreData, graphDimenX, graphDimenY);
					
					// Path entries are read from "path:0" upward until the first missing key, with
					// no size limit.
					ArrayList<Integer> pathData = new ArrayList<Integer>();
					count = 0;
					while (sharedPref.contains("path:"+Integer.toString(count))) {
						pathData.add(sharedPref.getInt("path:"+Integer.toString(count), 0));
						++count;
					}
					mView.getGraph().writePathData(pathData);
				}
			}
			
			// The overlays, banner and ad request are set up once; the null check stops a repeat
			// call from inflating duplicate layouts into the root.
			if (mSettingLayoutList == null) {
				LayoutInflater vi = (LayoutInflater)(getActivity().getApplicationContext()).
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mSettingLayoutList = new LinkedList<Integer>();
				
				vi.inflate(R.layout.setting_layout, (ViewGroup)getView());
				vi.inflate(R.layout.setting_sub_layout, (ViewGroup)getView());
				vi.inflate(R.layout.setting_stat_layout, (ViewGroup)getView());
				vi.inflate(R.layout.banner_on_play_screen, (ViewGroup) getView());

				mAdView = (AdView) getView().findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().
						build();
				mAdView.loadAd(adRequest);
				
				// Only a puzzle graph is handed the ad view.
				if (mView.getGraph() instanceof PuzzleGraph) {
					((PuzzleGraph) mView.getGraph()).setAssociatedAdView(mAdView);
				}
			}
			
			// Reapplies the stored style to the graph and to the overlay text on every activity
			// creation.
			setStyle(((ASMDApplication) getActivity().getApplication()).getIntVar("style"));
		}
		
		@Override
		public void onPause() {
			super.onPause();
			if (mAdView != null) {
				mAdView.pause();
			}
			if (mView != null) {
				if (mView.getGraph() != null) {
					// Any failure in saveState is swallowed, so pausing always continues.
					try {
						mView.getGraph().saveState(getActivity().
								getSharedPreferences(Integer.toString(mView.getMode()), Context.MODE_PRIVATE));
					}
					catch (Exception e) {
						/* Do nothing. */
					}
				}
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			if (mAdView != null) {
				mAdView.resume();
			}
		}
		
		@Override
		public void onStop() {
			super.onStop();
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (mAdView != null) {
				mAdView.destroy();
			}
			// Removes pending timer ticks, whose code reads getView and getActivity, so none runs
			// after the fragment is gone.
			timerHandler.removeCallbacks(timerRunnable);
		}
		
		public void showSetting()
		{
			// Acts as a toggle: with anything open, every layer is closed; otherwise the main
			// setting layout is pushed and its three entries are wired.
			if (mSettingLayoutList.size() > 0) {
				hideSetting(true);
			}
			else {
				mSettingLayoutList.add(R.id.setting_layout);
				setSettingVisibility(R.id.setting_layout,View.VISIBLE);
				TextView changeStyleTv = (TextView) getView().findViewById(R.id.settingChangeStyle);
				changeStyleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
				changeStyleTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeStyle();
					}
				});
				TextView howToPlayTv = (TextView) getView().findViewById(R.id.settingHowToPlay);
				howToPlayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
				howToPlayTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent howToPlayIntent = new Intent(getActivity(), HowToPlayActivity.class);
						getActivity().startActivity(howToPlayIntent);
					}
				});
				TextView settingStat = (TextView) getView().findViewById(R.id.settingStat);
				settingStat.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
				settingStat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Delay 0 starts the time display at once. It then reposts every 500 ms
						// until hideSetting or onDestroy removes it.
						timerHandler.postDelayed(timerRunnable,0);
						showStatSetting();
					}
				});
				
				RelativeLayout.LayoutParams layoutParams = 
						(RelativeLayout.LayoutParams) changeStyleTv.getLayoutParams();
				
				// measure(0, 0) passes unspecified specs, so the height is the text's natural
				// height. The margin centers three rows in the board: top 100, height 600 and row
				// 50 gives 100 + (600 - 150) / 2 = 325.
				changeStyleTv.measure(0, 0);
				int topMargin = (int) (mView.getGraph().getBoardRectF().top 
						+ (mView.getGraph().getBoardRectF().height() - 
								changeStyleTv.getMeasuredHeight()*3.0f)/2.0f);
				layoutParams.setMargins(0, topMargin, 0, 0);
				
				changeStyleTv.setLayoutParams(layoutParams);
				resetVisibility();
			}
		}
		
		Handler timerHandler = new Handler();
		// Refreshes the time spent text every half second while the stat setting is shown.
		Runnable timerRunnable = new Runnable() {
		
			@Override
			public void run() {
				TextView timeSpentTv = (TextView) getView().findViewById(R.id.settingTimeSpent);
				// toHexString of an opaque ARGB color gives eight digits, and the last six are
				// kept as the RGB used in the HTML font tag. For example 0xFF336699 gives
				// "ff336699" and then "336699".
				String styleColorInHexString = 
						Integer.toHexString(ASMDFactory.getColor(mView.getGraph().getStyle(), 12));
				if (styleColorInHexString.length() > 6) {
					styleColorInHexString = 
							styleColorInHexString.substring(styleColorInHexString.length() - 6);
				}
				// Uses the same sum as the activity's onPause, updated live. For example 125
				// seconds shows as 2:05.
				int seconds = (int)((System.currentTimeMillis() - 
						((ASMDApplication) getActivity().getApplication()).
						getLongVar("startTime") +
						((ASMDApplication) getActivity().getApplication()).
						getLongVar("spentTime")) / 1000);

				int minutes = seconds / 60;
				seconds %= 60;
				String timeSpentText = "Time Spent: <font color=#"+styleColorInHexString+">" + 
				String.format("%d:%02d", minutes, seconds)+"</font>";
				
				timeSpentTv.setText(Html.fromHtml(timeSpentText));
				timeSpentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
			
				timerHandler.postDelayed(this, 500);
			}
		};
		
		/**
		 * The stat overlay is pushed above the main one, and resetVisibility then hides the main
		 * layer.
		 */
		public void showStatSetting() {
			mSettingLayoutList.add(R.id.setting_stat_layout);
			setSettingVisibility(R.id.setting_stat_layout,View.VISIBLE);
			TextView wrongTryTv = (TextView) getView().findViewById(R.id.settingStatWrongTry);
			TextView timeSpentTv = (TextView) getView().findViewById(R.id.settingTimeSpent);
			
			String styleColorInHexString = 
					Integer.toHexString(ASMDFactory.getColor(mView.getGraph().getStyle(), 12));
			if (styleColorInHexString.length() > 6) {
				styleColorInHexString = 
						styleColorInHexString.substring(styleColorInHexString.length() - 6);
			}
			wrongTryTv.setText(Html.fromHtml("Wrong Try: <font color=#"+styleColorInHexString+">" + 
			Integer.toString(mView.getGraph().getWrongTry())+"</font>"));
			wrongTryTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					getActivity().getApplicationContext().
					getResources().
					getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
			
			// The timer posted just before this call overwrites the placeholder on its first run.
			timeSpentTv.setText("0:00");
			
			RelativeLayout.LayoutParams layoutParams = 
					(RelativeLayout.LayoutParams) wrongTryTv.getLayoutParams();
			
			wrongTryTv.measure(0, 0);
			// Centers two rows, the wrong-try line and the time line, within the board rectangle.
			int topMargin = (int) (mView.getGraph().getBoardRectF().top 
					+ (mView.getGraph().getBoardRectF().height() - 
							wrongTryTv.getMeasuredHeight()*2.0f)/2.0f);
			layoutParams.setMargins(0, topMargin, 0, 0);
			
			wrongTryTv.setLayoutParams(layoutParams);
			resetVisibility();
		}
		
		/**
		 * Mode 0 asks to confirm a restart, mode 1 offers Back or Next after a win, and mode 2
		 * shows the game-clear message. Texts are cleared first so a previous mode's labels do not
		 * linger.
		 */
		public void showSubSetting(int mode) {
			mSettingLayoutList.add(R.id.setting_sub_layout);
			setSettingVisibility(R.id.setting_sub_layout,View.VISIBLE);
			TextView tv = (TextView) getView().findViewById(R.id.settingSubTitleTextView);
			tv.setText("");
			TextView ltv = (TextView) getView().findViewById(R.id.settingSubLeftTextView);
			ltv.setText("");
			TextView rtv = (TextView) getView().findViewById(R.id.settingSubRightTextView);
			rtv.setText("");
			switch (mode) {
			case 0:
				tv.setText("Are you sure to restart?");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
				ltv.setText("Yes");
				ltv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
				ltv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Yes restarts the graph and closes every overlay, while No below pops
						// only this confirmation.
						mView.getGraph().reStart();
						hideSetting(true);
					}
				});
				rtv.setText("No");
				rtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
				rtv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSetting(false);
					}
				});
				break;
			case 1:
				tv.setText("You win!");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
				ltv.setText("Back");
				ltv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
				ltv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSetting(true);
					}
				});
				rtv.setText("Next");
				rtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_path_operator_font_size));
				rtv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((PuzzleGraph) mView.getGraph()).goToNextStage();
						hideSetting(true);
					}
				});
				break;
			case 2:
				tv.setText("Congratulations on clearing the game! " + 
				"Thank you for playing this game. " +
				"Forgive me if you find many inadequacies as this is my first " + 
				"Android work. " +
				"Anyway I have a lot of fun in making it. " +
				"I hope you would enjoy this game too :)\n" +
				"P.S. You can delete this game as I likely won't give a update on it.");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						getActivity().getApplicationContext().
						getResources().
						getDimensionPixelSize(R.dimen.ASMDGraph_game_clear_greetings_font_size));
				break;
			default:
				break;
			}
			
			RelativeLayout.LayoutParams layoutParams = 
					(RelativeLayout.LayoutParams) tv.getLayoutParams();
			
			tv.measure(0, 0);
			int topMargin;
			// The long clear message starts at the board's top edge instead of being centered.
			if (mode == 2) {
				topMargin = 
						(int) mView.getGraph().getBoardRectF().top; // Start from the top of the game board.
			}
			else {
				topMargin = (int) (mView.getGraph().getBoardRectF().top 
						+ (mView.getGraph().getBoardRectF().height() - 
								(tv.getMeasuredHeight()*2.0f))/2.0f);
			}
			layoutParams.setMargins(0, topMargin, 0, 0);
			
			tv.setLayoutParams(layoutParams);
			resetVisibility();
		}
		
		/**
		 * hideAll pops every layer; otherwise only the top one is popped. The timer stops in both
		 * cases, and resetVisibility then reveals the new top or re-enables the surface view.
		 */
		public void hideSetting(boolean hideAll)
		{
			if (mSettingLayoutList.size() > 0) {
				int loop;
				if (hideAll) {
					loop = mSettingLayoutList.size();
				}
				else {
					loop = 1;
				}
				for (int i = 0; i < loop; ++i) {
					int settingId = mSettingLayoutList.removeLast();
					setSettingVisibility(settingId,View.GONE);
				}
				timerHandler.removeCallbacks(timerRunnable);
				resetVisibility();
			}
		}
		
		/**
		 * Every layer except the newest is hidden and the newest is shown. For example the stack
		 * [setting, stat] leaves the main layout gone and the stat layout visible.
		 */
		public void resetVisibility() {
			if (mSettingLayoutList.size() == 0) {
				mView.setEnabled(true);
			}
			else {
				mView.setEnabled(false);
				ListIterator<Integer> it = mSettingLayoutList.listIterator();
				while (it.hasNext()) {
					int settingId = it.next();
					if (it.hasNext()) {
						setSettingVisibility(settingId, View.GONE);
					}
				}
				setSettingVisibility(mSettingLayoutList.getLast(),View.VISIBLE);
			}
		}
		
		public void setSettingVisibility(int settingId, int visibility)
		{
			// An id that is not found in the view tree is ignored.
			ViewGroup vg = (ViewGroup)getView().findViewById(settingId);
			if (vg != null) {
				vg.setVisibility(visibility);
			}
		}
		
		public void changeStyle()
		{
			int style;
			// Toggles the style between 0 and 1, and any nonzero value becomes 0. The choice is
			// stored in the application variable that onPause saves.
			if (((ASMDApplication) getActivity().getApplication()).getIntVar("style") == 0) {
				style = 1;
			}
			else {
				style = 0;
			}
			((ASMDApplication) getActivity().getApplication()).
			setIntVar("style", style);
			setStyle(style);
		}
		
		/**
		 * Text children of all three overlays get style color 10. The change-style entry also
		 * shows NIGHT for style 0 and DAY otherwise, highlighted in color 12 trimmed to six hex
		 * digits.
		 */
		public void setStyle(int style) {
			mView.getGraph().setStyle(style);
			ViewGroup vg = (ViewGroup)getView().findViewById(R.id.setting_layout);
			if (vg != null) {
				for (int i = 0; i < vg.getChildCount(); ++i) {
					View v = vg.getChildAt(i);
					if (v instanceof TextView) {
						((TextView)v).setTextColor(ASMDFactory.getColor(style, 10));
						if (v.getId() == R.id.settingChangeStyle) {
							String styleColorInHexString = 
									Integer.toHexString(ASMDFactory.getColor(style, 12));
							if (styleColorInHexString.length() > 6) {
								styleColorInHexString = 
										styleColorInHexString.substring(styleColorInHexString.length() - 6);
							}
							String text;
							if (style == 0) {
								text = "Style: <font color=#"+styleColorInHexString+">NIGHT</font>";
							}
							else {
								text = "Style: <font color=#"+styleColorInHexString+">DAY</font>";
							}
							((TextView)v).setText(Html.fromHtml(text));
						}
					}
				}
			}
			
			vg = (ViewGroup)getView().findViewById(R.id.setting_sub_layout);
			if (vg != null) {
				for (int i = 0; i < vg.getChildCount(); ++i) {
					View v = vg.getChildAt(i);
					if (v instanceof TextView) {
						((TextView)v).setTextColor(ASMDFactory.getColor(style, 10));
					}
				}
			}
			
			vg = (ViewGroup)getView().findViewById(R.id.setting_stat_layout);
			if (vg != null) {
				for (int i = 0; i < vg.getChildCount(); ++i) {
					View v = vg.getChildAt(i);
					if (v instanceof TextView) {
						((TextView)v).setTextColor(ASMDFactory.getColor(style, 10));
					}
				}
			}
		}
	}
}
