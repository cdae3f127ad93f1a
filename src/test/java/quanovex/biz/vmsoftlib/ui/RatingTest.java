/*
 * Robolectric tests of the rating prompt. They click MainActivity's calculate button and check
 * when RatingActivity is started and what each of its buttons does. calculate() clicks a given
 * number of times and returns the last intent started. pressInPrompt() opens a fresh
 * RatingActivity from the prompt intent, clicks one button and requires that the activity
 * finishes. The calculation count persists between calls on the same MainActivity, so the steps
 * must run in their written order.
 */
package quanovex.biz.vmsoftlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quanovex.biz.twostrokemaintenance.MainActivity;
import quanovex.biz.twostrokemaintenance.R;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private static Intent calculate(MainActivity activity, int times) {
        ((TextView) activity.findViewById(R.id.editTextFuel)).setText("5");
        Intent started = null;
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.btnCalculate).performClick();
            // Each click takes at most one started intent off the queue. A null result keeps the
            // earlier one, so a prompt started on any click is still returned.
            Intent next = shadowOf(activity).getNextStartedActivity();
            started = next != null ? next : started;
        }
        return started;
    }

    private static RatingActivity pressInPrompt(Intent prompt, int buttonId) {
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, prompt).setup().get();
        rating.findViewById(buttonId).performClick();
        assertTrue(rating.isFinishing());
        return rating;
    }

    @Test
    public void theTenthCalculationAsksForARating() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(calculate(main, 9));
        // The count carries over from the nine clicks before, so this single click is the tenth.
        Intent prompt = calculate(main, 1);
        assertEquals(RatingActivity.class.getName(), prompt.getComponent().getClassName());

        // visible() attaches the window, which title.isShown() needs in order to be true.
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, prompt).setup().visible().get();
        TextView title = rating.getWindow().getDecorView().findViewById(android.R.id.title);
        assertTrue(title != null && title.isShown());
        assertEquals("Rate Two-Stroke Mix Calculator", title.getText().toString());
        assertTrue(((TextView) rating.findViewById(R.id.messageView)).getText().toString()
                .startsWith("If you enjoy Two-Stroke Mix Calculator"));

        // Remind later: ten more calculations bring the prompt back.
        pressInPrompt(prompt, R.id.remindLaterButton);
        assertNull(calculate(main, 9));
        // After "remind later", a further ten clicks bring the prompt back. Bundle has no value
        // equality, so its extras are compared as strings.
        assertEquals(prompt.getExtras().toString(), calculate(main, 1).getExtras().toString());

        // Feedback writes an email; Close does nothing else.
        Intent email = shadowOf(pressInPrompt(prompt, R.id.feedbackButton)).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Feedback on Two-Stroke Mix Calculator", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(shadowOf(pressInPrompt(prompt, R.id.closeButton)).getNextStartedActivity());

        // Rate opens the store listing and no prompt comes again.
        Intent store = shadowOf(pressInPrompt(prompt, R.id.rateButton)).getNextStartedActivity();
        assertEquals("market://details?id=quanovex.biz.twostrokemaintenance", store.getDataString());
        SharedPreferences counter = main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE);
        // The count is reset to 0, yet 20 clicks (two full rounds of ten) start nothing. This
        // shows that Rate turned the prompt off for good, not just for this round.
        counter.edit().putInt("rating_show_counter", 0).commit();
        assertNull(calculate(main, 20));
    }
}
