package app.feedback.ui;

import androidx.lifecycle.Observer;

import core.FunctionBase;

import functions.UnaryFunction;

import runtime.Checks;
import runtime.FunctionHolder;

/**
 * Equality and hash follow the wrapped function, so two wrappers of one function count as the same
 * observer.
 */
final class FunctionObserver implements Observer, FunctionHolder {
  private final UnaryFunction function;

  FunctionObserver(UnaryFunction function) {
    Checks.requireParameter(function, "function");
    this.function = function;
  }

  @Override
  public final FunctionBase getFunction() {
    return function;
  }

  @Override
  public final void onChanged(Object obj) {
    // The function's result is discarded.
    function.apply(obj);
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof Observer && obj instanceof FunctionHolder) {
      return Checks.areEqual(getFunction(), ((FunctionHolder) obj).getFunction());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return getFunction().hashCode();
  }
}
