/*
 * A preference holding a time of day in a Calendar and showing it as its summary in the device's
 * time format. A default given as a string is read as "HH:mm", and a persisted value wins over it;
 * without a usable default the current time is the fallback.
 */
package quanovex.biz.vmsoftlib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import quanovex.biz.twostrokemaintenance.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePreference extends DialogPreference {
  /**
   * Holds the current value; getSummary formats it on each call.
   */
  private Calendar calendar = new GregorianCalendar();

  public TimePreference(Context context, AttributeSet attrs) {
    this(context, attrs, androidx.preference.R.attr.dialogPreferenceStyle);
  }

  public TimePreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setPositiveButtonText(R.string.positiveButton);
    setNegativeButtonText(R.string.negativeButton);
  }

  @Override
  public CharSequence getSummary() {
    // Uses the device's time format, so it follows the 12- or 24-hour setting.
    java.text.DateFormat dateFormat = DateFormat.getTimeFormat(getContext());
    return dateFormat.format(new Date(calendar.getTimeInMillis()));
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    // Keeps the default as its raw string; onSetInitialValue parses it.
    return a.getString(index);
  }

  @Override
  protected void onSetInitialValue(Object defaultValue) {
    super.onSetInitialValue(defaultValue);

    if (defaultValue == null) {
      calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
    } else {
      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // A default such as "07:30" parses to 07:30 on 1 January 1970 in the default time zone,
        // used only when nothing is persisted.
        Date date = dateFormat.parse((String) defaultValue);
        calendar.setTimeInMillis(getPersistedLong(date.getTime()));
      } catch (ParseException ex) {
        calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
      }
    }
  }
}
