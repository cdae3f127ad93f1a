/*
 * Counts finished calculations in the app's private shared preferences and opens the rating screen
 * once the count reaches ten. Nothing is counted once the app is marked as rated. The screen gets
 * the app's name and package in extras.
 */
package calculation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import quanovex.biz.twostrokemaintenance.R;
import quanovex.biz.vmsoftlib.ui.RatingActivity;

/**
 * Counts the calculations and asks for a rating at the tenth, unless the app is rated. The
 * counter and the flag are the ones RatingActivity resets and sets.
 */
public final class CalculationHelper {
    private static final int CALCULATIONS_BEFORE_RATING = 10;

    private CalculationHelper() {
    }

    public static void onCalculated(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Once rated, the counter is left untouched.
        if (preferences.getBoolean("rating_is_rated", false)) {
            return;
        }
        int count = preferences.getInt("rating_show_counter", 0) + 1;
        preferences.edit().putInt("rating_show_counter", count).apply();
        // The check is for equality, not for reaching at least ten, so the screen opens once as
        // the count passes ten. For example, the tenth call stores 10 and opens it, and the
        // eleventh stores 11 and does not.
        if (count == CALCULATIONS_BEFORE_RATING) {
            Intent intent = new Intent(activity, RatingActivity.class);
            intent.putExtra("quanovex.biz.vmsoftlib.AppName", activity.getString(R.string.app_name));
            intent.putExtra("quanovex.biz.vmsoftlib.AppPackage", activity.getPackageName());
            activity.startActivity(intent);
        }
    }
}
