/*
 * Builds a view model from a lambda given the CreationExtras, so each view model needs no factory
 * class of its own.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;

/**
 * Creates a view model with the given function.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final Function1<CreationExtras, ? extends ViewModel> create;

    public ViewModelFactory(ViewModelStoreOwner owner, Function1<CreationExtras, ? extends ViewModel> create) {
        this.create = create;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        // The requested class is ignored, and a mismatched type fails only where the caller uses
        // the result.
        return (T) create.invoke(extras);
    }
}
