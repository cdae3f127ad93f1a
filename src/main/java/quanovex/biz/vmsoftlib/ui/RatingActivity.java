/*
 * Shows a prompt asking the user to rate an app, with buttons to rate, be reminded later, send
 * feedback or close. The app name and package come from the launching intent's extras: the name
 * fills the title, message and feedback subject, and the package names both the store listing and
 * the SharedPreferences file written here. Rating opens the store listing and stores a rated flag,
 * remind later sets the show counter to 0, and feedback opens an email. Any button then closes the
 * screen.
 */
package quanovex.biz.vmsoftlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quanovex.biz.twostrokemaintenance.R;

import helpers.IntentUtils;

public class RatingActivity extends Activity implements View.OnClickListener {
  private String appName;
  private String appPackage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rating);

    // Get the information extras
    final Intent launchingIntent = getIntent();
    appName = launchingIntent.getStringExtra("quanovex.biz.vmsoftlib.AppName");
    appPackage = launchingIntent.getStringExtra("quanovex.biz.vmsoftlib.AppPackage");

    // Set the title to contain the app name
    showTitleAndMessage();

    // We are going to handle all the buttons on this screen
    Button btnClose = findViewById(R.id.closeButton);
    btnClose.setOnClickListener(this);

    Button btnRate = findViewById(R.id.rateButton);
    btnRate.setOnClickListener(this);

    Button btnIgnore = findViewById(R.id.remindLaterButton);
    btnIgnore.setOnClickListener(this);

    Button btnFeedback = findViewById(R.id.feedbackButton);
    btnFeedback.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.rateButton) {
      IntentUtils.openStoreListing(this, appPackage);

      // Disable future requests
      SharedPreferences sharedPreferences = getSharedPreferences(appPackage, MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean("rating_is_rated", true);
      editor.apply();
    } else if (v.getId() == R.id.remindLaterButton) {
      resetRatingCounter();
    } else if (v.getId() == R.id.feedbackButton) {
      sendFeedbackEmail();
    }

    // Runs for every button, so the close button, which has no branch of its own, just finishes.
    finish();
  }

  private void sendFeedbackEmail() {
    Resources res = getResources();
    String subject = String.format(res.getString(R.string.feedbackSubject), appName);
    IntentUtils.sendEmail(this, new String[]{"support@devstudio.example"}, subject);
  }

  private void resetRatingCounter() {
    SharedPreferences sharedPreferences = getSharedPreferences(appPackage, MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Sets the stored show counter back to 0.
    editor.putInt("rating_show_counter", 0);
    editor.apply();
  }

  /**
   * Reads the texts and inserts the applications name
   */
  private void showTitleAndMessage() {
    // Set the title to contain the app name
    Resources res = getResources();
    String title = String.format(res.getString(R.string.title), appName);
    setTitle(title);

    // Set the message to have the app name
    TextView message = findViewById(R.id.messageView);
    String messageStr = String.format(res.getString(R.string.message), appName);
    message.setText(messageStr);
  }
}
