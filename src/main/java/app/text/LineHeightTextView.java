/*
 * Text view that applies the line height defined in its text appearance, both at construction and
 * whenever setTextAppearance is called. The theme flag textAppearanceLineHeightEnabled, true by
 * default, switches this off. A line height set directly on the view or its style wins, and
 * construction then leaves it alone. The context is wrapped with the Material theme overlay before
 * the superclass sees it.
 */
package app.text;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class LineHeightTextView extends AppCompatTextView {
  public LineHeightTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public LineHeightTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    // applyStyleAttributes reads getContext(), so it sees the overlay-wrapped context passed here.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);

    applyStyleAttributes(attrs, defStyleAttr, 0);
  }

  @Override
  public void setTextAppearance(Context context, int resId) {
    super.setTextAppearance(context, resId);

    if (isLineHeightEnabled(context)) {
      applyLineHeight(context.getTheme(), resId);
    }
  }

  private void applyStyleAttributes(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    Context context = getContext();

    if (!isLineHeightEnabled(context)) {
      return;
    }

    Resources.Theme theme = context.getTheme();
    // An explicit lineHeight on the view or its style takes precedence over the one in the text
    // appearance.
    if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
      return;
    }

    int resId = readLineHeightStyle(theme, attrs, defStyleAttr, defStyleRes);
    // -1 means no textAppearance was given.
    if (resId != -1) {
      applyLineHeight(theme, resId);
    }
  }

  private static boolean isLineHeightEnabled(@NonNull Context context) {
    return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
  }

  private static boolean hasLineHeightAttr(@NonNull Context context, @NonNull Resources.Theme theme,
                                           @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
    int height = resolveLineHeight(context, typedArray, R.styleable.MaterialTextView_android_lineHeight,
                                   R.styleable.MaterialTextView_lineHeight);
    // The typed array is recycled right after reading, as the platform requires.
    typedArray.recycle();
    return height != -1;
  }

  private static int readLineHeightStyle(@NonNull Resources.Theme theme, @Nullable AttributeSet attrs,
                                         int defStyleAttr, int defStyleRes) {
    TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
    int resId = array.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
    array.recycle();
    return resId;
  }

  /**
   * Tries each attribute in order and stops at the first non-negative pixel size. For example, a
   * missing android:lineHeight gives -1, and the loop then reads lineHeight 20dp as its pixel
   * size; the result is -1 if neither is set.
   */
  private static int resolveLineHeight(@NonNull Context context, @NonNull TypedArray typedArray, @NonNull int... attrs) {
    int height = -1;
    for (int i = 0; i < attrs.length && height < 0; i++) {
      height = MaterialResources.getDimensionPixelSize(context, typedArray, attrs[i], -1);
    }
    return height;
  }

  private void applyLineHeight(@NonNull Resources.Theme theme, int resId) {
    TypedArray array = theme.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
    int height = resolveLineHeight(getContext(), array, R.styleable.MaterialTextAppearance_android_lineHeight,
                                   R.styleable.MaterialTextAppearance_lineHeight);
    array.recycle();

    // A negative result means neither attribute was found, so the current line height is kept.
    if (height >= 0) {
      setLineHeight(height);
    }
  }
}
