package accounts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;

import testsupport.AppLogin;
import testsupport.Browse;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The drawer's "Backups" lists the device backups kept in the drive: a device that backed
 * up its pictures shows as a folder, which opens on the backed-up folders.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupsFolderTest {

    @Test
    public void backupsRowListsTheDevicesBackedUp() throws Exception {
        TestServers.maker();
        SoldaTraBrowser browser = AppLogin.startBrowser();
        ServerUser ben = AppLogin.newUser("ben");
        // another device of the user backs up a picture: the server makes its folders, the device uploads it
        OfferBackupResponse offer = ben.api(Files.class).offerBackup(
                new OfferBackupRequest(new OfferBackupRequest.Item("/DCIM/Camera/p1.jpg", "0123")));
        AppLogin.upload(ben, offer.getItems().get(0).getParentId(), "p1.jpg", new byte[]{1, 2, 3});
        AppLogin.signIn(ben.email, ben.password);

        Browse.tapDrawerRow(browser, CloudUris.getBackupsRootUri());
        BrivaRia backups = Browse.awaitNames(browser, "Android device");
        assertEquals(CloudUris.getBackupsRootUri(), backups.getFolderUri());
        Browse.tap(backups, "Android device");
        Browse.awaitNames(browser, "DCIM");
    }
}
