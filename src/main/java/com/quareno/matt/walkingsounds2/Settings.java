/*
 * Lets the user edit two shared settings, a sensitivity value and a delay, which are stored as
 * static fields of global_variable. Each widget is first filled from the stored value. Its
 * listener then writes every change straight back, so nothing has to be saved when the screen
 * closes.
 */
package com.quareno.matt.walkingsounds2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

public class Settings extends AppCompatActivity {
    SeekBar sensitivity;
    NumberPicker numberPickerDelay;
    Button button_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        button_ok = findViewById(R.id.button_ok);

        sensitivity = findViewById(R.id.seekBar_sensitivity);
        // This is set before the listener is attached, so filling in the initial value does not
        // trigger a write back.
        sensitivity.setProgress(global_variable.sensitivity);

        //Pickers
        numberPickerDelay = findViewById(R.id.numberPickerDelay);
        numberPickerDelay.setMaxValue(20);
        numberPickerDelay.setMinValue(0);
        // Wrapping is turned off before setValue, so a stored delay outside 0 to 20 is clamped to
        // the nearest bound instead of wrapping around.
        numberPickerDelay.setWrapSelectorWheel(false);
        numberPickerDelay.setValue(global_variable.delay);
        numberPickerDelay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                global_variable.delay =picker.getValue();//used because of new value
            }
        });

        //Seek bar
        sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so progress changes made by code are stored too.
                global_variable.sensitivity = progress;//used because of new value
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
