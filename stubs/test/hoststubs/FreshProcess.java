/*
 * Host set-up: on a device every start of the app is a new process. Robolectric runs every test in one JVM and
 * keeps static state between them, so before each test's Application is made this clears the process-wide state
 * that the app sets up once per process: ACRA's "init once" guard and the application context AppKeys keeps.
 */
package hoststubs;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        clear("org.acra.ACRA", "mApplication");
        clear("com.selverel.utils.AppKeys", "application");
        clear("com.selverel.utils.AppKeys", "appContext");
    }

    static void clear(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + className + "." + fieldName, e);
        }
    }
}
