package com.evsavan.asmd;

import android.os.Bundle;

/**
 * Shows how the game is played; opened from the settings overlay.
 */
public class HowToPlayActivity extends ASMDStyleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_play);
	}
}
