package com.fenlerel.fragments.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.collections.CollectionAdapter;
import app.collections.CollectionItem;
import testsupport.AppLogin;
import testsupport.Browse;
import testsupport.ServerUser;
import testsupport.TestServers;

@RunWith(RobolectricTestRunner.class)
public class CollectionsHomeFragmentTest {

    @Test
    public void explore() throws Exception {
        TestServers.maker();
        SoldaTraBrowser browser = AppLogin.startBrowser();
        ServerUser user = AppLogin.signUpAndSignIn("collector");
        File drive = TestServers.maker().driveFolder(user.email);
        new File(drive, "Photos").mkdirs();
        Files.write(new File(drive, "Photos/a.jpg").toPath(), new byte[]{1});
        Files.write(new File(drive, "b.png").toPath(), new byte[]{1});
        Files.write(new File(drive, "song.mp3").toPath(), new byte[]{1});
        Files.write(new File(drive, "report.pdf").toPath(), new byte[]{1});
        browser.bottomNavigation.setSelectedItemId(R.id.collections);
        AppLogin.await("collections", () -> browser.getCurrentFragment() instanceof CollectionsHomeFragment);
        CollectionsHomeFragment f = (CollectionsHomeFragment) browser.getCurrentFragment();
        RecyclerView list = f.getRecyclerView();
        for (int i = 0; i < 100; i++) { AppLogin.idle(); Thread.sleep(30); }
        CollectionAdapter adapter = (CollectionAdapter) list.getAdapter();
        for (CollectionItem item : adapter.items) System.out.println(item.getType() + " " + item.getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        list.findViewById(R.id.collection_item_pictures).performClick();
        for (int i = 0; i < 100; i++) { AppLogin.idle(); Thread.sleep(30); }
        Fragment lib = browser.getCurrentFragment();
        System.out.println("lib " + lib + " " + (lib instanceof com.fenlerel.libfilemng.fragment.base.BrivaRia ? ((com.fenlerel.libfilemng.fragment.base.BrivaRia) lib).adapter.entries : null));
    }
}
