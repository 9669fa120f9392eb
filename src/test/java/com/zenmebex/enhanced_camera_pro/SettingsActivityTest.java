/*
 * Drives SettingsActivity under Robolectric and checks its effects on VideoRecords. It covers the
 * storage list keyed "language", with one entry per app files directory plus "default", and the
 * refill of that list on a click. It also covers the folder that recordings are read from and the
 * debugging switch that logs to files and logcat. Setup and file helpers come from
 * VideoRecordsTest, so both classes must agree on paths and preference keys.
 */
package com.zenmebex.enhanced_camera_pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Path of the app's own files below a storage root; below API 19 the first storage entry is
	 * that root plus this suffix.
	 */
	static final String APP_FILES = "/Android/data/com.zenmebex.enhanced_camera_pro/files";

	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void mountAndAcceptTerms() {
		// Reuses the other class's @Before on a throwaway instance: storage is mounted and the
		// terms are marked accepted, so no terms dialog covers the screens.
		new VideoRecordsTest().mountAndAcceptTerms();
	}

	@After
	public void restoreSdk() {
		// sdkInt is static, so a test that lowers it would otherwise leave later tests running as
		// an old release.
		SettingsActivity.sdkInt = Build.VERSION.SDK_INT;
	}

	static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static ListPreference storage(SettingsActivity settings) {
		return (ListPreference) settings.findPreference("language");
	}

	/** Clicks the storage list, the first row of the screen, and returns the dialog that opens. */
	static AlertDialog openStorageList(SettingsActivity settings) {
		settings.getListView().performItemClick(null, 0, 0);
		// Runs whatever the click posted, so the dialog exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void storageListHoldsEachStorageThenDefaultAndIsRefilledOnClick() {
		SettingsActivity settings = settings();
		assertNotNull(settings.findPreference("folder"));
		assertNotNull(settings.findPreference("debugging"));
		String first = context.getExternalFilesDirs(null)[0].getAbsolutePath();
		assertArrayEquals(new String[] { first, "Primary storage: folder /videorec" }, storage(settings).getEntries());
		assertArrayEquals(new String[] { "0", "default" }, storage(settings).getEntryValues());

		// The dialog shows the list as refilled on the click, and refilling again adds nothing.
		openStorageList(settings).dismiss();
		// Stale entries set before the click prove that the click rebuilds the list rather than
		// keeping what was set.
		storage(settings).setEntries(new CharSequence[] { "stale" });
		AlertDialog dialog = openStorageList(settings);
		assertTrue(dialog.isShowing());
		assertArrayEquals(new String[] { first, "Primary storage: folder /videorec" }, shadowOf(dialog).getItems());

		// Built as API 18, a new SettingsActivity names the primary storage root plus APP_FILES as
		// its first entry, not the first getExternalFilesDirs path.
		SettingsActivity.sdkInt = Build.VERSION_CODES.JELLY_BEAN_MR2;
		String root = Environment.getExternalStorageDirectory().getPath();
		assertArrayEquals(new String[] { root + APP_FILES, "Primary storage: folder /videorec" }, storage(settings()).getEntries());
	}

	@Test
	public void chosenStorageAndFolderReachRecordings() throws IOException {
		SettingsActivity settings = settings();
		storage(settings).setValueIndex(0);
		VideoRecordsTest.recordings(context.getExternalFilesDirs(null)[0], VideoRecordsTest.NEW);
		assertEquals(VideoRecordsTest.NEW, VideoRecordsTest.shown(VideoRecordsTest.records())[0]);

		// Index 1 is "default", which reads the folder preference below the primary storage root,
		// here the root's clips folder.
		storage(settings).setValueIndex(1);
		((EditTextPreference) settings.findPreference("folder")).setText("clips");
		VideoRecordsTest.recordings(new File(Environment.getExternalStorageDirectory(), "clips"), VideoRecordsTest.OLD);
		assertEquals(VideoRecordsTest.OLD, VideoRecordsTest.shown(VideoRecordsTest.records())[0]);
	}

	@Test
	public void debuggingWritesLogFileAndLogcat() throws IOException {
		File applog = new File(Environment.getExternalStorageDirectory(), "applog");
		VideoRecordsTest.records();
		assertFalse(applog.exists());

		((CheckBoxPreference) settings().findPreference("debugging")).setChecked(true);
		// A second SettingsActivity is built after the box is checked and before the VideoRecords
		// whose logging is checked.
		settings();
		VideoRecordsTest.records();
		List<String> lines = new ArrayList<String>();
		for (File log : applog.listFiles()) {
			assertTrue(log.getName().matches("\\d{14}\\.txt"));
			lines.addAll(Files.readAllLines(log.toPath()));
		}
		// Each line looks like 12:00:00.000 [x] DEBUG - folder: videorec: the time with
		// milliseconds, a bracketed tag, the level, then the message.
		String line = "\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[.+\\] DEBUG - ";
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.matches(line + "current version: \\d+")));
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.matches(line + "folder: videorec")));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.matches("\\[.+\\] folder: videorec\\s*")));
	}
}
