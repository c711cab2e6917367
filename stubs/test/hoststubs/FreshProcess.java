/*
 * Host set-up: on a device every start of the app is a new process. Robolectric runs every test in one JVM and
 * keeps static state between them, so before each test's Application is made this clears the process-wide state
 * that the app sets up once per process: ACRA's "init once" guard, the application context AppKeys keeps and the
 * FileProvider's paths (each test has its own files directories); and the host forgets the faces a test told its
 * face detector of. The device has one front camera.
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
        clearMap("android.support.v4.content.FileProvider", "sCache");
        ShadowHostFaceDetector.reset();
        ShadowHostCamera.installFrontCamera();
    }

    static void clearMap(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + className + "." + fieldName, e);
        }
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
