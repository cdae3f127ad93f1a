/*
 * Holds the form's email and message, validates them on submit, and turns a valid submission into
 * a stored feedback request plus a background send job. The fragment writes text through setEmail
 * and setMessage. It observes four LiveData: email and message errors, a loading flag, and a
 * status that lives in the SavedStateHandle under feedback_status. The last valid email is kept in
 * shared preferences so getSavedEmail can prefill the form later. Validation stops at the first
 * failing check, and only a submission that passes every check reaches loading, saving and
 * scheduling.
 */
package app.feedback.ui;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import sending.FeedbackSender;

import requests.FeedbackRequestBuilder;

import helpers.NetworkChecker;

import quanovex.biz.twostrokemaintenance.R;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Patterns;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.core.os.ConfigurationCompat;
import androidx.work.Data;

import com.vmsoft.feedback.network.FeedbackWorker;
import com.vmsoft.feedback.ui.feedback.data.FeedbackProperties;
import com.vmsoft.feedback.ui.feedback.data.FeedbackStatusViewData;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class FeedbackViewModel extends AndroidViewModel {
  private final Application      app;
  /**
   * The error LiveData hold the text of the latest failed check; nothing here resets them, and the
   * fragment clears field errors when the user types.
   */
  private final MutableLiveData  emailError;
  private final MutableLiveData  messageError;
  private final MutableLiveData  loading;
  private final MutableLiveData  status;
  private final SavedStateHandle savedStateHandle;

  /**
   * The current input is kept only in memory; submit replaces each value with its trimmed form.
   */
  private String email;
  private String message;

  /**
   * Initializes the members.
   *
   * @param application the application instance.
   * @param savedState  the view state.
   */
  public FeedbackViewModel(Application application, SavedStateHandle savedState) {
    super(application);
    Intrinsics.checkNotNullParameter(application, "app");
    Intrinsics.checkNotNullParameter(savedState, "savedStateHandle");

    this.app = application;
    this.savedStateHandle = savedState;
    emailError = new MutableLiveData();
    messageError = new MutableLiveData();
    loading = new MutableLiveData();
    // Taken from the SavedStateHandle, so a status set before the process was recreated is
    // restored and delivered to new observers.
    this.status = savedState.getLiveData("feedback_status");
  }

  /**
   * Returns the live data for email error.
   *
   * @return the error.
   */
  public LiveData getEmailError() {
    return emailError;
  }

  /**
   * Returns the live data for loading state of sending message.
   *
   * @return the loading state.
   */
  public LiveData getLoading() {
    return loading;
  }

  /**
   * Returns the live data for status of sending message.
   *
   * @return the status.
   */
  public LiveData getStatus() {
    return status;
  }

  /**
   * Returns the live data for message error.
   *
   * @return the error.
   */
  public LiveData getMessageError() {
    return messageError;
  }

  /**
   * @return the saved email from shared preferences.
   */
  public String getSavedEmail() {
    // Uses the same file and key that saveEmail writes; returns null until an email has passed
    // validation once.
    SharedPreferences sharedPrefs =
            app.getSharedPreferences("vmsoft_feedback_user_data", Context.MODE_PRIVATE);
    return sharedPrefs.getString("com.vmsoft.feedback.user.email", null);
  }

  /**
   * Checks whether view model has network connection.
   *
   * @return {@code true} if online, {@code false} otherwise.
   */
  public boolean isNetworkAvailable() {
    return NetworkChecker.isNetworkAvailable(app);
  }

  /**
   * Sets the current email.
   */
  public void setEmail(String email) {
    this.email = email;
  }

  /**
   * Sets the current message.
   */
  public void setMessage(String message) {
    this.message = message;
  }

  public void saveStatus() {
    // Writes the current status back under the key the LiveData was read from.
    savedStateHandle.set("feedback_status", status.getValue());
  }

  /**
   * Validates the input and queues the feedback for sending.
   *
   * @param feedbackProperties the properties.
   * @param rating             the rating, if any.
   */
  public void submit(FeedbackProperties feedbackProperties, Float rating) {
    Intrinsics.checkNotNullParameter(feedbackProperties, "feedbackProperties");

    // Trimming comes first, so input made only of spaces counts as empty and gets the required
    // error rather than the invalid one.
    email = (email != null) ? StringsKt.trim(email).toString() : null;
    if (email == null || email.length() == 0) {
      emailError.setValue(app.getString(R.string.email_required));
      return;
    } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      emailError.setValue(app.getString(R.string.email_invalid));
      return;
    }

    // The email is stored as soon as it is valid, before the message is checked, so it is
    // remembered even when the message is missing.
    saveEmail(email);

    message = (message != null) ? StringsKt.trim(message).toString() : null;
    if (message == null || message.length() == 0) {
      messageError.setValue(app.getString(R.string.message_required));
      return;
    }

    // A missing token or package name ends submit silently, with no error and no loading.
    String appToken = feedbackProperties.getAppToken();
    if (appToken == null) {
      return;
    }
    String packageName = feedbackProperties.getPackageName();
    if (packageName == null) {
      return;
    }
    // Loading is set only after both fields and the token and package name have passed.
    loading.setValue(true);

    FeedbackRequestBuilder request = new FeedbackRequestBuilder();
    request.setEmail(email);
    // A null rating is sent as 0.
    request.setRating((rating != null) ? rating : 0.0f);
    request.setMessage(message);
    request.setAppName(feedbackProperties.getAppName());
    request.setAppVersionName(feedbackProperties.getAppVersionName());
    request.setAppVersionCode(feedbackProperties.getAppVersionCode());
    request.setDevice(Build.MANUFACTURER + " " + Build.MODEL);
    request.setOs("Android");
    request.setOsVersion(Build.VERSION.RELEASE);
    request.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
    Resources resources = app.getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    request.setDensityDpi(displayMetrics.densityDpi);
    request.setScreenWidth(displayMetrics.widthPixels);
    request.setScreenHeight(displayMetrics.heightPixels);
    // Uses the first configured locale and falls back to en_US when the list yields none.
    Locale primaryLocale = ConfigurationCompat.getLocales(resources.getConfiguration()).get(0);
    String localeString = primaryLocale != null ? primaryLocale.toString() : "en_US";
    request.setLocale(localeString);

    // The request is stored locally, and a positive id counts as success. Loading is set back to
    // false in both branches right after the status, so observers see true and then false within
    // this call.
    long id = FeedbackSender.INSTANCE.save(app, request);
    if (id > 0) {
      status.setValue(new FeedbackStatusViewData(FeedbackStatusViewData.Status.Success, app.getString(R.string.send_succeeded)));
      loading.setValue(false);
    } else {
      status.setValue(new FeedbackStatusViewData(FeedbackStatusViewData.Status.Error, app.getString(R.string.send_failed)));
      loading.setValue(false);
    }

    // The send job is scheduled whether or not saving succeeded, and it runs only once a network
    // connection exists; it receives just the token and the package name.
    Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

    Data data = new Data.Builder()
            .putString("appToken", appToken)
            .putString("packageName", packageName)
            .build();

    OneTimeWorkRequest sendFeedbackRequest = new OneTimeWorkRequest.Builder(FeedbackWorker.class)
            .setConstraints(constraints)
            .setInputData(data)
            .addTag("FEEDBACK_LIB_WORKER")
            .build();

    // A single unique work name with APPEND_OR_REPLACE queues the new job behind any pending one,
    // or starts a new chain if the previous one failed or was cancelled.
    WorkManager.getInstance(app)
            .beginUniqueWork("FEEDBACK_LIB_WORKER", ExistingWorkPolicy.APPEND_OR_REPLACE, sendFeedbackRequest)
            .enqueue();
  }

  /**
   * apply writes asynchronously, so submit does not wait for the disk.
   */
  private void saveEmail(String email) {
    SharedPreferences sharedPrefs =
            app.getSharedPreferences("vmsoft_feedback_user_data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putString("com.vmsoft.feedback.user.email", email);
    editor.apply();
  }

  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {
    }
  }
}
