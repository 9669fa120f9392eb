/*
 * Builds the storage list for old releases: the primary external storage always comes first,
 * followed by each path from SECONDARY_STORAGE that exists at the time of the call.
 */
package com.zenmebex.enhanced_camera_pro;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage roots on releases before API 19: the primary external storage first, then each
 * existing directory named in the colon-separated SECONDARY_STORAGE variable.
 */
public class StorageLocator {

	public static class StorageEntry {
		public final String path;

		StorageEntry(String path) {
			this.path = path;
		}
	}

	public static List<StorageEntry> getStorages() {
		List<StorageEntry> storages = new ArrayList<StorageEntry>();
		storages.add(new StorageEntry(Environment.getExternalStorageDirectory().getPath()));

		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String path : secondary.split(":")) {
				// Paths that are missing are skipped, such as an unmounted card or the empty piece
				// that a doubled colon leaves.
				if (new File(path).exists())
					storages.add(new StorageEntry(path));
			}
		}
		return storages;
	}
}
