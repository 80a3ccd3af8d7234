/*
 * Static Java entry points that forward every argument unchanged to ViewModelImpl and return its
 * ViewModel. The plain variant takes the store owner first, and the Composer variant takes the
 * class first, followed by the Composer and its $changed and $default ints.
 */
package app.viewmodel;

import androidx.compose.runtime.Composer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.reflect.KClass;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class ViewModelKt {
    public static final <VM extends ViewModel> VM viewModel(ViewModelStoreOwner viewModelStoreOwner, KClass<VM> modelClass, String key, ViewModelProvider.Factory factory, CreationExtras extras) {
        return ViewModelImpl.viewModel(viewModelStoreOwner, modelClass, key, factory, extras);
    }

    public static final <VM extends ViewModel> VM viewModelWithComposer(KClass<VM> modelClass, ViewModelStoreOwner viewModelStoreOwner, String key, ViewModelProvider.Factory factory, CreationExtras extras, Composer composer, int $changed, int $default) {
        return ViewModelImpl.viewModelWithComposer(modelClass, viewModelStoreOwner, key, factory, extras, composer, $changed, $default);
    }
}
