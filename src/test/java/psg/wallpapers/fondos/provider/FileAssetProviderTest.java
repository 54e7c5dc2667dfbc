/*
 * Checks that the provider reports a missing asset as a FileNotFoundException when it is opened
 * through the content resolver.
 */
package psg.wallpapers.fondos.provider;

import android.net.Uri;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    @Test(expected = FileNotFoundException.class)
    public void aUriNamingNoAssetGivesFileNotFound() throws Exception {
        // The authority names the provider, and the path names a gallery folder and a file;
        // none.jpg is expected to be absent, so the open must throw.
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(
                "content://psg.wallpapers.fondos.provider.FileAssetProvider/Gallery172869/none.jpg"));
    }
}
