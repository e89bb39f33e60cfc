/*
 * A smoke run, not a check. It starts the activity, runs GameStart, five Gameover calls and
 * RemoveAds, then prints the first content child and the REMOVEADS flag without asserting
 * anything.
 */
package com.us.SpringNinjaJump;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// Sends Robolectric's log output to the console so the ad classes' log lines appear.
		ShadowLog.stream = System.out;
		SpringNinjaJump activity = Robolectric.setupActivity(SpringNinjaJump.class);
		SpringNinjaJump.GameStart();
		for (int i = 0; i < 5; i++) {
			SpringNinjaJump.Gameover();
		}
		SpringNinjaJump.RemoveAds();
		ShadowLooper.idleMainLooper();
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("Banner added: " + content.getChildAt(0));
		System.out.println("REMOVEADS: " + SpringNinjaJump.sharedPreferences.getBoolean("REMOVEADS", false));
	}
}
