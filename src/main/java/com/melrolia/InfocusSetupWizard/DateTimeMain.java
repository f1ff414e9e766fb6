/*
 * Lets the user pick a date and time and, on Next, writes them to the system clock through
 * AlarmManager before returning RESULT_OK and closing. onCreate binds the two pickers and the
 * button, and onClick is the only path that changes anything.
 */
package com.melrolia.InfocusSetupWizard;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date and time screen that DateTimeSetupHandler opens for request DateTimeSetup. The pickers start
 * at the current date and time; Next applies them to the system clock and returns RESULT_OK.
 */
public class DateTimeMain extends BaseActivity implements View.OnClickListener {

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "onCreate!!");
        setContentView(R.layout.date_time_main);
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mNextButton = (Button) findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);
        initProgressIndicatorBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                // Next is disabled first, so a second tap before finish takes effect cannot set
                // the clock a second time.
                mNextButton.setEnabled(false);
                Calendar calendar = Calendar.getInstance();
                // Calendar.getInstance works in the default time zone, and DatePicker's month is
                // zero-based as Calendar expects. For example, 2 January 2027 arrives as (2027, 0,
                // 2). Seconds are forced to 0.
                calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                        mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
                // Clearing the milliseconds makes the value the exact start of the chosen minute.
                // For example, 10:20 on that day becomes 10:20:00.000 local time, and not 10:20
                // plus whatever fraction of a second getInstance happened to hold.
                calendar.set(Calendar.MILLISECOND, 0);
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setTime(calendar.getTimeInMillis());
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
