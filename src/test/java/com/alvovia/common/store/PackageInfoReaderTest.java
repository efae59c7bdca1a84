/*
 * Checks that PackageInfoReader, given a Robolectric application context through a supplier,
 * reports installed package names as keys and a package's label as its value. The same reader is
 * asked before and after a package is installed through the shadow package manager, so its answers
 * must not be fixed when it is constructed.
 */
package com.alvovia.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageInfoReaderTest {

    @Test
    public void installedPackagesAreSeenWithTheirLabels() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfoReader reader = new PackageInfoReader(() -> context);
        assertEquals("com.cyvanix.fd1gdx", reader.getVersionName());
        assertFalse(reader.getKeys().contains("com.example.promo"));
        assertNull(reader.getValue("com.example.promo"));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.promo";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Promo Game";
        // The label is set as a nonLocalizedLabel, so it comes back as this exact text with no
        // string resource behind it.
        shadowOf(context.getPackageManager()).installPackage(info);

        assertTrue(reader.getKeys().contains("com.example.promo"));
        assertEquals("Promo Game", reader.getValue("com.example.promo"));
    }
}
