/*
 * Host set-up for the app's assets: Robolectric lists an asset folder with the files of its subfolders
 * ("hairstyles/alpha_1.jpg"), where a device lists each entry of the folder once ("hairstyles").
 */
package hoststubs;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowHostAssetManager extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        LinkedHashSet<String> entries = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager14.nativeList(ptr, path))
            entries.add(name.split("/")[0]);
        return entries.toArray(new String[0]);
    }
}
