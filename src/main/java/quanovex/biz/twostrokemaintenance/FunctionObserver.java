/*
 * Adapts a Kotlin one-argument function to a LiveData Observer, so each onChanged call passes the
 * new value to the wrapped function. Equality and hash code come from that function, so two
 * adapters around the same function compare equal.
 */
package quanovex.biz.twostrokemaintenance;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;

final class FunctionObserver implements Observer, FunctionAdapter {
	private final Function1 function;

	@Override
	public final Function getFunctionDelegate() {
		return this.function;
	}

	@Override
	public final void onChanged(Object obj) {
		this.function.invoke(obj);
	}

	FunctionObserver(Function1 function) {
		this.function = function;
	}

	public final boolean equals(Object obj) {
		if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
			return getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
		}
		return false;
	}

	public final int hashCode() {
		return getFunctionDelegate().hashCode();
	}
}
