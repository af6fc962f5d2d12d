/*
 * Exercises WebCacheManager's cache of product pages. checkVersion fills the current copy and
 * compares its config.js version with the server's. The tests also cover the single previous slot
 * used when versions differ, directory creation, and which URLs count as official.
 * HomeSettings.CASH is a static shared by every test, so restoreSettings turns it back on after
 * each one.
 */
package com.syvimex.OHA.WebCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syvimex.home.HomeSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebCacheManagerTest {

    @Rule
    public TemporaryFolder serverRoot = new TemporaryFolder();

    private final WebCacheManager manager = new WebCacheManager(RuntimeEnvironment.getApplication());

    @After
    public void restoreSettings() {
        HomeSettings.CASH = true;
    }

    /**
     * current names the product's current cache copy and previous its previous copy, as
     * checkVersion and backupToPrevious move them.
     */
    private File current(String url) {
        return new File(manager.getCachePath(url, true, false));
    }

    private File previous(String url) {
        return new File(manager.getPrevCachePath(url));
    }

    @Test
    public void checkVersionFillsComparesAndRestoresTheCache() throws Exception {
        try (PageServer server = new PageServer(serverRoot.getRoot())) {
            String url = server.pageUrl("omass");
            File page = new File(manager.getCachePath(url, true, true));

            PageServer.serveVersion(serverRoot.getRoot(), "1.0.0");
            // First run: server and cache both hold 1.0.0, so the result is true, and the page and
            // its config.js are now in the cache.
            assertTrue(manager.checkVersion(url));
            assertTrue(page.isFile());
            assertTrue(new File(page.getParentFile(), "config.js").isFile());

            PageServer.serveVersion(serverRoot.getRoot(), "2.0.0");
            // A 2.0.0 server gives false, and the current copy moves to the previous slot rather
            // than being deleted.
            assertFalse(manager.checkVersion(url));
            assertFalse(current(url).exists());
            assertTrue(previous(url).isDirectory());

            PageServer.serveVersion(serverRoot.getRoot(), "1.0.0");
            // Back at 1.0.0 the previous copy is restored as current, and the previous slot is
            // left empty.
            assertTrue(manager.checkVersion(url));
            assertTrue(page.isFile());
            assertFalse(previous(url).exists());
        }
    }

    @Test
    public void checkVersionWithoutServerThrows() throws Exception {
        // Closing the server before the call leaves no one answering on its port.
        PageServer server = new PageServer(serverRoot.getRoot());
        String url = server.pageUrl("opower");
        server.close();

        // With no server version to read, checkVersion throws with this message instead of
        // returning false.
        Exception ex = assertThrows(Exception.class, () -> manager.checkVersion(url));
        assertEquals("net version is null", ex.getMessage());
    }

    @Test
    public void onlyOnePreviousCopyIsKept() throws Exception {
        String url = "http://127.0.0.1:1/osensor/index.html";
        // With no previous copy yet, restorePrevious reports false.
        assertFalse(manager.restorePrevious(url));
        File mark = new File(new File(manager.getCachePath(url, true, true)).getParentFile(), "mark.txt");

        manager.copySourceToCache(url);
        manager.backupToPrevious(url);
        manager.copySourceToCache(url);
        // The mark file tags the second copy so a restore can be told apart from the first copy.
        Files.writeString(mark.toPath(), "second copy");
        // The second copy takes the previous slot from the first, and then the current slot back.
        manager.backupToPrevious(url);
        manager.copySourceToCache(url);
        assertTrue(manager.restorePrevious(url));
        // The mark survives, so the restored copy is the second one and the first was dropped;
        // restoring also empties the previous slot.
        assertTrue(mark.isFile());
        assertFalse(previous(url).exists());
    }

    @Test
    public void ensureDirectoryRefusesAFileInTheWay() throws Exception {
        File file = serverRoot.newFile("taken");
        // ensureDirectory throws IOException when a plain file already holds the path, rather than
        // replacing it.
        assertThrows(IOException.class, () -> manager.ensureDirectory(file));
    }

    @Test
    public void officialUrls() {
        String url = "http://127.0.0.1:1/opower/index.html";
        // The host of WebActivity's DEFAULT_URL counts as official with no cache at all, while an
        // uncached local URL does not.
        assertTrue(manager.isOfficialUrl("http://www.company.example/osensor/index.html"));
        assertFalse(manager.isOfficialUrl(url));

        // Creating opower's cache folder makes the local URL official, but only while
        // HomeSettings.CASH is on.
        manager.copySourceToCache(url);
        assertTrue(manager.isOfficialUrl(url));
        HomeSettings.CASH = false;
        assertFalse(manager.isOfficialUrl(url));
    }
}
