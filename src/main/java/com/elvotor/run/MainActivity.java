package com.elvotor.run;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import adnetwork.AdNetwork;

/**
 * Shows the game full screen. The back and menu keys go to the game panel first.
 */
public class MainActivity extends Activity {

	private MainGamePanel panel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		panel = new MainGamePanel(this);
		setContentView(panel);
	}

	/**
	 * Back does the default (leaving the activity) only when the panel says so; menu always goes
	 * to the panel.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return !panel.backPressed() || super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			panel.menuPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the game's page in the store app.
	 */
	public void callRateIntent() {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName())));
	}

	public void callAd() {
		AdNetwork.requestAd(this);
	}
}
