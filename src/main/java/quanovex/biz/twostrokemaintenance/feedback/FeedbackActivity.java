/*
 * Hosts the feedback form in a fragment and closes the screen when the form reports confirm or
 * back. The fragment is built from the app name, the application info, string resources and the
 * safe-bound dimensions only on a fresh start. After recreation it is found by its tag instead,
 * and in both cases this activity becomes its listener. The send menu item forwards to the
 * fragment's submitFeedback. The static launch method starts the screen from any context.
 */
package quanovex.biz.twostrokemaintenance.feedback;

import base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.feedback.ui.FeedbackFragment;

import com.vmsoft.feedback.ui.feedback.data.FeedbackProperties;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import quanovex.biz.twostrokemaintenance.R;

public final class FeedbackActivity extends BaseActivity implements FeedbackFragment.FeedbackListener {

    /**
     * Static holder for the start helper; launch delegates to it.
     */
    public static final Companion Companion = new Companion(null);

    public static final void launch(Context context) {
        Companion.start(context);
    }

    @Override
    public float getRating() {
        // Returns the interface's default rating unchanged.
        return FeedbackFragment.FeedbackListener.super.getRating();
    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MixCalculatorTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FeedbackFragment feedbackFragment = null;

        // Only a fresh start creates and adds the fragment. On recreation the fragment manager has
        // already restored it, so it is looked up by the same tag that is used when adding it.
        if (savedInstanceState == null) {
            String appName = getString(R.string.app_name);
            Intrinsics.checkNotNullExpressionValue(appName, "getString(...)");
            int safeBoundsVertical = getResources().getDimensionPixelSize(R.dimen.safe_bounds_vertical);
            int safeBoundsHorizontal = getResources().getDimensionPixelSize(R.dimen.safe_bounds_horizontal);
            ApplicationInfo applicationInfo = getApplicationInfo();
            Intrinsics.checkNotNullExpressionValue(applicationInfo, "getApplicationInfo(...)");
            // The safe-bound values are passed in the order horizontal, vertical, horizontal,
            // vertical; the 0.0f and false arguments are fixed.
            FeedbackProperties feedbackProperties = FeedbackProperties.CREATOR.create(this, appName, applicationInfo, 0.0f, getString(R.string.feedback_logo_url), getString(R.string.feedback_site_url), false, safeBoundsHorizontal, safeBoundsVertical, safeBoundsHorizontal, safeBoundsVertical);
            feedbackFragment = FeedbackFragment.Companion.newInstance(feedbackProperties);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "beginTransaction(...)");
            fragmentTransaction.replace(R.id.fragment_container, feedbackFragment, "FeedbackFragment");
            fragmentTransaction.commit();
        } else {
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag("FeedbackFragment");
            feedbackFragment = findFragmentByTag instanceof FeedbackFragment ? (FeedbackFragment) findFragmentByTag : null;
        }

        // A restored fragment is a new instance, so the listener is attached on every creation,
        // not only on the first.
        if (feedbackFragment != null) {
            feedbackFragment.setListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        getMenuInflater().inflate(R.menu.feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int itemId = item.getItemId();
        // The up arrow closes the screen. The send item submits through the fragment found by tag
        // and consumes the event even when no fragment is found. Other items go to the base class.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId != R.id.action_send_feedback) {
            return super.onOptionsItemSelected(item);
        } else {
            FeedbackFragment feedbackFragment;
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag("FeedbackFragment");
            feedbackFragment = findFragmentByTag instanceof FeedbackFragment ? (FeedbackFragment) findFragmentByTag : null;

            if (feedbackFragment != null) {
                feedbackFragment.submitFeedback();
            }
            return true;
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    public static final class Companion {
        private Companion() {

        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Starts the activity with a plain explicit intent that carries no extras.
         */
        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, FeedbackActivity.class);
            context.startActivity(intent);
        }
    }
}
