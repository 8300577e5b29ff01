/*
 * Lets the user pick a date and time for an order within a window that starts now. A time tab and
 * a date tab hold the pickers, which start at the params' initial timestamp. Any change to either
 * picker first pulls a past time today up to the current time, then rewrites the dialog title. The
 * buttons report the chosen time in milliseconds, -1 for the clean button, or a cancel for close.
 * The dialog field, the pickers and the listeners share state, so the view must be built after the
 * dialog object exists.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.concurrent.TimeUnit;

import org.syvotor.Configs;
import org.syvotor.R;

public class DateTimePickerDialog extends MainDialog {
    /**
     * Tags of the two tabs inside the TabHost.
     */
    private static final String TAG_DATE = "date";
    private static final String TAG_TIME = "time";

    /**
     * Kept so that setTitle can change the title of the dialog that is already showing.
     */
    private AlertDialog dialog;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private ButtonClickListener buttonClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One listener instance handles all three buttons and branches on which.
        buttonClickListener = new ButtonClickListener();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            // The initial value is cast to long and read as a timestamp in milliseconds.
            builder.setTitle(getTitle((long) getDialogParams().getInitValue()));
            builder.setNegativeButton(R.string.close, buttonClickListener);
            builder.setNeutralButton(R.string.clean, buttonClickListener);
            builder.setPositiveButton(R.string.select, buttonClickListener);

            // The dialog is created first and the view attached afterwards, so the field is
            // already set when the picker listeners call setTitle.
            dialog = builder.create();
            dialog.setView(createDateTimeView(dialog.getLayoutInflater()));
        }

        // When params are missing, dialog stays null and a bare dialog with no buttons or view is
        // returned.
        return dialog != null ? dialog : builder.create();
    }

    private View createDateTimeView(LayoutInflater inflater) {
        View dateTimeView = inflater.inflate(R.layout.dialog_date_time_picker, null);

        TabHost tab_host = dateTimeView.findViewById(R.id.tab_host);

        // setup() is required before tabs can be added to a TabHost that is not inside a
        // TabActivity.
        tab_host.setup();
        TabHost.TabSpec time = tab_host.newTabSpec(TAG_TIME);
        time.setIndicator(getString(R.string.time));
        time.setContent(R.id.time_content);
        // The time tab is added first, so it is the tab shown when the dialog opens.
        tab_host.addTab(time);

        TabHost.TabSpec date = tab_host.newTabSpec(TAG_DATE);
        date.setIndicator(getString(R.string.date));
        date.setContent(R.id.date_content);
        tab_host.addTab(date);

        DateTimeHolder dateTimeHolder = new DateTimeHolder((long) getDialogParams().getInitValue());

        datePicker = dateTimeView.findViewById(R.id.date_picker);
        timePicker = dateTimeView.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // The minimum date is one second in the past, so today stays selectable. The maximum date
        // lies the configured number of days ahead: 7 days adds 604,800,000 ms.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        datePicker.setMaxDate(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(Configs.getInstance().getMaxPriorOrderDays()));
        // The holder's month is passed straight to the picker and compared with getMonth() later,
        // so both must use the same month numbering.
        datePicker.init(
                dateTimeHolder.getYear(),
                dateTimeHolder.getMonthOfYear(),
                dateTimeHolder.getDayOfMonth(),
                new CustomOnDateChangedListener()
        );
        // Hour and minute are set before the listener is attached, so the initial values do not
        // trigger a clamp or a title change.
        timePicker.setHour(dateTimeHolder.getHourOfDay());
        timePicker.setMinute(dateTimeHolder.getMinuteOfHour());
        timePicker.setOnTimeChangedListener(new CustomOnTimeChangedListener());

        return dateTimeView;
    }

    private class ButtonClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The time is clamped once more before it is read, since the current time may
                    // have moved past it while the dialog was open.
                    checkTimePicker(timePicker, datePicker);
                    DateTimeHolder dateTimeHolder = new DateTimeHolder(
                            datePicker.getYear(),
                            datePicker.getMonth(),
                            datePicker.getDayOfMonth(),
                            timePicker.getHour(),
                            timePicker.getMinute()
                    );

                    if (getDialogParams().getOnDateTimeSet() != null) {
                        getDialogParams().getOnDateTimeSet().set(dateTimeHolder.getCalendar().getTimeInMillis());
                    }
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    if (getDialogParams().getOnDateTimeSet() != null) {
                        // -1 is passed as the clean value, in place of a timestamp.
                        getDialogParams().getOnDateTimeSet().set(-1);
                    }
                    break;

                // Reached for the close button and any other button id, and reports a cancel.
                default:
                    if (getDialogParams().getOnDateTimeSet() != null) {
                        getDialogParams().getOnDateTimeSet().cancel();
                    }
                    break;
            }
        }
    }

    private String getTitle(long timestamp) {
        DateTimeHolder dateTimeHolder = new DateTimeHolder(timestamp);
        // The title is the time string, a space, then the date template filled with the formatted
        // date and an empty second argument.
        return dateTimeHolder.getTimeString() + " " + getString(R.string.template_date_time,
                dateTimeHolder.getDateFormattedString(), "");
    }

    private void setTitle() {
        // Does nothing until onCreateDialog has stored the dialog.
        if (dialog != null) {
            DateTimeHolder dateTimeHolder = new DateTimeHolder(
                    this.datePicker.getYear(),
                    this.datePicker.getMonth(),
                    this.datePicker.getDayOfMonth(),
                    this.timePicker.getHour(),
                    this.timePicker.getMinute()
            );

            dialog.setTitle(getTitle(dateTimeHolder.getCalendar().getTimeInMillis()));
        }
    }

    private class CustomOnTimeChangedListener implements TimePicker.OnTimeChangedListener {

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            checkTimePicker(timePicker, datePicker);
            setTitle();
        }
    }

    private class CustomOnDateChangedListener implements DatePicker.OnDateChangedListener {

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            checkTimePicker(timePicker, datePicker);
            setTitle();
        }
    }

    /**
     * Only when the date picker is on today's date and the picked hour and minute are earlier than
     * now, the time picker is raised to the current hour and minute. For example, at 14:30 a pick
     * of 14:10 becomes 14:30, while 15:00 or any other day is left alone. Each call in this class
     * passes the fields, so the parameters and this.timePicker are the same objects.
     */
    private void checkTimePicker(TimePicker timePicker, DatePicker datePicker) {
        DateTimeHolder dateTimeHolder = new DateTimeHolder(System.currentTimeMillis());

        if (datePicker.getYear() == dateTimeHolder.getYear() &&
                datePicker.getMonth() == dateTimeHolder.getMonthOfYear() &&
                datePicker.getDayOfMonth() == dateTimeHolder.getDayOfMonth() &&
                (dateTimeHolder.getHourOfDay() > timePicker.getHour() ||
                        (dateTimeHolder.getHourOfDay() == this.timePicker.getHour() &&
                                dateTimeHolder.getMinuteOfHour() > this.timePicker.getMinute()))) {
            timePicker.setHour(dateTimeHolder.getHourOfDay());
            timePicker.setMinute(dateTimeHolder.getMinuteOfHour());
        }
    }
}
