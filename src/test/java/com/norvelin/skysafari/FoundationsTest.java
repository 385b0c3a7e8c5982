package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The shared helpers the parts rest on: Utility's date, name, path and URL rules and its alerts. */
@RunWith(RobolectricTestRunner.class)
public class FoundationsTest {

    @Test
    public void dateTimesAndJulianDatesConvertBothWays() throws Exception {
        AppTestSupport.startMainScreen();
        DateTime dt = Utility.convertJDToDateTime(2451545.0); // 2000 January 1, 12:00 UTC
        double back = Utility.convertDateTimeToJD(dt);
        assertEquals(2451545.0, back, 1e-6);
        DateTime later = Utility.convertJDToDateTime(2451545.0 + 31.25);
        assertEquals(dt.month % 12 + 1, later.month);
        assertEquals(dt.hour + 6, later.hour);
    }

    @Test
    public void fileNamesAndPathsFollowTheirRules() throws Exception {
        AppTestSupport.startMainScreen();
        assertEquals("M31_ M33_ a_b", Utility.makeNameFileSystemSafe("M31: M33? a/b"));
        assertEquals("", Utility.makeNameFileSystemSafe(null));
        assertEquals("c.skylist", Utility.lastPathComponent("a/b/c.skylist/"));
        assertEquals("Winter sky", Utility.removeExtention("Winter sky.skyset"));
        File saved = Utility.savedSettingsDir();
        assertTrue(saved.isDirectory());
        assertTrue(saved.getAbsolutePath().startsWith(new File(Utility.getDocsDir()).getAbsolutePath()));
    }

    @Test
    public void urlsAndAddressesAreEncodedAndChecked() {
        assertEquals("Orion Nebula %2B M43", Utility.urlEncodeKeepingSpaces("Orion Nebula + M43"));
        assertEquals("Orion Nebula + M43", Utility.urlDecode("Orion%20Nebula%20+%20M43"));
        assertTrue(Utility.isValidIPAddress("192.168.4.1"));
        assertFalse(Utility.isValidIPAddress("192.168.4.256"));
        assertFalse(Utility.isValidIPAddress("192.168.4"));
        assertFalse(Utility.isValidIPAddress("a.b.c.d"));
    }

    @Test
    public void alertsAreRealDialogsShownToTheUser() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        Dialog alert = Utility.showAlert(main, "Title", "Message", null);
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals(alert, ShadowDialog.getLatestDialog());
    }
}
