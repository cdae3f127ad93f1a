/*
 * Lets a caller build a view model from a lambda that takes a SavedStateHandle, instead of writing
 * a factory class for each view model.
 */
package viewmodel;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.functions.Function1;

/**
 * Creates a view model with the given function, handing it the owner's saved state.
 */
public final class SavedStateFactory extends AbstractSavedStateViewModelFactory {
    private final Function1<SavedStateHandle, ? extends ViewModel> create;

    public SavedStateFactory(SavedStateRegistryOwner owner, Function1<SavedStateHandle, ? extends ViewModel> create) {
        // Passing null default arguments means a new handle holds only what the owner had saved.
        super(owner, null);
        this.create = create;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends ViewModel> T create(String key, Class<T> modelClass, SavedStateHandle handle) {
        // The requested class is not checked. If the function makes a different type, the
        // unchecked cast fails only where the caller uses the result.
        return (T) create.invoke(handle);
    }
}
