/*
 * Robolectric tests of IconCacheActivity, which reads the ROMs in the BASEPATH folder and writes a
 * 1344-byte .ico file for each new ROM into icon_cache under the system path, and of
 * RomSelector.loadRomIcon, which can rebuild a ROM's icon and title from that file once the ROM
 * itself is gone. runCache starts the activity the way MainActivity does and polls until its
 * worker finishes it.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.selnoto.emu.freends.TestRoms;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IconCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File roms;
    private File cache;

    @Before
    public void setUp() throws Exception {
        EmulatorSettings.systemPath = tmp.newFolder("sys").getAbsolutePath();
        roms = tmp.newFolder("roms");
        EmulatorSettings.basePath = roms.getAbsolutePath();
        // Only the path is set; the first test creates the folder itself so it can plant a cached
        // icon beforehand.
        cache = new File(EmulatorSettings.systemPath, "icon_cache");
    }

    /** Runs the icon cache as MainActivity starts it (request 19) and waits for its worker. */
    private IconCacheActivity runCache() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IconCacheActivity.class)
                .putExtra("BASEPATH", EmulatorSettings.basePath);
        IconCacheActivity activity = Robolectric.buildActivity(IconCacheActivity.class, intent).setup().get();
        // Polls up to 400 times at 10 ms, about 4 seconds, for the background worker to finish the
        // activity.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++)
            Thread.sleep(10);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void writesAnIconFileForEachNewRomAndSkipsCachedOnes() throws Exception {
        TestRoms.makeNds(roms, "alpha.nds", "AAAA", "Alpha Game");
        TestRoms.makeNds(roms, "beta.nds", "BBBB", "Beta Game");
        new FileOutputStream(new File(roms, "notes.txt")).close();
        cache.mkdirs();
        // A pre-existing beta.ico of the same 1344-byte size, filled with 7s, so an overwrite
        // would show up as changed bytes.
        byte[] cached = new byte[1344];
        Arrays.fill(cached, (byte) 7);
        Files.write(new File(cache, "beta.ico").toPath(), cached);

        IconCacheActivity activity = runCache();
        assertEquals(activity.getString(R.string.str_menu_iconcache),
                ((TextView) activity.findViewById(R.id.tw_drivemsg)).getText().toString());
        assertEquals(1344, new File(cache, "alpha.ico").length());
        assertArrayEquals(cached, Files.readAllBytes(new File(cache, "beta.ico").toPath()));
        // notes.txt is not a ROM, so it gets no icon file.
        assertFalse(new File(cache, "notes.ico").exists());

        // Nothing new: the screen closes at once.
        assertEquals(null, runCache().findViewById(R.id.tw_drivemsg));
    }

    @Test
    public void iconFileGivesBackTheRomsIconAndTitle() throws Exception {
        File rom = TestRoms.makeNds(roms, "alpha.nds", "AAAA", "Alpha Game");
        RomEntry fromRom = new RomEntry();
        // Loaded from the ROM itself first, to serve as the reference for the cached copy.
        assertTrue(RomSelector.loadRomIcon(rom.getAbsolutePath(), fromRom));
        runCache();
        // With the ROM deleted, the next load can only come from the icon cache.
        assertTrue(rom.delete());

        RomEntry fromCache = new RomEntry();
        assertTrue(RomSelector.loadRomIcon(rom.getAbsolutePath(), fromCache));
        assertEquals("Alpha Game", fromCache.title);
        assertTrue(fromRom.icon.sameAs(fromCache.icon));
        // A ROM that is neither on disk nor cached gives false.
        assertFalse(RomSelector.loadRomIcon(new File(roms, "gone.nds").getAbsolutePath(), new RomEntry()));
    }
}
