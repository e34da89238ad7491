/*
 * Dialog fragment that opens a date picker at a date passed in its arguments and reports the pick,
 * together with the fragment's tag, to the host through DateChosenListener. An optional
 * lower-bound day can be passed; picks before that day are reported as null. The listener is set
 * only when the attaching context implements the interface, and it is cleared on detach; without
 * it, picks are dropped. onCreateDialog reads the arguments into the fields that onDateSet uses
 * later.
 */
package com.rallalin.ireapassistant;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.joda.time.LocalDate;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    //---Session Variable---//
    private Date currentDate;
    /**
     * Null unless the attaching context implements DateChosenListener.
     */
    private DateChosenListener listener;
    private boolean hasFirstDate = false;
    private Date firstDate = new Date();
    /**
     * Passed back with every result so one host can tell several pickers apart.
     */
    private String tag = "";
    public interface DateChosenListener {
        void onDateChosen(Date chosen, String type);
    }

    /**
     * Stores only the start date; with no "isFirstDate" argument the bound check stays off.
     */
    public static DatePickerFragment newInstance(Date current){
        DatePickerFragment f = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putLong("currentTime", current.getTime());
        f.setArguments(args);

        return f;
    }

    public static DatePickerFragment newInstance(Date current, boolean hasFirst, Date first){
        DatePickerFragment f = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putLong("currentTime", current.getTime());
        args.putBoolean("isFirstDate", hasFirst);
        // first must be non-null even when hasFirst is false, because its time is read
        // unconditionally.
        args.putLong("firstDate", first.getTime());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onDetach(){
        listener = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        if(context instanceof DateChosenListener)
            listener = (DateChosenListener) context;
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Long dateVal = getArguments().getLong("currentTime", new Date().getTime());
        // The key exists only when the three-argument factory was used; otherwise hasFirstDate
        // stays false.
        if(getArguments().containsKey("isFirstDate")){
            hasFirstDate = getArguments().getBoolean("isFirstDate");
            Long firstVal = getArguments().getLong("firstDate", new Date().getTime());
            firstDate = new Date(firstVal);
        }
        currentDate = new Date(dateVal);
        // After the fragment is recreated, the tag field is back to "", so it is restored from the
        // fragment manager's tag.
        if(getTag() != null)
            tag = getTag();
        final Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if(listener != null) {
            // The Calendar starts at the current time and only its date fields are replaced, so
            // the reported Date carries the current time of day. The month from the dialog is
            // zero-based, like Calendar.MONTH.
            Calendar chosen = Calendar.getInstance();
            chosen.set(Calendar.YEAR, year);
            chosen.set(Calendar.MONTH, month);
            chosen.set(Calendar.DAY_OF_MONTH, day);
            if(hasFirstDate) {
                // With firstDate on day 10, a pick of day 10 or later is reported, and day 9 is
                // reported as null.
                if(isOnOrAfter(firstDate, chosen.getTime())) {
                    listener.onDateChosen(chosen.getTime(), tag);
                } else {
                    listener.onDateChosen(null, tag);
                }
            } else {
                listener.onDateChosen(chosen.getTime(), tag);
            }
        }
    }

    public static boolean isOnOrAfter(Date first, Date second) {
        // Compares calendar days only, ignoring time, by moving first back one day. second passes
        // when first minus one day is before it, which means second is on or after first.
        return new LocalDate(first).minusDays(1).isBefore(new LocalDate(second));
    }

    @Override
    public void show(FragmentManager manager, String tag){
        // The tag is stored before showing so it is available to onDateSet even if getTag() is
        // never consulted.
        this.tag = tag;
        super.show(manager, tag);
    }
}
