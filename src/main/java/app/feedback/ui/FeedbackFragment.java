/*
 * Hosts the feedback form: it reads FeedbackProperties from the fragment arguments, sets up a
 * toolbar, email and message inputs and a privacy notice, and copies every edit into
 * FeedbackViewModel. Submitting, from the toolbar item or from submitFeedback, hands the
 * properties and the listener's rating to the view model. The view model's error, loading and
 * status LiveData then drive field errors, a progress dialog and a result dialog. The view model
 * is created in onViewCreated, so that must run before onResume, onSaveInstanceState or
 * submitFeedback use it. Back navigation and confirmation go out through an optional
 * FeedbackListener that the host sets.
 */
package app.feedback.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Unit;

import com.vmsoft.feedback.ui.feedback.data.FeedbackProperties;
import com.vmsoft.feedback.ui.feedback.data.FeedbackStatusViewData;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import helpers.KeyboardHelper;
import helpers.IntentUtils;

import quanovex.biz.twostrokemaintenance.R;

import viewmodel.SavedStateFactory;

import base.SimpleTextWatcher;

/**
 * Shows a form for getting feedback from users.
 */
public final class FeedbackFragment extends Fragment {
  /**
   * Kept after onViewCreated so submitFeedback can pass the same properties to the view model;
   * stays null if the arguments carried none.
   */
  private FeedbackProperties feedbackProperties;
  /**
   * Created in onViewCreated through a SavedStateFactory, so it outlives configuration changes and
   * receives a SavedStateHandle.
   */
  private FeedbackViewModel  viewModel;

  /**
   * One non-cancelable dialog reused for every loading cycle; updateProgress shows and dismisses
   * it.
   */
  private AlertDialog progressDialog;

  /**
   * Set by the host through setListener; every use checks for null, so events are dropped while
   * none is set.
   */
  @Nullable private FeedbackListener listener;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.feedback, container, false);
  }

  /**
   * Shows a confirmation dialog that finishes the activity when the network is not available.
   */
  @Override
  public void onResume() {
    super.onResume();

    // With a network, no dialog is shown.
    if (viewModel.isNetworkAvailable()) {
      return;
    }

    // The dialog can't be cancelled, so OK is the only way out, and it finishes the host activity;
    // the check runs on every resume, so coming back to the screen while offline shows the dialog
    // again.
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setTitle(R.string.exit_title);
    builder.setMessage(R.string.exit_message);
    builder.setCancelable(false);
    builder.setPositiveButton(    R.string.ok, (dialog, which) -> onExitConfirmed(this, dialog, which));

    builder.create().show();
  }

  @SuppressWarnings("UnusedParameters")
  private static void onExitConfirmed(FeedbackFragment fragment, DialogInterface dialog, int which) {
    fragment.requireActivity().finish();
  }

  /**
   * Stores the current feedback status in the saved state.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    viewModel.saveStatus();
  }

  /**
   * Initializes the views.
   *
   * <ul>
   *   <li>setup for navigation button click</li>
   *   <li>configure submit button click</li>
   *   <li>configure text entries</li>
   *   <li>observe view model</li>
   *   <li>configure progress dialog</li>
   * </ul>
   *
   * @param view               the fragment view.
   * @param savedInstanceState the saved view state.
   */
  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Without properties in the arguments nothing below runs: no toolbar setup, no view model, no
    // listeners.
    final FeedbackProperties props = getFeedbackProperties();
    if (props == null) {
      return;
    }

    feedbackProperties = props;

    LinearLayout contentContainer = view.findViewById(R.id.content);
    // The padding comes from the properties, so the host decides how far the form is inset.
    contentContainer.setPadding(props.getPaddingLeft(), props.getPaddingTop(), props.getPaddingRight(),
                                props.getPaddingBottom());

    final Toolbar toolbar = view.findViewById(R.id.toolbar);
    // When enabled, the toolbar gets a navigation icon that forwards to listener.onBack and a
    // submit action that is always shown as an icon.
    if (feedbackProperties.hasToolbar()) {
      toolbar.setNavigationIcon(R.drawable.navigation);
      toolbar.setNavigationOnClickListener(v -> {
        if (listener != null) {
          listener.onBack();
        }
      });

      // The item is given the id R.id.submit so the click listener below can recognise it.
      final MenuItem item = toolbar.getMenu().add(Menu.NONE, R.id.submit, Menu.NONE, R.string.submit);
      item.setIcon(R.drawable.submit);
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          if (item == null) {
            return false;
          }

          if (item.getItemId() == R.id.submit) {
            submitFeedback();
            return true;
          }

          return false;
        }
      });

      toolbar.setVisibility(View.VISIBLE);
    } else {
      toolbar.setVisibility(View.GONE);
    }

    // Only on API level 35 and later, the scroll view's bottom padding follows the larger of the
    // gesture and keyboard insets. For example, gesture 48 px with keyboard 0 gives 48, and an
    // open keyboard of 800 gives 800, so the last fields stay above both.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      ScrollView scrollView = view.findViewById(R.id.scroll);
      if (scrollView != null) {
        scrollView.setOnApplyWindowInsetsListener((v, insets) -> {
          androidx.core.graphics.Insets systemGestures =
                  WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.systemGestures());
          androidx.core.graphics.Insets imeInsets =
                  WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.ime());

          int newPadding = RangesKt.coerceAtLeast(systemGestures.bottom, imeInsets.bottom);
          scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                                scrollView.getPaddingRight(), newPadding);

          // The insets are returned unchanged, so child views still receive them.
          return insets;
        });
      }
    }

    // The factory hands the SavedStateHandle to createViewModel; the provider reuses an existing
    // instance for this fragment, so the lambda runs only when none exists yet.
    viewModel = new ViewModelProvider(this, new SavedStateFactory(this, savedState -> {
      return createViewModel(savedState);
    })).get(FeedbackViewModel.class);

    progressDialog = ProgressDialogHelper.createProgressDialog(requireContext(), getString(R.string.sending));

    EditText emailInput = view.findViewById(R.id.email);
    // Shows the keyboard once the input has been laid out.
    if (!emailInput.isLaidOut() || emailInput.isLayoutRequested()) {
      emailInput.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // The listener removes itself on the first layout pass, so the keyboard is requested
          // only once.
          v.removeOnLayoutChangeListener(this);
          KeyboardHelper.INSTANCE.show(requireContext(), emailInput);
        }
      });
    } else {
      KeyboardHelper.INSTANCE.show(requireContext(), emailInput);
    }

    emailInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit is copied into the view model, which trims and validates only on submit; any
        // error already shown is cleared as soon as the user types.
        viewModel.setEmail(s != null ? s.toString() : null);
        if (emailInput.getError() != null) {
          emailInput.setError(null);
        }
      }
    });

    // Restores the email saved by an earlier valid submit, with the cursor at its end: a
    // 6-character address puts the selection at 6, and null puts it at 0. setText also fires the
    // watcher added above, so the view model starts with this value.
    String email = viewModel.getSavedEmail();
    emailInput.setText(email);
    emailInput.setSelection(email != null ? (email.length()) : 0);

    EditText messageInput = view.findViewById(R.id.message);
    messageInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        viewModel.setMessage(s != null ? s.toString() : null);

        if (messageInput.getError() != null) {
          messageInput.setError(null);
        }
      }
    });

    // Focus goes to the email field when no email was saved, otherwise straight to the message.
    if (email == null || email.length() == 0) {
      emailInput.requestFocus();
    } else {
      messageInput.requestFocus();
    }

    // Observers are bound to the view lifecycle, so they stop when the view is destroyed. The
    // error observers put the text on the matching field, the loading observer drives the progress
    // dialog and the status observer opens the result dialog.
    viewModel.getEmailError().observe(getViewLifecycleOwner(), new FunctionObserver(error -> {
      return showEmailError(emailInput, (String) error);
    }));
    viewModel.getMessageError().observe(getViewLifecycleOwner(), new FunctionObserver(error -> {
      return showMessageError(messageInput, (String) error);
    }));
    viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> {
      updateProgress(this, emailInput, messageInput, (Boolean) loading);
    });
    viewModel.getStatus().observe(getViewLifecycleOwner(), status -> {
      onStatusChanged(this, (FeedbackStatusViewData) status);
    });

    // A missing vendor or privacy policy throws a checked Exception through rethrow, and it
    // escapes onViewCreated without a throws clause.
    String appVendor = props.getAppVendor();
    if (appVendor == null) {
      throw rethrow(new Exception("App vendor name is required!"));
    }
    String appPrivacyPolicy = props.getPrivacyPolicy();
    if (appPrivacyPolicy == null) {
      throw rethrow(new Exception("App vendor privacy policy is required!"));
    }

    // The vendor name fills two format arguments and the policy fills the third; the result is
    // parsed as HTML before it is set on the notice view.
    String text = getString(R.string.privacy_notice, appVendor, appVendor, appPrivacyPolicy);

    TextView body = view.findViewById(R.id.privacy_notice);
    IntentUtils.setText(body, IntentUtils.fromHtml(text));
  }

  /**
   * Returns Unit so it can serve as the Function1 body of a FunctionObserver; a null error clears
   * the field's error.
   */
  @SuppressWarnings("UnusedParameters")
  private static Unit showEmailError(EditText editText, String error) {
    editText.setError(error);
    return Unit.INSTANCE;
  }

  @SuppressWarnings("UnusedParameters")
  private static Unit showMessageError(EditText editText, String error) {
    editText.setError(error);
    return Unit.INSTANCE;
  }

  /**
   * A null value is ignored. When loading starts, a dialog that is already showing is dismissed
   * first, both inputs' keyboards are hidden, and then the dialog is shown; when loading ends the
   * dialog is dismissed.
   */
  @SuppressWarnings("UnusedParameters")
  private static void updateProgress(FeedbackFragment fragment, EditText emailInput, EditText messageInput, Boolean isActive) {
    if (isActive == null) {
      return;
    }

    if (isActive) {
      if (fragment.progressDialog.isShowing()) {
        fragment.progressDialog.dismiss();
      }

      KeyboardHelper.INSTANCE.hide(fragment.requireContext(), emailInput);
      KeyboardHelper.INSTANCE.hide(fragment.requireContext(), messageInput);

      fragment.progressDialog.show();
    } else {
      fragment.progressDialog.dismiss();
    }
  }

  /**
   * Ignores a null status and otherwise opens the result dialog.
   */
  @SuppressWarnings("UnusedParameters")
  private static void onStatusChanged(FeedbackFragment fragment, FeedbackStatusViewData data) {
    if (data == null) {
      return;
    }

    fragment.showStatusDialog(data);
  }

  /**
   * Success gets no title and an OK button that calls listener.onConfirm. Any other status gets
   * the error title and an OK button with no listener, which only closes the dialog.
   */
  private void showStatusDialog(@NonNull FeedbackStatusViewData data) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    if (data.getStatus() != FeedbackStatusViewData.Status.Success) {
      builder.setTitle(getString(R.string.error_title));
    }
    builder.setMessage(data.getMessage());
    builder.setCancelable(false);

    if (data.getStatus() == FeedbackStatusViewData.Status.Success) {
      builder.setPositiveButton(R.string.ok, ((dialog, which) -> onStatusDialogConfirmed(this, dialog, which)));
    } else {
      builder.setPositiveButton(R.string.ok, null);
    }

    builder.create().show();
  }

  @SuppressWarnings("UnusedParameters")
  private static void onStatusDialogConfirmed(FeedbackFragment fragment, DialogInterface dialog, int which) {
    if (fragment.listener != null) {
      fragment.listener.onConfirm();
    }
  }

  /**
   * Passes the Application rather than the activity, so the view model keeps no reference to the
   * activity.
   */
  private FeedbackViewModel createViewModel(SavedStateHandle savedState) {
    return new FeedbackViewModel(requireActivity().getApplication(), savedState);
  }

  @Nullable
  private FeedbackProperties getFeedbackProperties() {
    // API level 33 and later use the typed getParcelable overload and earlier levels use the
    // untyped one; the key must match the one Companion.newInstance writes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (getArguments() == null) {
        return null;
      }

      return getArguments().getParcelable("com.vmsoft.feedback.properties", FeedbackProperties.class);
    } else {
      if (getArguments() == null) {
        return null;
      }
      return getArguments().getParcelable("com.vmsoft.feedback.properties");
    }
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original Throwable is thrown as is; the
    // RuntimeException return type only lets callers write throw rethrow(...).
    throw (T) thrown;
  }

  // - Public Method

  /**
   * Submits the feedback.
   */
  public void submitFeedback() {
    // The rating comes from the listener, whose default is 0, or is null when no listener is set;
    // the view model sends 0 in that case.
    viewModel.submit(feedbackProperties, listener != null ? listener.getRating() : null);
  }

  // - Public Property

  /**
   * Sets the feedback listener.
   */
  public void setListener(FeedbackListener listener) {
    this.listener = listener;
  }

  // - Public Subclass

  /**
   * Receives events from the feedback screen.
   */
  public static interface FeedbackListener {
    /**
     * Defaults to 0, so hosts without a rating need not override it.
     */
    public default float getRating() {
      return 0;
    }

    /**
     * Called when the user confirms the success dialog.
     */
    public void onConfirm();

    /**
     * Called from the toolbar navigation icon.
     */
    public void onBack();
  }

  // - Factory

  public static final class Companion {
    private Companion() {
    }

    /**
     * Rejects a null argument, makes sure an argument bundle exists, and stores the properties
     * under the key that getFeedbackProperties reads.
     */
    public FeedbackFragment newInstance(FeedbackProperties feedbackProperties) {
      Intrinsics.checkNotNullParameter(feedbackProperties, "feedbackProperties");

      FeedbackFragment fragment = new FeedbackFragment();
      if (fragment.getArguments() == null) {
        fragment.setArguments(new Bundle());
      }
      Bundle arguments = fragment.getArguments();
      if (arguments != null) {
        arguments.putParcelable("com.vmsoft.feedback.properties", feedbackProperties);
      }

      return fragment;
    }
  }

  /**
   * Static holder, so callers write FeedbackFragment.Companion.newInstance(properties).
   */
  public static final Companion Companion = new Companion();
}
