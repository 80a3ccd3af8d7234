package app.viewmodel;

import androidx.compose.runtime.Composer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import app.reflect.ClassReference;
import app.resources.Extras;

/**
 * Thin facade. Both methods pass every argument unchanged to ViewModelImpl.
 */
public final class ViewModelKt {
    public static final <VM extends ViewModel> VM viewModel(ViewModelStoreOwner viewModelStoreOwner, ClassReference<VM> modelClass, String key, ViewModelProvider.Factory factory, Extras extras) {
        return ViewModelImpl.viewModel(viewModelStoreOwner, modelClass, key, factory, extras);
    }

    /**
     * The argument order differs from viewModel: the class comes first and the owner second.
     * $changed and $default are passed through untouched.
     */
    public static final <VM extends ViewModel> VM viewModelWithComposer(ClassReference<VM> modelClass, ViewModelStoreOwner viewModelStoreOwner, String key, ViewModelProvider.Factory factory, Extras extras, Composer composer, int $changed, int $default) {
        return ViewModelImpl.viewModelWithComposer(modelClass, viewModelStoreOwner, key, factory, extras, composer, $changed, $default);
    }
}
