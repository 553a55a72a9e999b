/*
 * Drives MainActivity under Robolectric to check its on/off switch, its countdown, its
 * motion-triggered sound, its menu actions, its screen dimming and its stored settings. Before
 * each test, the fake sensor service gets an accelerometer. Each test then builds the activity
 * with start, feeds accelerometer readings through move, and advances the paused main looper with
 * idle or pass. Sound checks read the shadowed SoundPool, and a custom shadow collects the ids of
 * stopped streams in a static list. After each test the switch is turned off, and the test waits
 * briefly and drains the looper so that work posted by switching off can run.
 */
package com.quareno.matt.walkingsounds2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.StopRecordingSoundPool.class)
public class MainActivityTest {

    /** Records the streams that the app stops, which Robolectric's SoundPool leaves unseen. */
    @Implements(SoundPool.class)
    public static class StopRecordingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it collects stops from every shadow instance and every test. A test must
         * clear it before relying on its contents.
         */
        static final List<Integer> stopped = new ArrayList<>();

        /**
         * Replaces SoundPool.stop. It records the stream id and stops nothing.
         */
        @Implementation
        protected void stop(int streamID) {
            stopped.add(streamID);
        }
    }

    private Sensor accelerometer;
    private ShadowSensorManager sensors;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void addAccelerometer() {
        // Runs before any test body, so the accelerometer is already registered when start builds
        // the activity.
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    @After
    public void switchOff() throws InterruptedException {
        // Skips tests that never started an activity or whose activity has no sound pool.
        if (activity != null && activity.mSoundPool != null) {
            activity.on_off.setChecked(false);
            // Waits in real time and then drains the looper, so work posted by switching off can
            // finish before the next test.
            Thread.sleep(250);
            idle();
        }
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // toolbar menu exist on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only the tasks already due on the paused main looper. The fake clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pass(int seconds) {
        // Moves the looper's fake clock forward by whole seconds and runs each delayed task that
        // falls due on the way; this is what drives the countdown and the dimming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void move(float x, float y, float z) {
        // Stamps each reading with the current elapsed realtime and delivers it to every listener
        // registered on the fake sensor manager.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build());
    }

    private String countdown() {
        return ((TextView) activity.findViewById(R.id.textViewCountdown)).getText().toString();
    }

    private Spinner spinner() {
        return activity.findViewById(R.id.spinner);
    }

    private boolean played(int rawId) {
        // True once the shadowed pool has played the given raw resource.
        return shadowOf(activity.mSoundPool).wasResourcePlayed(rawId);
    }

    /** Switches on and lets the start delay run out. */
    private void arm() {
        activity.on_off.setChecked(true);
        // The delay is in seconds. Advancing exactly that long must be enough for the countdown to
        // finish, which the next assertion checks.
        pass(global_variable.delay);
        assertEquals("Running...", countdown());
    }

    private static SharedPreferences memory() {
        // Tests write here before start to seed the values the activity restores.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsMenuSoundsAndSwitchAndRestoresStoredSettings() {
        // commit writes synchronously, so sensitivity 7, sound position 3 and delay 9 are stored
        // before start runs.
        memory().edit().putInt("sens", 7).putInt("sound", 3).putInt("delay", 9).commit();
        start();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_about));
        assertEquals(7, spinner().getCount());
        assertEquals("Stayin' Alive", spinner().getItemAtPosition(6));
        assertFalse(activity.on_off.isChecked());
        assertEquals("", countdown());

        assertEquals(7, global_variable.sensitivity);
        assertEquals(9, global_variable.delay);
        assertEquals(3, spinner().getSelectedItemPosition());
        // The restored position appears both in the spinner and in the activity's own field.
        assertEquals(3, activity.global_position);
    }

    @Test
    public void armCountsDownThenRunsAndDisarmClears() {
        start();
        activity.on_off.setChecked(true);
        idle();
        // The countdown starts from four seconds here. One second later it reads 3, and three more
        // seconds bring it to Running....
        assertEquals("Starts in 4 seconds...", countdown());
        pass(1);
        assertEquals("Starts in 3 seconds...", countdown());
        pass(3);
        assertEquals("Running...", countdown());

        activity.on_off.setChecked(false);
        // Switching off clears the text at once, with no idling needed.
        assertEquals("", countdown());
        assertFalse(activity.program_running);
    }

    @Test
    public void movementPlaysChosenSoundLoopingUntilAboutASecondAfterLastMovement()
            throws InterruptedException {
        start();
        arm();
        move(0, 0, 9.8f);
        move(0, 6, 9.8f);

        // A loop value of -1 makes SoundPool repeat the sound until the stream is stopped.
        assertEquals(-1, shadowOf(activity.mSoundPool).getResourcePlaybacks(R.raw.squidward)
                .get(0).loop);
        assertTrue(activity.playing);
        // The stop is waited for in real time, in 100 ms steps with a looper drain after each. The
        // five-second cap turns a sound that never stops into a failed assertion instead of a
        // hang.
        long deadline = System.currentTimeMillis() + 5000;
        while (activity.playing && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(activity.playing);
    }

    @Test
    public void movementInsideBandOrDuringDelayPlaysNothing() {
        start();
        activity.on_off.setChecked(true);
        // During the start delay, even the jump from (0,0,0) to (20,20,20) plays nothing.
        move(0, 0, 0);
        move(20, 20, 20);
        assertFalse(played(R.raw.squidward));

        pass(global_variable.delay);
        // With components 24.9, 15.1 and 24.9 the sound stays silent. Raising one component to
        // 25.1 plays it.
        move(24.9f, 15.1f, 24.9f);
        assertFalse(played(R.raw.squidward));
        move(20, 20, 25.1f);
        assertTrue(played(R.raw.squidward));
    }

    @Test
    public void switchingOffStopsTheSound() {
        start();
        arm();
        move(0, 0, 0);
        move(10, 0, 0);
        assertTrue(played(R.raw.squidward));

        // Clears stops left over from earlier in this test or from other tests.
        StopRecordingSoundPool.stopped.clear();
        activity.on_off.setChecked(false);
        // Switching off stops exactly one stream, the one whose id the activity holds.
        assertEquals(List.of(activity.mStreamId), StopRecordingSoundPool.stopped);
    }

    @Test
    public void choosingAnotherSoundSwitchesOffAndPlaysItOnceRearmed() {
        start();
        activity.on_off.setChecked(true);
        // Choosing a new sound while armed turns the switch off, and index 2 selects the donkey
        // sound.
        spinner().setSelection(2);
        idle();
        assertFalse(activity.on_off.isChecked());
        assertEquals("", countdown());

        arm();
        move(0, 0, 0);
        move(0, 0, 10);
        assertTrue(played(R.raw.donkey));
        assertFalse(played(R.raw.squidward));
    }

    @Test
    public void settingsFromMenuSwitchOffAndSetSensitivityAndDelay() {
        start();
        activity.on_off.setChecked(true);
        // The settings screen is only recorded as started, so it is built by hand from the
        // captured intent.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertFalse(activity.on_off.isChecked());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        ((SeekBar) settings.findViewById(R.id.seekBar_sensitivity)).setProgress(8);
        NumberPicker picker = settings.findViewById(R.id.numberPickerDelay);
        assertEquals(0, picker.getMinValue());
        assertEquals(20, picker.getMaxValue());
        picker.setValue(7);
        // NumberPicker.setValue does not notify the listener, so the listener is called directly
        // with old value 4 and new value 7.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 4, 7);
        ((Button) settings.findViewById(R.id.button_ok)).performClick();
        assertTrue(settings.isFinishing());

        // After OK, the seekbar's 8 becomes the sensitivity, and the picked 7 becomes the delay
        // shown on the next arming.
        assertEquals(8, global_variable.sensitivity);
        activity.on_off.setChecked(true);
        idle();
        assertEquals("Starts in 7 seconds...", countdown());
    }

    @Test
    public void aboutFromMenuSwitchesOffAndShowsAuthorUntilOk() {
        start();
        activity.on_off.setChecked(true);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
        assertFalse(activity.on_off.isChecked());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Written by Sam Rowe"));
        // The positive button dismisses the dialog, and idle lets the dismissal run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void armedScreenDimsAfterTenSecondsWithoutTouchAndTouchRestartsIt() {
        start();
        // Brightness before arming, used later to check that a touch restores it.
        float normal = activity.getWindow().getAttributes().screenBrightness;
        activity.on_off.setChecked(true);
        pass(10);
        // Ten seconds without a touch while armed drop the window brightness to 0.1.
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0);
        // A touch restores brightness and restarts the wait: after 9 seconds it is still normal,
        // and one more second dims it.
        activity.dispatchTouchEvent(down);
        assertEquals(normal, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        pass(9);
        assertEquals(normal, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        pass(1);
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void pauseKeepsBrightnessAndResumeKeepsAnArmedSwitchDetecting() {
        start();
        float normal = activity.getWindow().getAttributes().screenBrightness;
        // A pause and resume while switched off must leave brightness as it was.
        controller.pause().resume();
        assertEquals(normal, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        arm();
        // An armed switch stays on across pause and resume, and movement still plays the sound.
        controller.pause().resume();
        assertTrue(activity.on_off.isChecked());
        move(0, 0, 0);
        move(10, 0, 0);
        assertTrue(played(R.raw.squidward));
    }

    @Test
    public void backingOutWhileRunningLetsTheLastTickPass() throws InterruptedException {
        start();
        arm();
        // Tears the running activity down in stages, with a real-time wait before destroy. The
        // test passes if nothing throws.
        controller.pause().stop();
        Thread.sleep(250);
        controller.destroy();
        idle();
    }

    @Test
    public void pauseSavesChangedSettingsAndNewStartRestoresThem() {
        start();
        // Settings are changed directly here; pausing saves them. The statics are then zeroed, so
        // only the stored values can bring them back.
        global_variable.sensitivity = 12;
        global_variable.delay = 2;
        spinner().setSelection(5);
        idle();
        controller.pause().stop().destroy();
        activity = null;

        global_variable.sensitivity = 0;
        global_variable.delay = 0;
        start();
        assertEquals(12, global_variable.sensitivity);
        assertEquals(2, global_variable.delay);
        assertEquals(5, spinner().getSelectedItemPosition());

        // A stored sensitivity of 0 is not used as it is: the next start sets the sensitivity to
        // 5.
        memory().edit().putInt("sens", 0).commit();
        start();
        assertEquals(5, global_variable.sensitivity);
    }
}
