/*
 * Runs as a JUnit test so that Robolectric's runner supplies the Android environment. NATIVE
 * graphics mode makes the decor view draw real pixels into the bitmap. The accelerometer is added
 * before the activity is built, and at the end the switch is turned off, followed by a short
 * real-time wait and a looper drain.
 */
package com.quareno.matt.walkingsounds2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: `mvn test -Dtest=StartApp`. It gives the
 * device an accelerometer, launches the launcher activity, switches it on, writes the screen to
 * target/screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during setup before the switch is turned on.
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat onOff = activity.findViewById(R.id.switchOnOff);
        onOff.setChecked(true);
        // Lets the work posted by switching on, such as the first countdown text, run before the
        // screen is captured.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out width and height. ARGB_8888 keeps full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist because FileOutputStream does not create parent directories.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Countdown: " + ((TextView) activity.findViewById(R.id.textViewCountdown)).getText());
        System.out.println("Switch: " + (onOff.isChecked() ? "on" : "off"));
        System.out.println("Sound: " + ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem());

        onOff.setChecked(false);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
