/*
 * Plays a looping sound while the phone is moving and stops it shortly after the movement ends.
 * Accelerometer events are compared against the last reading that left a sensitivity band; a trip
 * starts the chosen sound and refills the sound_maintain counter. A background ticker posts a
 * decrement to the UI thread about every 100 ms and stops the stream once the counter reaches
 * zero. The on/off switch starts a mute countdown and a screen-dimming timer, and stop_playing
 * undoes both. Sensitivity, delay and sound choice are read from preferences in onCreate and
 * written back in onPause only when they differ from what was read.
 */
package com.quareno.matt.walkingsounds2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * The activity itself, kept so the dialog builder has a Context from code where this would
     * name an anonymous class.
     */
    final Context message_context = this;

    /**
     * The *_read values keep what onCreate loaded so onPause can tell whether anything changed;
     * global_position is the spinner index that picks the entry of sounds.
     */
    int global_position = 0, sensitivity_read = -1, sound_read = 0, delay_read = -1;
    /**
     * Ensures delay_seconds is loaded from global_variable.delay only once per start; stop_playing
     * clears it.
     */
    Boolean delay_countdown = false;

    /**
     * Last per-axis reading that fell outside the band; each new reading is compared against these
     * values.
     */
    float x_memory = 0, y_memory = 0, z_memory = 0;
    boolean initialized = false;
    boolean tripped = false;

    /**
     * Ticker ticks left before the sound is stopped; each trip refills it.
     */
    int sound_maintain = 0;

    boolean sound_change_pending = false;
    SoundPool mSoundPool;
    /**
     * mStreamId is the stream returned by the latest play and is the only handle stop accepts;
     * delay_seconds is the number shown in the countdown text.
     */
    int mStreamId, delay_seconds;

    /**
     * program_running gates the sensor handling, the ticker loop and the brightness timer; playing
     * keeps a trip from starting a second looping stream over the first.
     */
    boolean program_running = false, playing = false;
    /**
     * Window brightness captured at start and written back on restore; the initial constant lets
     * the system setting apply.
     */
    float brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    boolean screen_dimmed;
    CountDownTimer brightness_timer, mute_timer;

    SwitchCompat on_off;
    TextView countdown;
    /**
     * Remembers the switch position across pause so onResume can restart the ticker.
     */
    boolean switch_on;
    /**
     * Newest ticker thread; an older loop exits once it sees it is no longer this one.
     */
    Thread ticker;
    /**
     * While true, trips are discarded; set during the start countdown and while changing sound.
     */
    boolean mute;

    private AdView mAdView;
    /**
     * SoundPool sample ids, indexed by spinner position; seven of the ten slots are filled.
     */
    static int sounds[];


    // Listening for movement sensor
    private SensorManager mSensorManager;
    private final SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {

            if (program_running) {
                // initialized is set once and never cleared, so only the first event while running
                // seeds the memory instead of comparing against zero.
                if (initialized == false) {
                    x_memory = event.values[0];
                    y_memory = event.values[1];
                    z_memory = event.values[2];
                    initialized = true;
                }

                tripped = false;

                // A trip needs a reading outside memory plus or minus sensitivity. With
                // sensitivity 5 and x_memory 0.2, a reading of 6.0 exceeds 5.2 and becomes the new
                // memory, while 3.0 stays inside and changes nothing.
                if (event.values[0] < x_memory - global_variable.sensitivity
                        || event.values[0] > x_memory + global_variable.sensitivity) {
                    x_memory = event.values[0];
                    tripped = true;
                }
                if (event.values[1] < y_memory - global_variable.sensitivity
                        || event.values[1] > y_memory + global_variable.sensitivity) {
                    y_memory = event.values[1];
                    tripped = true;
                }
                if (event.values[2] < z_memory - global_variable.sensitivity
                        || event.values[2] > z_memory + global_variable.sensitivity) {
                    z_memory = event.values[2];
                    tripped = true;
                }

                // Mute overrides any trip, so during the countdown the memory still follows the
                // phone but nothing plays.
                if (mute)
                    tripped = false;

                if (tripped == true)  {

                    if (playing == false)  {
                        // Positions 0 to 6 match the load order in onCreate and the spinner list;
                        // another value starts nothing yet still refills sound_maintain.
                        if (global_position == 0) {
                            mStreamId = mSoundPool.play(sounds[0], 1, 1, 1, -1, 1f); // MUST BE mStreamId TO STOP! ******
                            playing = true;
                        }
                        else if (global_position == 1) {
                            mStreamId = mSoundPool.play(sounds[1], 1, 1, 1, -1, 1f);
                            playing = true;
                        }
                        else if (global_position == 2) {
                            mStreamId = mSoundPool.play(sounds[2], 1, 1, 1, -1, 1f);
                            playing = true;
                        }
                        else if (global_position == 3) {
                            mStreamId = mSoundPool.play(sounds[3], 1, 1, 1, -1, 1f);
                            playing = true;
                        }
                        else if (global_position == 4) {
                            mStreamId = mSoundPool.play(sounds[4], 1, 1, 1, -1, 1f);
                            playing = true;
                        }
                        else if (global_position == 5) {
                            mStreamId = mSoundPool.play(sounds[5], 1, 1, 1, -1, 1f);
                            playing = true;
                        }
                        else if (global_position == 6) {
                            mStreamId = mSoundPool.play(sounds[6], 1, 1, 1, -1, 1f);
                            playing = true;
                        }
                    }
                    // With the ticker at about 100 ms, 10 keeps the sound going for roughly one
                    // second after the last trip: ten ticks count it down to 0 and the eleventh
                    // stops the stream.
                    sound_maintain = 10; // restart count to stop sound
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Load the banner ad
        mAdView = findViewById(R.id.adView);
        // Default request for the banner view found above.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        countdown = findViewById(R.id.textViewCountdown);

        // Initialize the sound options
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder= new SoundPool.Builder();
            builder.setMaxStreams(10);

            mSoundPool = builder.build();
        }
        else 
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        
        // Indices here must follow the order of the spinner list built in addItemsToSpinner.
        sounds = new int[10];
        sounds[0] = mSoundPool.load(this, R.raw.squidward,1);  // must be sure original raw file name is correct! ******
        sounds[1] = mSoundPool.load(this, R.raw.yogi,1);
        sounds[2] = mSoundPool.load(this, R.raw.donkey,1);
        sounds[3] = mSoundPool.load(this, R.raw.pacman,1);
        sounds[4] = mSoundPool.load(this, R.raw.train,1);
        sounds[5] = mSoundPool.load(this, R.raw.billie,1);
        sounds[6] = mSoundPool.load(this, R.raw.stayin,1);

        on_off = findViewById(R.id.switchOnOff);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registered here and again in onResume; onPause unregisters it.
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        addItemsToSpinner();
        addListenerOnSpinnerItemSelection();

        // The keys here must match the ones written in onPause.
        SharedPreferences memory = getSharedPreferences("mypref", Context.MODE_PRIVATE);

        // When the keys are absent, sensitivity defaults to 5, sound to the first entry and delay
        // to 4 seconds.
        sensitivity_read = memory.getInt("sens", 5);
        sound_read = memory.getInt("sound", 0);
        delay_read = memory.getInt("delay", 4);

        // Restore the values read from memory
        if (sensitivity_read <= 0)  // restore default if prior value does not exist
            global_variable.sensitivity = 5;
        else
            global_variable.sensitivity = sensitivity_read;

        global_variable.delay = delay_read;
        // Restores the saved choice; MyOnItemSelectedListener sets global_position from the
        // selection.
        spinner_sound.setSelection(sound_read);
        spinner_sound.setBackgroundColor(Color.parseColor("#22000000"));

        on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When starting, program_running is still false here, so this only cancels the
                // brightness timer; run_brightness_timer below starts the new one.
                screen_touched();  // reset screen timer

                if (isChecked) {

                    // A repeated checked event while already running does nothing.
                    if (program_running == false) {
                        if (delay_countdown == false) {
                            delay_seconds = global_variable.delay;
                            delay_countdown = true;
                        }

                        switch_on = true;
                        program_running = true;
                        startThread_1();

                        // Trips stay ignored until run_mute_timer's onFinish clears mute after the
                        // delay.
                        mute = true;
                        countdown.setText("Starts in " + delay_seconds + " seconds...");
                        // Captured before the brightness timer starts, so every later restore
                        // returns to this value.
                        get_screen_brightness();
                        run_brightness_timer();
                        run_mute_timer();
                    }
                } else {
                    switch_on = false;
                    // stop_playing clears program_running, which also ends the ticker loop.
                    stop_playing();
                }
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press counts as activity for the dimming timer.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            screen_touched();
        return super.onTouchEvent(event);
    }


    /**
     * Any user activity brightens a dimmed screen and restarts the 10-second dimming countdown.
     */
    public void screen_touched()
    {
        if (screen_dimmed)
            restore_screen_brightness();

        cancel_brightness_timer();
        run_brightness_timer();
    }


    public void cancel_brightness_timer()
    {
        if (brightness_timer != null) {
            brightness_timer.cancel();
            brightness_timer = null;
        }
    }


    public void run_mute_timer()
    {
        // The timer runs delay seconds with one-second ticks. For example, delay 4 gives 4000 ms,
        // and the text counts 4, 3, 2, 1. Stopping the switch does not cancel this timer, but a new
        // start cancels the one before it. onFinish still clears mute, but changes the text only
        // while running.
        if (mute_timer != null)
            mute_timer.cancel();
        mute_timer = new CountDownTimer(global_variable.delay * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (program_running)
                    countdown.setText("Starts in " + delay_seconds + " seconds...");

                delay_seconds--;
            }
            @Override
            public void onFinish() {
                mute = false;
                if (program_running)
                    countdown.setText("Running...");
            }
        }.start();
    }


    /**
     * It does not cancel an existing timer; callers cancel it first so that only one dimming timer
     * runs.
     */
    public void run_brightness_timer()
    {
        if (program_running) {
            restore_screen_brightness();

            // 10 seconds without a touch dims the screen; the ticks only log.
            brightness_timer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d("MainActivity", "Brightness timer = " + brightness_timer);
                }
                @Override
                public void onFinish() {
                    dim_screen();
                }
            }.start();
        }
    }


    // Get the current screen brightness
    public void get_screen_brightness()
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        brightness = lp.screenBrightness;
    }


    // Dim the screen brightness
    public void dim_screen()
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.1 is the dimmed level; restore_screen_brightness writes back the captured value.
        lp.screenBrightness = 0.1f;  // dimmed screen
        getWindow().setAttributes(lp);

        screen_dimmed = true;
    }


    // Restore the starting screen brightness
    public void restore_screen_brightness()
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;  // restore original brightness
        getWindow().setAttributes(lp);

        screen_dimmed = false;
    }


    Spinner spinner_sound;
    /**
     * The list order defines the positions that select from sounds, so both must change together.
     */
    public void addItemsToSpinner() {

        spinner_sound = findViewById(R.id.spinner);
        List<String> list = new ArrayList<String>();
        list.add("Squidward");
        list.add("Yogi Bear");
        list.add("Donkey Kong");
        list.add("Pacman");
        list.add("Train");
        list.add("Billie Jean");
        list.add("Stayin' Alive");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sound.setAdapter(dataAdapter);
    }


    // Listen for sound selection and touches on the dropdown list
    public void addListenerOnSpinnerItemSelection() {
        spinner_sound = findViewById(R.id.spinner);
        // Reassigns the same view found in addItemsToSpinner, which must run first so the adapter
        // is already set.
        spinner_sound.setOnItemSelectedListener(new MyOnItemSelectedListener());

        spinner_sound.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                screen_touched();
                return false; // Must return false to continue normal processing
            }
        });
    }


    @Override
    protected void onResume() {
        // onResume also follows onCreate, when switch_on is still false, so only a resume after a
        // running pause restarts the ticker.
        if (switch_on) {
            program_running = true;
            startThread_1();
        }
        super.onResume();
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    protected void onPause() {
        // Stopping also clears program_running, so the current ticker exits; onResume starts a
        // fresh one if needed.
        stop_playing();
        mSensorManager.unregisterListener(mSensorListener);

        // Store the values modified on this screen
        if (sensitivity_read != global_variable.sensitivity
                || sound_read != spinner_sound.getSelectedItemPosition()
                || delay_read != global_variable.delay) {

            SharedPreferences memory = getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = memory.edit();
            editor.clear();
            editor.putInt("sens", global_variable.sensitivity);
            editor.putInt("sound", spinner_sound.getSelectedItemPosition());
            editor.putInt("delay", global_variable.delay);
            editor.apply();  // must apply any changes!  Otherwise changes are discarded!
        }
        super.onPause();
    }


    protected void stop_playing()
    {
        countdown.setText("");
        // Lets the next start reload delay_seconds from the current setting.
        delay_countdown = false;

        cancel_brightness_timer();
        restore_screen_brightness();

        program_running = false;

        // Zeroing sound_maintain with the stop means a pending tick finds nothing to count down.
        mSoundPool.stop(mStreamId); // must use stream ID to stop!
        sound_maintain = 0; // zero out to prevent play restart
    }


    /**
     * This background loop lives only while program_running is true and it is the newest ticker.
     * It checks both about every 100 ms and exits on the first check after either fails. The
     * Handler is created on the calling UI thread, so the posted work runs there.
     */
    private void startThread_1() {

        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                while(true) {
                    // Both checks run before every sleep, so a stop or a newer ticker ends this
                    // loop within one cycle.
                    if (program_running && ticker == Thread.currentThread()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The counter is touched only in work posted to the UI thread, where the
                        // sensor listener also runs.
                        handler.post(new Runnable() {
                            public void run() {
                                tripped = false;
                                // From 10, ten posted ticks reach 0; each tick at 0 stops the
                                // stream again and clears playing so the next trip can start a new
                                // one.
                                if (sound_maintain > 0)
                                    sound_maintain--;
                                else {
                                    // A tick posted before destroy may run after release.
                                    if (mSoundPool != null)
                                        mSoundPool.stop(mStreamId); // must use stream ID to stop!
                                    playing = false;
                                }
                            }
                        });
                    } else
                        break;
                }
            }
        };
        ticker = new Thread(runnable);
        ticker.start();
    }


    // Shut down the sound pool
    @Override
    protected void onDestroy() {
        // Nulling the pool after release is what the check in the posted ticker work relies on.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Shut off the switch
        on_off.setChecked(false);

        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), Settings.class));
            return true;
        }

        if (id == R.id.action_about) {
            message_dialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // Display message
    public void message_dialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                message_context);
        alertDialogBuilder.setTitle("About");

        alertDialogBuilder
                .setMessage("Written by Sam Rowe\nusing Android Studio\nDecember 2016")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, then return to the calling screen
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }


    //get the selected dropdown list value
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // Muting and unchecking stop the current sound so the user starts the new one with the
            // switch.
            mute = true;  // no sound while changing
            on_off.setChecked(false);  // shut down
            // The spinner position is used directly as the index into sounds.
            global_position = pos;
            sound_change_pending = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // Without a selection, the switch is turned off and global_position keeps its last
            // value.
            on_off.setChecked(false);  // shut down
        }
    }

}
