/*
 * Shows the about screen: a toolbar with an up arrow, an HTML-formatted version line that includes
 * the current year, an HTML disclaimer, and a contact control that opens the feedback screen.
 */
package quanovex.biz.twostrokemaintenance;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.GregorianCalendar;

import base.BaseActivity;
import helpers.IntentUtils;
import quanovex.biz.twostrokemaintenance.feedback.FeedbackActivity;

public class AboutActivity extends BaseActivity {

    private void setHtmlText(int viewId, String html) {
        TextView view = findViewById(viewId);
        IntentUtils.setText(view, IntentUtils.fromHtml(html));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the views are built
        // with it.
        setTheme(R.style.MixCalculatorTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Calendar calendar = new GregorianCalendar();

        // The version string resource takes three format arguments in order: a fixed text, a fixed
        // integer, and the year of the current moment in the default time zone.
        String versionText = getResources().getString(R.string.version_text, "2.3", 72, calendar.get(Calendar.YEAR));
        setHtmlText(R.id.version_text_viev, versionText);

        String disclaimerText = getResources().getString(R.string.disclaimer);
        setHtmlText(R.id.disclaimer_text_view, disclaimerText);

        findViewById(R.id.contact_developer).setOnClickListener(view -> {
            FeedbackActivity.launch(this);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The home id is the up arrow enabled in onCreate; it finishes the screen and returns true
        // to consume the event.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
