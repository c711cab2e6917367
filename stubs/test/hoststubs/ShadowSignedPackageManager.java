/*
 * Host stand-in: a device's package manager reports the signing certificate of an installed app; Robolectric's
 * leaves it out. This shadow gives the app's package a (release, non-debug) signature when one is asked for.
 */
package hoststubs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowSignedPackageManager extends ShadowApplicationPackageManager {
    static final Signature RELEASE_SIGNATURE = new Signature("3082");

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Any package without signatures gets this one, not only the app's.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[] { RELEASE_SIGNATURE };
        }
        return info;
    }
}
