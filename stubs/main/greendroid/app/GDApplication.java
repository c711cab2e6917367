/* Stand-in for GreenDroid's GDApplication (GreenDroid is not served): a plain android.app.Application. */
package greendroid.app;

public class GDApplication extends android.app.Application {
}
