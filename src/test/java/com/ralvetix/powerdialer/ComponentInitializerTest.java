/*
 * Checks that the startup initializer runs each component named in a metadata bundle exactly once,
 * with dependencies before the components that need them. The bundle lists Second before First,
 * yet the recorded order must be first then second, so that order comes from dependencies() and
 * not from the bundle.
 */
package com.ralvetix.powerdialer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import app.startup.Component;
import app.startup.ComponentInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Components named in metadata start once, dependencies first. */
@RunWith(RobolectricTestRunner.class)
public class ComponentInitializerTest {
    /**
     * Static so that create(), called on instances the initializer builds itself, can record into
     * a list that the test reads afterwards.
     */
    static final List<String> started = new ArrayList<>();

    public static class First implements Component {
        public Object create(Context context) { started.add("first"); return this; }
        public List<Class<? extends Component>> dependencies() { return Collections.emptyList(); }
    }

    public static class Second implements Component {
        public Object create(Context context) { started.add("second"); return this; }
        public List<Class<? extends Component>> dependencies() { return Collections.singletonList(First.class); }
    }

    @Test
    public void startsDependenciesFirstAndOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metadata = new Bundle();
        // Second is put in first, so only dependency resolution can make First start ahead of it.
        metadata.putString(Second.class.getName(), context.getString(R.string.androidx_startup));
        metadata.putString(First.class.getName(), context.getString(R.string.androidx_startup));
        new ComponentInitializer(context).discoverComponents(metadata);
        // Comparing the whole list also catches a component started twice, since a repeat would
        // add a third entry.
        assertEquals(List.of("first", "second"), started);
    }
}
