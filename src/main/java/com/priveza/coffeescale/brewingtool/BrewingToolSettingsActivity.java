/*
 * Loads ratio, grind and temperature unit from SettingPreference into the form in onCreate and
 * writes them back in onPause. Edits are therefore saved whenever the screen leaves the
 * foreground, with no save button.
 */
package com.priveza.coffeescale.brewingtool;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.SettingPreference;

/** Edits the brewing defaults that the set-up reads: ratio, grind and temperature unit. */
public class BrewingToolSettingsActivity extends Activity {
    private SettingPreference setting;
    private EditText ratio, grind;
    private RadioGroup tempUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brewing_tool_settings);
        setting = new SettingPreference(this);
        ratio = (EditText) findViewById(R.id.brewing_settings_ratio);
        grind = (EditText) findViewById(R.id.brewing_settings_grind);
        tempUnit = (RadioGroup) findViewById(R.id.brewing_settings_temp_unit);
        ratio.setText(setting.getRatio());
        grind.setText(setting.getGrind());
        // Any stored unit other than "F" checks Celsius.
        tempUnit.check(setting.getTemperature().equals("F") ? R.id.brewing_settings_f : R.id.brewing_settings_c);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setting.setRatio(ratio.getText().toString());
        setting.set(SettingPreference.GRIND, grind.getText().toString());
        // When no radio button is checked, the id is -1 and "C" is saved.
        setting.set(SettingPreference.TEMPERATURE, tempUnit.getCheckedRadioButtonId() == R.id.brewing_settings_f ? "F" : "C");
    }
}
