/*
 * Immutable holder that pairs a ViewModelStore with a ViewModel factory, both set once at construction.
 */
package result;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

public final class RepositoryBinding {
    public final ViewModelProvider.Factory factory;
    public final ViewModelStore store;

    public RepositoryBinding(ViewModelStore store, ViewModelProvider.Factory factory) {
        this.store = store;
        this.factory = factory;
    }
}
