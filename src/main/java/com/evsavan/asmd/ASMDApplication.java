package com.evsavan.asmd;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * Holds the variables the activities share while the app runs. "style" and "spentTime" are
 * written to the default shared preferences by the game and are loaded from there at start.
 */
public class ASMDApplication extends Application {

	private final HashMap<String, Integer> mIntVars = new HashMap<String, Integer>();
	private final HashMap<String, Long> mLongVars = new HashMap<String, Long>();

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Style 1 (DAY) is the default, as in ASMDGraph.
		setIntVar("style", sharedPref.getInt("style", 1));
		setLongVar("spentTime", sharedPref.getLong("spentTime", 0));
	}

	public int getIntVar(String name) {
		Integer value = mIntVars.get(name);
		return (value != null) ? value : 0;
	}

	public void setIntVar(String name, int value) {
		mIntVars.put(name, value);
	}

	public long getLongVar(String name) {
		Long value = mLongVars.get(name);
		return (value != null) ? value : 0;
	}

	public void setLongVar(String name, long value) {
		mLongVars.put(name, value);
	}
}
