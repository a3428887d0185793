/*
 * Reads a metadata bundle, keeps the keys whose value equals a marker string resource, loads each
 * key as a class and keeps the ones that implement Component. It then builds each discovered
 * component by walking its dependencies depth-first. Two maps are shared across calls:
 * `discovered` holds the candidate classes, and `initialized` caches each created result so that
 * every class is created at most once. A per-walk `resolved` set holds the classes still being
 * built and is used to detect cycles. `getInstance` lazily creates one shared initializer per
 * process.
 */
package app.startup;

import com.ralvetix.powerdialer.R;

import kotlin.NoWhenBranchMatchedException;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Initializes {@link Component}s named in a metadata {@link Bundle}.
 *
 * <p>Discovers the {@link Component} implementations whose bundle key is their class name and
 * whose value equals a string resource, resolves their dependency graph, and initializes
 * components in dependency order.
 */
public final class ComponentInitializer {

    /**
     * Monitor held only while the shared instance is being created.
     */
    public static final Object LOCK = new Object();

    public static volatile ComponentInitializer instance;

    public final Context context;
    public final HashSet<Class<? extends Component>> discovered;
    public final HashMap<Class<? extends Component>, Object> initialized;

    /**
     * Double-checked locking skips the lock once the instance exists; the context passed on later
     * calls is ignored.
     */
    public static ComponentInitializer getInstance(final Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ComponentInitializer(context);
                }
            }
        }

        return instance;
    }

    public ComponentInitializer(final Context context) {
        // Keeps the application-wide context rather than the caller's, because the instance is
        // held in a static field.
        this.context = context.getApplicationContext();
        this.discovered = new HashSet<>();
        this.initialized = new HashMap<>();
    }

    public void discoverComponents(final Bundle metadata) {
        // The marker is read before the null check; bundle values are compared against it.
        final String startupValue = context.getString(R.string.androidx_startup);

        // A missing bundle discovers nothing and initializes nothing.
        if (metadata == null) {
            return;
        }

        try {
            // One resolution set serves all top-level walks; a successful walk removes each class
            // it added, so the set is empty again before the next one starts.
            HashSet<Class<? extends Component>> components = new HashSet<>();
            for (String key : metadata.keySet()) {
                // A missing key yields null, which never equals the marker, so that key is
                // skipped.
                String value = metadata.getString(key, null);
                if (!startupValue.equals(value)) {
                    continue;
                }

                Class<?> componentClass = Class.forName(key);
                //noinspection unchecked
                if (Component.class.isAssignableFrom(componentClass)) {
                    discovered.add((Class<? extends Component>) componentClass);
                }
            }

            // Iterates every class discovered so far, including those from earlier calls; those
            // already initialized just return their cached result.
            for (Class<? extends Component> componentClass : discovered) {
                initializeComponent(componentClass, components);
            }
        } catch (ClassNotFoundException e) {
            throw new NoWhenBranchMatchedException(e);
        }
    }

    /**
     * Performs a depth-first search dependency resolution of the requested
     * {@code componentClass}, initializing each {@link Component} in order.
     *
     * @param componentClass to initialize (and all its dependencies)
     * @param resolved       set of {@link Component}s currently being resolved. This set is
     *                       used to detect circular dependencies.
     * @return The component instance registered by {@code componentClass}.
     * @throws IllegalStateException if {@code componentClass} is already being resolved.
     * @throws NoWhenBranchMatchedException if creating the component or one of its dependencies fails.
     */
    public Object initializeComponent(
            final Class<? extends Component> componentClass, HashSet<Class<? extends Component>> resolved
    ) {
        // Whether tracing is on is sampled once, so the begin and the end refer to the same
        // section.
        final boolean tracing = Trace.isEnabled();

        try {
            if (tracing) {
                Trace.beginSection(componentClass.getSimpleName());
            }

            if (resolved.contains(componentClass)) {
                throw new IllegalStateException("Cannot initialize " + componentClass.getName() + ". Cycle detected.");
            }

            if (!initialized.containsKey(componentClass)) {
                // The class is marked as in progress before its dependencies are visited, so any
                // path back to it is caught.
                resolved.add(componentClass);
                try {
                    Component instance = componentClass.getDeclaredConstructor().newInstance();

                    List<Class<? extends Component>> dependencies = instance.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Component> dependency : dependencies) {
                            // The dependency's result is not used here; it lands in `initialized`.
                            if (!initialized.containsKey(dependency)) {
                                initializeComponent(dependency, resolved);
                            }
                        }
                    }

                    // `create` runs only after every dependency has been initialized, which gives
                    // dependency order.
                    Object component = instance.create(context);
                    resolved.remove(componentClass);
                    // Caching here is what makes later lookups return the same object.
                    initialized.put(componentClass, component);

                    return component;
                }
                catch (Throwable e) {
                    throw new NoWhenBranchMatchedException(e);
                }
            }
            else {
                // Already created: return the cached object without building it again.
                return initialized.get(componentClass);
            }
        } finally {
            // Runs on every path, including thrown exceptions.
            Trace.endSection();
        }
    }
}
