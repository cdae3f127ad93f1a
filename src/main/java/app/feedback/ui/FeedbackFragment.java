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
import androidx.fragment.app.g_2;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;

import core.VoidResult;

import com.vmsoft.feedback.ui.feedback.data.FeedbackProperties;
import com.vmsoft.feedback.ui.feedback.data.FeedbackStatusViewData;

import runtime.Checks;

import numbers.Ranges;

import helpers.KeyboardHelper;
import helpers.TextViewHelper;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import viewmodel.SavedStateFactory;

import widgets.TextWatcherAdapter;

/**
 * Shows a form for getting feedback from users.
 */
public final class FeedbackFragment extends g_2 {
  /**
   * Both fields are assigned only in onViewCreated, and only when properties were found in the
   * arguments.
   */
  private FeedbackProperties feedbackProperties;
  private FeedbackViewModel  viewModel;

  private AlertDialog progressDialog;

  @Nullable private FeedbackListener listener;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.feedback, container, false);
  }

  /**
   * Shows a confirmation dialog that finishes the activity when the network is available.
   */
  @Override
  public void T0() {
    super.T0();

    // Without a network, no dialog is shown.
    if (!viewModel.isNetworkAvailable()) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.q(StringIds.exit_title);
    builder.g(StringIds.exit_message);
    builder.d(false);
    builder.m(    StringIds.ok, (dialog, which) -> onExitConfirmed(this, dialog, which));

    builder.a().show();
  }

  @SuppressWarnings("UnusedParameters")
  private static void onExitConfirmed(FeedbackFragment fragment, DialogInterface dialog, int which) {
    fragment.y1().finish();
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

    final FeedbackProperties props = getFeedbackProperties();
    // Without properties the view stays inert: no view model, listeners, keyboard or privacy text
    // are set up.
    if (props == null) {
      return;
    }

    feedbackProperties = props;

    LinearLayout contentContainer = view.findViewById(ViewIds.content);
    contentContainer.setPadding(props.getPaddingLeft(), props.getPaddingTop(), props.getPaddingRight(),
                                props.getPaddingBottom());

    final Toolbar toolbar = view.findViewById(ViewIds.toolbar);
    // The toolbar menu item is the only submit trigger in this class. Without a toolbar, the host
    // has to call submitFeedback().
    if (feedbackProperties.hasToolbar()) {
      toolbar.setNavigationIcon(DrawableIds.navigation);
      toolbar.setNavigationOnClickListener(v -> {
        // The listener may be unset, and clicks are then ignored.
        if (listener != null) {
          listener.onBack();
        }
      });

      final MenuItem item = toolbar.getMenu().add(Menu.NONE, ViewIds.submit, Menu.NONE, StringIds.submit);
      item.setIcon(DrawableIds.submit);
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          if (item == null) {
            return false;
          }

          if (item.getItemId() == ViewIds.submit) {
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

    if (Build.VERSION.SDK_INT >= 35 /*VANILLA_ICE_CREAM*/) {
      ScrollView scrollView = view.findViewById(ViewIds.scroll);
      if (scrollView != null) {
        // Only the bottom padding is replaced; left, top and right keep their current values.
        scrollView.setOnApplyWindowInsetsListener((v, insets) -> {
          androidx.core.graphics.Insets systemGestures =
                  WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.e());
          androidx.core.graphics.Insets imeInsets =
                  WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.b());

          int newPadding = Ranges.atLeast(systemGestures.d, imeInsets.d);
          scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                                scrollView.getPaddingRight(), newPadding);

          return insets;
        });
      }
    }

    // This must exist before the text watchers fire, since they write straight into the view
    // model. The factory passes the saved state so the status survives recreation.
    viewModel = new ViewModelProvider(this, new SavedStateFactory(this, savedState -> {
      return createViewModel((SavedStateHandle) savedState);
    })).get(FeedbackViewModel.class);

    progressDialog = ProgressDialogHelper.createProgressDialog(requireContext(), getString(StringIds.sending));

    EditText emailInput = view.findViewById(ViewIds.email);
    // Shows the keyboard once the input has been laid out.
    if (!emailInput.isLaidOut() || emailInput.isLayoutRequested()) {
      emailInput.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // The listener is removed first, so the keyboard is requested on the first layout only.
          v.removeOnLayoutChangeListener(this);
          KeyboardHelper.INSTANCE.show(requireContext(), emailInput);
        }
      });
    } else {
      KeyboardHelper.INSTANCE.show(requireContext(), emailInput);
    }

    emailInput.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        viewModel.setEmail(s != null ? s.toString() : null);
        // Any edit clears a shown error.
        if (emailInput.getError() != null) {
          emailInput.setError(null);
        }
      }
    });

    // setText runs after the watcher is attached, so a prefilled email also reaches the view
    // model. Otherwise an untouched prefilled field would be submitted as empty.
    String email = viewModel.getSavedEmail();
    emailInput.setText(email);
    emailInput.setSelection(email != null ? (email.length()) : 0);

    EditText messageInput = view.findViewById(ViewIds.message);
    messageInput.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        viewModel.setMessage(s != null ? s.toString() : null);

        if (messageInput.getError() != null) {
          messageInput.setError(null);
        }
      }
    });

    // Focus goes to the email field when nothing is saved, and otherwise to the message.
    if (email == null || email.length() == 0) {
      emailInput.requestFocus();
    } else {
      messageInput.requestFocus();
    }

    viewModel.getEmailError().observe(f0(), new FunctionObserver(email1 -> {
      return showEmailError(emailInput, (String) email1);
    }));
    viewModel.getMessageError().observe(f0(), new FunctionObserver(error -> {
      return showMessageError(messageInput, (String) error);
    }));
    viewModel.getLoading().observe(f0(), loading -> {
      updateProgress(this, emailInput, messageInput, (Boolean) loading);
    });
    viewModel.getStatus().observe(f0(), status -> {
      onStatusChanged(this, (FeedbackStatusViewData) status);
    });

    // A missing vendor or policy is a setup error. The checked exception escapes undeclared, after
    // all listeners are already wired.
    String appVendor = props.getAppVendor();
    if (appVendor == null) {
      throw rethrow(new Exception("App vendor name is required!"));
    }
    String appPrivacyPolicy = props.getPrivacyPolicy();
    if (appPrivacyPolicy == null) {
      throw rethrow(new Exception("App vendor privacy policy is required!"));
    }

    // appVendor fills two format arguments.
    String text = getString(StringIds.privacy_notice, appVendor, appVendor, appPrivacyPolicy);

    TextView body = view.findViewById(ViewIds.privacy_notice);
    TextViewHelper.INSTANCE.applyText(body, TextViewHelper.INSTANCE.format(text));
  }

  @SuppressWarnings("UnusedParameters")
  private static VoidResult showEmailError(EditText editText, String error) {
    editText.setError(error);
    return VoidResult.INSTANCE;
  }

  @SuppressWarnings("UnusedParameters")
  private static VoidResult showMessageError(EditText editText, String error) {
    editText.setError(error);
    return VoidResult.INSTANCE;
  }

  @SuppressWarnings("UnusedParameters")
  private static void updateProgress(FeedbackFragment fragment, EditText emailInput, EditText messageInput, Boolean isActive) {
    // Loading has no value until the first submit; null is ignored.
    if (isActive == null) {
      return;
    }

    if (isActive) {
      // A showing dialog is dismissed before being shown again. Both fields are hidden from the
      // keyboard, whichever one has focus.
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

  @SuppressWarnings("UnusedParameters")
  private static void onStatusChanged(FeedbackFragment fragment, FeedbackStatusViewData data) {
    if (data == null) {
      return;
    }

    fragment.showStatusDialog(data);
  }

  private void showStatusDialog(@NonNull FeedbackStatusViewData data) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    // Only non-success statuses get the error title, and only success wires OK to onConfirm. Error
    // dialogs simply close.
    if (data.getStatus() != FeedbackStatusViewData.Status.Success) {
      builder.r(getString(StringIds.error_title));
    }
    builder.h(data.getMessage());
    builder.d(false);

    if (data.getStatus() == FeedbackStatusViewData.Status.Success) {
      builder.m(StringIds.ok, ((dialog, which) -> onStatusDialogConfirmed(this, dialog, which)));
    } else {
      builder.m(StringIds.ok, null);
    }

    builder.a().show();
  }

  @SuppressWarnings("UnusedParameters")
  private static void onStatusDialogConfirmed(FeedbackFragment fragment, DialogInterface dialog, int which) {
    if (fragment.listener != null) {
      fragment.listener.onConfirm();
    }
  }

  private FeedbackViewModel createViewModel(SavedStateHandle savedState) {
    FeedbackViewModel viewModel = new FeedbackViewModel(y1().getApplication(), savedState);
    return viewModel;
  }

  @Nullable
  private FeedbackProperties getFeedbackProperties() {
    // The typed getParcelable overload exists from API 33. Older versions use the untyped one.
    if (Build.VERSION.SDK_INT >= 33) {
      if (x() == null) {
        return null;
      }

      return x().getParcelable("com.vmsoft.feedback.properties", FeedbackProperties.class);
    } else {
      if (x() == null) {
        return null;
      }
      return x().getParcelable("com.vmsoft.feedback.properties");
    }
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The declared RuntimeException return type lets callers write throw rethrow(...). It never
    // actually returns.
    throw (T) thrown;
  }

  // - Public Method

  /**
   * Submits the feedback.
   */
  public void submitFeedback() {
    // Without a listener the rating is null, and the view model then sends 0.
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
     * The default of 0 matches the value sent when no listener is set.
     */
    public default float getRating() {
      return 0;
    }

    public void onConfirm();

    public void onBack();
  }

  // - Factory

  public static final class Companion {
    private Companion() {
    }

    public FeedbackFragment newInstance(FeedbackProperties feedbackProperties) {
      Checks.requireParameter(feedbackProperties, "feedbackProperties");

      FeedbackFragment fragment = new FeedbackFragment();
      if (fragment.x() == null) {
        fragment.G1(new Bundle());
      }
      Bundle arguments = fragment.x();
      if (arguments != null) {
        // This key must match the one read in getFeedbackProperties.
        arguments.putParcelable("com.vmsoft.feedback.properties", feedbackProperties);
      }

      return fragment;
    }
  }

  public static final Companion Companion = new Companion();
}
