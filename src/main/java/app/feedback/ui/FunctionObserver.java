/*
 * Adapts a Kotlin Function1 to a LiveData Observer and calls it with each new value. Equality and
 * hash code come from the wrapped function, so two wrappers around the same function count as the
 * same observer.
 */
package app.feedback.ui;

import androidx.lifecycle.Observer;

import kotlin.Function;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionAdapter;

final class FunctionObserver implements Observer, FunctionAdapter {
  private final Function1 function;

  FunctionObserver(Function1 function) {
    Intrinsics.checkNotNullParameter(function, "function");
    this.function = function;
  }

  @Override
  public final Function getFunctionDelegate() {
    return function;
  }

  @Override
  public final void onChanged(Object obj) {
    function.invoke(obj);
  }

  @Override
  public final boolean equals(Object obj) {
    // Any other Observer that is also a FunctionAdapter is compared by its delegate.
    if (obj instanceof Observer && obj instanceof FunctionAdapter) {
      return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return getFunctionDelegate().hashCode();
  }
}
