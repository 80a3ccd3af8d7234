package app.viewmodel;

import androidx.compose.runtime.Composer;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.reflect.KClass;

public final class ViewModelImpl {

    private ViewModelImpl() {
    }

    /**
     * Returns the owner's model for the key (or for the class when the key is null), creating it
     * on first use. A null factory or null extras mean the owner's defaults.
     */
    public static <VM extends ViewModel> VM viewModel(ViewModelStoreOwner owner, KClass<VM> modelClass, String key, ViewModelProvider.Factory factory, CreationExtras extras) {
        boolean hasDefaults = owner instanceof HasDefaultViewModelProviderFactory;
        if (factory == null) {
            factory = hasDefaults ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelProviderFactory()
                    : ViewModelProvider.NewInstanceFactory.Companion.getInstance();
        }
        if (extras == null) {
            extras = hasDefaults ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelCreationExtras()
                    : CreationExtras.Empty.INSTANCE;
        }
        ViewModelProvider provider = new ViewModelProvider(owner.getViewModelStore(), factory, extras);
        return key != null ? provider.get(key, modelClass) : provider.get(modelClass);
    }

    /**
     * The composable form. Bits of $default mark arguments left to their defaults (owner 2, key 4,
     * factory 8, extras 16); a missing owner is looked up in the view tree.
     */
    public static <VM extends ViewModel> VM viewModelWithComposer(KClass<VM> modelClass, ViewModelStoreOwner owner, String key, ViewModelProvider.Factory factory, CreationExtras extras, Composer composer, int $changed, int $default) {
        composer.startReplaceableGroup(1729797275);
        if ((($default & 2) != 0) || owner == null) {
            owner = ViewTreeViewModelKt.findViewModelStoreOwner(composer, 0);
            if (owner == null) {
                throw new IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner");
            }
        }
        VM model = viewModel(owner, modelClass, ($default & 4) != 0 ? null : key,
                ($default & 8) != 0 ? null : factory, ($default & 16) != 0 ? null : extras);
        composer.endReplaceableGroup();
        return model;
    }
}
