/*
 * Fills the storage choice list of the settings screen, whose key is language, with one row per
 * storage folder the device reports plus a last row for the primary storage folder. A row's value
 * is either the storage's index as text or default, and VideoRecords reads the saved value to find
 * its folder by the same index. The list is built in onCreate and again each time the row is
 * tapped, through static lists shared by both calls.
 */
package com.zenmebex.enhanced_camera_pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

	/**
	 * Left at the last index seen in the KitKat branch, whether or not that entry was null.
	 */
	public static int selectedIndex;

	/**
	 * Set in onCreate; gates the debug lines of the static method.
	 */
	public static boolean debugging;
	public static String settingsKey = "setting";

	@SuppressLint("NewApi")
	protected static void populateStorageList(Context context , ListPreference listPreference) {

		if (debugging) logger.debug("current version: " + sdkInt);

		// From KitKat the app's own files folders come from getExternalFilesDirs; before it,
		// StorageLocator's list is used with the app folder path appended.
		if (sdkInt >= Build.VERSION_CODES.KITKAT) {

			File[] listItems = context.getExternalFilesDirs(null);
			
			storagePaths.clear();
			storageValues.clear();
		
			for (int list = 0 ; list < listItems.length ; list++) {
	
				// A null entry, for storage not available, gets no row, but later values keep
				// their array index: with folders a, null and c the values are 0, 2 and default.
				if (listItems[list] != null) {
					storagePaths.add(listItems[list].getAbsolutePath());
					storageValues.add(Integer.toString(list));
				}
	
				selectedIndex = list;
	
				if (debugging){
					if (listItems[list] != null) {
						logger.debug("listItems: " + listItems[list].getAbsolutePath()); logger.debug("list: " + Integer.toString(list)); logger.debug("number: " + selectedIndex);
					}
				}
			}
						
			// The default row comes last in both branches, after the storage found.
			storagePaths.add("Primary storage: folder /videorec");
			storageValues.add("default");
			
			entries = storagePaths.toArray(new CharSequence[storagePaths.size()]);
			entryValues = storageValues.toArray(new CharSequence[storageValues.size()]);
			
			listPreference.setEntries(entries);
			listPreference.setEntryValues(entryValues);
		} else {
			List<StorageLocator.StorageEntry> storages = StorageLocator.getStorages();
			
			storagePaths.clear();
			storageValues.clear();
			
			int index = 0;
			
			for (StorageLocator.StorageEntry l : storages) {
				String s = l.path + "/Android/data/com.zenmebex.enhanced_camera_pro/files";
				storagePaths.add(s);
				storageValues.add(Integer.toString(index));
				index++;
				// index is logged after the increment, so it reads one above the row's value.
				if (debugging) logger.debug("storage: " + s + " " + index);
			}
			
			storagePaths.add("Primary storage: folder /videorec");
			storageValues.add("default");
			
			entries = storagePaths.toArray(new CharSequence[storagePaths.size()]);
			entryValues = storageValues.toArray(new CharSequence[storageValues.size()]);
			
			listPreference.setEntries(entries);
			listPreference.setEntryValues(entryValues);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ListPreference languagePreference;
		LogConfigurator logConfigurator = new LogConfigurator();

		debugging = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("debugging", false);
		if (debugging) logConfigurator.configureLogging();

		try {
			addPreferencesFromResource(R.xml.dynamic);
		} catch (Exception e) {}

		languagePreference = (ListPreference) findPreference("language");
		// Filled here so the list has rows before it is first opened.
		populateStorageList(getBaseContext(), languagePreference);

		languagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The dialog is already open when this runs, so its rows are set anew from the
				// refilled list, and storage mounted since onCreate shows up.
				populateStorageList(getBaseContext(), languagePreference);
				ListView rows = ((AlertDialog) languagePreference.getDialog()).getListView();
				rows.setAdapter(new ArrayAdapter<CharSequence>(rows.getContext(), android.R.layout.simple_list_item_single_choice, entries));
				rows.setItemChecked(languagePreference.findIndexOfValue(languagePreference.getValue()), true);
				// Returning false lets the preference go on with its own click handling.
				return false;
			}
		});
	}

	static Logger logger = org.slf4j.LoggerFactory.getLogger(SettingsActivity.class);
	static int sdkInt = Build.VERSION.SDK_INT;
	
	/**
	 * Cleared and refilled on each call, so rows do not pile up across calls.
	 */
	public static List<String> storagePaths = new ArrayList<String>();
	public static List<String> storageValues = new ArrayList<String>();
	public static CharSequence[] entries ;
	public static CharSequence[] entryValues ;
}
