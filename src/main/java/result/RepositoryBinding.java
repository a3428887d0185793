/*
 * Immutable holder that pairs a Store with a NumberRepository, both set once in the constructor.
 */
package result;

import common.NumberRepository;
import core.Store;

public final class RepositoryBinding {
    public final NumberRepository repository;
    public final Store store;

    public RepositoryBinding(Store store, NumberRepository repository) {
        this.store = store;
        this.repository = repository;
    }
}
