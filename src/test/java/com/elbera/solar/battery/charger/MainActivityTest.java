/*
 * Robolectric tests that drive MainActivity through its lifecycle and check its views, animation,
 * sensor and battery hookups, ad log lines and dialogs. Each test gets a freshly launched activity
 * from setUp. Helpers advance the main looper's virtual clock so that delayed handler messages and
 * animation frames run, and they feed battery levels in as sticky broadcasts. Ad activity is
 * observed only through log lines tagged "Ads", counted by message prefix.
 */
package com.elbera.solar.battery.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elbera.solar.battery.charger")
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowLooper looper;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so all launch work has
		// already run before any test body.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Tests move time forward through this shadow; queued and delayed main-thread work runs
		// only when it is idled.
		looper = shadowOf(Looper.getMainLooper());
	}

	private void idle(Duration duration) {
		// Runs every task that falls due within the duration, in time order, so repeating handler
		// messages fire as many times as that span allows.
		looper.idleFor(duration);
	}

	private void start() {
		activity.findViewById(R.id.Start).performClick();
	}

	/** Presses Start; the first ad loads, shows itself and closes, and the next one loads. */
	private void startWithAdLoaded() {
		start();
		// Two seconds exceeds the single second after which
		// firstLoadedAdShowsItselfAndEachCloseLoadsAnother already expects one show and a second
		// load.
		idle(Duration.ofSeconds(2));
	}

	private void battery(int level) {
		// Only the level extra is set. The broadcast is sticky, so it still reaches a receiver
		// that registers later.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level));
		// Delivers the broadcast to receivers on the main thread before the helper returns.
		looper.idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private long ads(String what) {
		// Prefix matching nests: "interstitial load" also counts the longer load message that
		// carries an ad unit. Counts accumulate over a test, which is why tests take a baseline
		// and compare deltas.
		return ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.startsWith(what)).count();
	}

	@Test
	public void launchShowsSplashAndStartsEverything() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Splash).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Start).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout1).getVisibility());
		AnimationDrawable animation = (AnimationDrawable) activity.findViewById(R.id.imageView2).getBackground();
		assertEquals(4, animation.getNumberOfFrames());
		assertEquals(1000, animation.getDuration(3));
		assertFalse(animation.isOneShot());
		assertTrue(animation.isRunning());
		idle(Duration.ofSeconds(1));
		// After one second of virtual time the looping drawable is expected to have moved on to
		// its second frame.
		assertEquals(animation.getFrame(1), animation.getCurrent());
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(activity.lightSensorEventListener));
		// Message code 2 is already queued at launch; the timed charging display depends on it.
		assertTrue(activity.mHandler.hasMessages(2));
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		assertEquals(1, ads("banner load"));
		assertEquals(1, ads("interstitial load ca-app-pub-0000000000000000/0000000000"));
		assertFalse(activity.showFirstLoad);
		controller.pause().stop().destroy();
		assertFalse(shadowOf(sensors).hasListener(activity.lightSensorEventListener));
		idle(Duration.ofSeconds(1));
		// Idling past teardown proves the message is neither left pending nor posted again once
		// the activity is destroyed.
		assertFalse(activity.mHandler.hasMessages(2));
	}

	@Test
	public void startShowsTheCharger() {
		start();
		assertEquals(View.GONE, activity.findViewById(R.id.Splash).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout1).getVisibility());
		assertTrue(activity.splashClosed);
	}

	@Test
	public void batteryBroadcastSetsLevelAndRate() {
		battery(51);
		assertEquals(51, activity.battery_level);
		assertEquals(4, activity.chargeRate);
		battery(50);
		// 51 gives rate 4 and 50 gives rate 3, so these two rates split between 50 and 51.
		assertEquals(3, activity.chargeRate);
	}

	@Test
	public void figureClimbsByRatePerMinute() {
		battery(20);
		idle(Duration.ofSeconds(125));
		assertEquals("26 % Battery", text(R.id.textView2));
	}

	@Test
	public void minutesWrapEachHour() {
		idle(Duration.ofMinutes(61));
		assertEquals("1 % Battery", text(R.id.textView2));
	}

	@Test
	public void fullChargeStopsAndAsksToClose() {
		startWithAdLoaded();
		battery(98);
		// The baseline comes after the level is applied, so only a show caused by the minute tick
		// is counted.
		long shown = ads("interstitial show");
		idle(Duration.ofSeconds(61));
		assertEquals("Charging stopped.", text(R.id.textView1));
		assertEquals("Battery Fully Charged", text(R.id.textView2));
		assertFalse(activity.animation.isRunning());
		assertFalse(activity.mHandler.hasMessages(2));
		assertEquals(shown + 1, ads("interstitial show"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Battery Fully Charged", shadowOf(dialog).getTitle());
		assertEquals("Please close the application", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
	}

	@Test
	public void interstitialShowsOncePerBand() {
		startWithAdLoaded();
		battery(10);
		long shown = ads("interstitial show");
		// From level 10, exactly one show is expected in the first minute and exactly one more
		// within the following five.
		idle(Duration.ofMinutes(1));
		assertEquals(shown + 1, ads("interstitial show"));
		idle(Duration.ofMinutes(5));
		assertEquals(shown + 2, ads("interstitial show"));
	}

	@Test
	public void showBandNeedsItsRearmBandSeenFirst() {
		startWithAdLoaded();
		battery(12);
		idle(Duration.ofSeconds(2));
		long shown = ads("interstitial show");
		// Jumping from 12 straight to 26 must not produce a show.
		battery(26);
		idle(Duration.ofSeconds(2));
		assertEquals(shown, ads("interstitial show"));
	}

	@Test
	public void firstLoadedAdShowsItselfAndEachCloseLoadsAnother() {
		start();
		idle(Duration.ofSeconds(1));
		assertEquals(1, ads("interstitial show"));
		// One load comes at launch and the other follows the close of the ad that showed itself.
		assertEquals(2, ads("interstitial load"));
	}

	@Test
	public void backAsksBeforeExit() {
		startWithAdLoaded();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Close the application.", shadowOf(dialog).getTitle());
		assertEquals("Are you sure to exit?", shadowOf(dialog).getMessage());
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The baseline is taken while the exit dialog is open, so the extra show comes from
		// pressing the negative button.
		long shown = ads("interstitial show");
		idle(Duration.ofSeconds(1));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the dismissal and the ad work it posts before the assertions.
		looper.idle();
		assertFalse(dialog.isShowing());
		assertEquals(shown + 1, ads("interstitial show"));
	}
}
