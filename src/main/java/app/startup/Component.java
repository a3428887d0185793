/* A startup component: creates its result from a Context after the listed dependencies. */
package app.startup;

import android.content.Context;

import java.util.List;

public interface Component {
    Object create(Context context);

    List<Class<? extends Component>> dependencies();
}
