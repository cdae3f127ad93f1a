/*
 * Tests the feedback form from the drawer through to delivery of the request by a background
 * worker. Before each test a WorkManager is built from the application's own configuration and the
 * network is marked validated, so work with a network constraint can run. A valid send stores the
 * request body as a row in FeedbackSender's table and queues unique work; the worker posts it and
 * deletes the row on success, or leaves it queued for a retry on failure. The tests read that
 * table through stored() and poll the work state through awaitWork().
 */
package quanovex.biz.twostrokemaintenance.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import feedbackserver.FeedbackServer;
import quanovex.biz.twostrokemaintenance.MainActivity;
import quanovex.biz.twostrokemaintenance.R;
import sending.FeedbackSender;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Kept so the offline test can remove the active network that the setup made validated.
     */
    private ConnectivityManager connectivity;

    /**
     * WorkManager runs work in the app's own process, on a network that counts as connected once
     * it is validated.
     */
    @Before
    public void validatedNetwork() {
        // Each test gets a WorkManager of its own app, as the app makes it on demand.
        Configuration configuration = ((Configuration.Provider) RuntimeEnvironment.getApplication()).getWorkManagerConfiguration();
        // Installs a fresh instance as the singleton, so work and its state never carry over from
        // one test to the next.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        // WorkManager schedules work only when it believes it runs in the app's default process,
        // which it identifies by the package name.
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Gives the current active network the validated capability, so a connected-network
        // constraint counts as met.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Opens the form the way a user does, from the main screen's drawer, using the intent the main
     * screen started.
     */
    private static FeedbackActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets anything the form posts while opening, such as the offline dialog, run before the
        // caller looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static EditText field(FeedbackActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Fills both fields and presses Send in the options menu, then idles so any dialog it posts is
     * shown.
     */
    private static void send(FeedbackActivity activity, String email, String message) {
        field(activity, R.id.email).setText(email);
        field(activity, R.id.message).setText(message);
        shadowOf(activity).clickMenuItem(R.id.action_send_feedback);
        ShadowLooper.idleMainLooper();
    }

    /**
     * One entry per queued feedback, holding its JSON body; the try-with-resources closes the
     * cursor and then the database.
     */
    private static List<String> stored() {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = FeedbackSender.INSTANCE.open(RuntimeEnvironment.getApplication());
             Cursor cursor = db.query(FeedbackSender.TABLE, new String[] {"BODY"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    /**
     * Polls for at most 400 × 50 ms, about 20 seconds, and returns the latest info even when the
     * state was not reached, so the caller's assertion reports the actual state.
     */
    private static WorkInfo awaitWork(WorkInfo.State state) throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        WorkInfo info = null;
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            info = workManager.getWorkInfosForUniqueWork("FEEDBACK_LIB_WORKER").get().get(0);
            // A positive attempt count separates ENQUEUED after a failed run, which is a retry,
            // from the ENQUEUED the work has before it first runs.
            if (info.getState() == state && info.getRunAttemptCount() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        return info;
    }

    @Test
    public void theFormNamesTheVendorAndItsPolicy() {
        FeedbackActivity activity = open();
        TextView notice = activity.findViewById(R.id.privacy_notice);
        // The privacy notice opens with the vendor's name and how the email is used.
        assertTrue(notice.getText().toString().startsWith("Quanovex uses your email"));
        // The notice carries exactly one link.
        assertEquals(1, ((android.text.Spanned) notice.getText()).getSpans(0, notice.length(), android.text.style.URLSpan.class).length);
        assertEquals("Send", shadowOf(activity).getOptionsMenu().findItem(R.id.action_send_feedback).getTitle().toString());
        // While online, opening the form shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachFieldIsCheckedAndAValidEmailIsKept() {
        FeedbackActivity activity = open();
        send(activity, "", "Hello");
        assertEquals("Email is required.", field(activity, R.id.email).getError().toString());
        send(activity, "someone@", "Hello");
        assertEquals("Email is invalid.", field(activity, R.id.email).getError().toString());
        // The email is trimmed before it is checked and saved, and a message of only whitespace
        // counts as missing.
        send(activity, " someone@example.org ", " ");
        assertNull(field(activity, R.id.email).getError());
        assertEquals("Message is required.", field(activity, R.id.message).getError().toString());
        // A form that fails any check stores nothing.
        assertTrue(stored().isEmpty());

        // A valid email is kept even though this send failed, and a newly opened form comes back
        // with it filled in.
        assertEquals("someone@example.org", field(open(), R.id.email).getText().toString());
    }

    @Test
    public void aValidFormIsStoredConfirmedAndSentByTheWorker() throws Exception {
        // Local server on port 8089 that records each request body it receives; it is started
        // before the form is sent.
        FeedbackServer server = new FeedbackServer(8089);
        server.start();
        try {
            FeedbackActivity activity = open();
            send(activity, "someone@example.org", "Works well");
            // The stored body is the feedback itself: the message, a rating of 0, and details of
            // the app, the OS, the device, the screen and the locale.
            JSONObject request = new JSONObject(stored().get(0));
            assertEquals("Works well", request.getString("message"));
            assertEquals(0.0, request.getDouble("rating"), 0);
            assertEquals("2.3", request.getString("appVersionName"));
            assertEquals(72, request.getLong("appVersionCode"));
            assertEquals("Two-Stroke Mix Calculator", request.getString("appName"));
            assertEquals("Android", request.getString("os"));
            assertTrue(request.has("device") && request.has("screenWidth") && request.has("locale"));

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Thank you! Your feedback will be sent.",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Confirming the thank-you dialog closes the form; the send continues in the worker.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());

            WorkInfo work = awaitWork(WorkInfo.State.SUCCEEDED);
            assertEquals(WorkInfo.State.SUCCEEDED, work.getState());
            assertTrue(work.getTags().contains("FEEDBACK_LIB_WORKER"));
            // The posted body wraps the stored feedback with the app token and the package name.
            JSONObject posted = new JSONObject(server.getReceived().get(0));
            assertEquals("twostroke-feedback", posted.getString("appToken"));
            assertEquals("quanovex.biz.twostrokemaintenance", posted.getString("packageName"));
            assertEquals("someone@example.org", posted.getJSONObject("feedback").getString("email"));
            // After a successful post the row is deleted from the table.
            assertTrue(stored().isEmpty());
        } finally {
            // Stopped in finally so that the port is free for later tests even after a failed
            // assertion.
            server.stop();
        }
    }

    @Test
    public void aFailedPostIsKeptAndRetried() throws Exception {
        // No server runs here, so the post fails.
        send(open(), "someone@example.org", "Nobody listens");
        WorkInfo work = awaitWork(WorkInfo.State.ENQUEUED);
        // A failed post puts the work back in ENQUEUED for a retry, and its row stays stored for
        // that retry.
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(1, stored().size());
    }

    @Test
    public void offlineTheFormOnlyOffersToLeave() {
        // Removes the active network before the form opens, so the form opens in its offline
        // state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeedbackActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No connection", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog cannot be dismissed with back or an outside touch; its positive button is the
        // only way out, and it closes the form.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
