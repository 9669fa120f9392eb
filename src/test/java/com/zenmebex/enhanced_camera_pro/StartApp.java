/*
 * Prints what VideoRecords and SettingsActivity show for the current Robolectric storage: first
 * the listed recording names or the empty text, then each storage choice as value and label.
 */
package com.zenmebex.enhanced_camera_pro;

import android.os.Environment;
import android.preference.ListPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a device would, with Robolectric as its host, and prints its screens. Not a
 * test: run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// Mounted storage keeps VideoRecords off the no-memory path, so the list reflects the
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		VideoRecords records = Robolectric.buildActivity(VideoRecords.class).create().start().resume().get();
		ListView list = records.recordList;
		System.out.println("VideoRecords, storage " + VideoRecords.storageChoice + ":");
		// The list is visible only when recordings were found; otherwise the empty text is printed
		// in its place.
		if (list.getVisibility() == ListView.VISIBLE) {
			for (int i = 0; i < list.getCount(); i++)
				System.out.println("  " + records.adapter.getItem(i).getFileName());
		} else {
			System.out.println("  " + records.emptyText.getText());
		}

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).create().start().resume().get();
		// The storage choices are stored under the key "language".
		ListPreference storage = (ListPreference) settings.findPreference("language");
		System.out.println("SettingsActivity, storage choices:");
		for (int i = 0; i < storage.getEntries().length; i++)
			System.out.println("  " + storage.getEntryValues()[i] + ": " + storage.getEntries()[i]);
	}
}
