/*
 * Shows the recordings in the storage folder chosen in settings as a list, largest timestamp
 * prefix first. It deletes either the rows picked in a long-press selection or everything in the
 * folder. Each of onResume, onActionItemClicked and deleteAllRecords resolves the folder the same
 * way from storageChoice: default means a folder on primary external storage. Any other value is
 * an index into getExternalFilesDirs from KitKat on, or into StorageLocator's list before it.
 * onResume rebuilds the adapter from disk, deleteAllRecords calls it afterwards to refresh the
 * screen, and a terms dialog must be accepted once.
 */
package com.zenmebex.enhanced_camera_pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;

@SuppressLint("NewApi")
public class VideoRecords extends Activity implements AbsListView.MultiChoiceModeListener {

	/**
	 * Folder name used by deleteAllRecords; kept across calls, so it holds the last non-empty
	 * folder preference.
	 */
	public static String defaultFolder = "videorec";
	/**
	 * Read once in onCreate from the language preference: default or a storage index as text.
	 */
	public static String storageChoice;

	public boolean debugging;

	public ListView recordList;
	public TextView emptyText;

	public ScrollView scrollView;

	public int sdkInt = Build.VERSION.SDK_INT;
	public StorageLocator storageLocator = new StorageLocator();
	/**
	 * Read once when the activity is built; used below KitKat, where a choice indexes this list.
	 */
	public List<StorageLocator.StorageEntry> storages = StorageLocator.getStorages();

	/**
	 * Overwritten each time a folder is resolved; a non-numeric choice sets it to 0.
	 */
	public int storageIndex = 0;

	/**
	 * Null until the first onResume, which replaces it each time.
	 */
	RecordAdapter adapter = null;

	Logger logger = org.slf4j.LoggerFactory.getLogger(RecordService.class);

	public static int getStorageState() {
        String state = Environment.getExternalStorageState();
        // 0 for mounted, 1 for read-only, 2 for any other state; onResume lists files only for 0.
        return Environment.MEDIA_MOUNTED.equals(state) ? 0 : (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ? 1 : 2);
    }
	
	public static void deleteRecursively(File dir) {
		// Children go first, because a directory must be empty to be deleted; a plain file passed
		// in is left alone.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File f = new File(dir, children[i]);
				if (f.isDirectory()) {
					deleteRecursively(f);
					f.delete();
				} else
					f.delete();
			}
			dir.delete();
		}
	}

	private List<RecordFile> listRecords(File dir) {
		File[] files = dir.listFiles();
		List<RecordFile> videos = new ArrayList<RecordFile>();

		// The folder may not exist yet
		if (files != null) {
			for (File f : files)
				videos.add(new RecordFile(f.getName()));
		}

		Collections.sort(videos);
		// The reverse-order sort alone sets the final order, largest first by RecordFile's
		// comparison; with clip.mp4 and notes.txt, which have no 14-digit prefix, the string
		// fallback puts notes.txt first.
		Collections.sort(videos, Collections.<RecordFile> reverseOrder());
		return videos;
	}

	private void deleteAllRecords() {

		String path = null;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Falls back to videorec when no folder has been saved.
		String folderName = sharedPref.getString("folder", "videorec");

		// defaultFolder changes only for a non-empty name, so an empty name keeps the last one and
		// never points the path at the storage root.
		if (folderName != null) {
			if (!folderName.isEmpty())
				defaultFolder = folderName;
		}

		if (storageChoice.equalsIgnoreCase("default")) {

			path = Environment.getExternalStorageDirectory().getPath() + "/" + defaultFolder;

		} else if (sdkInt >= Build.VERSION_CODES.KITKAT) {

			File[] listItems = getExternalFilesDirs(null);

			// A null entry, for storage not present, throws inside the try and is caught, so the
			// other folders still get created.
			for (File f : listItems) {
				try {
					if (!f.exists()) {
						f.mkdirs();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			try {
				// A choice that is not a number falls back to the first storage.
				storageIndex = Integer.parseInt(storageChoice);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				storageIndex = 0;
			}

			// A storage that is gone, such as a removed card, gives no entry and leaves the path.
			for (File f : listItems) {

				// Each pass tests the same index, so the loop only sets path when the chosen entry
				// exists.
				if (storageIndex < listItems.length && listItems[storageIndex] != null)
					path = listItems[storageIndex].getAbsolutePath();
			}
		} else {

			try {
				storageIndex = Integer.parseInt(storageChoice);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				storageIndex = 0;
			}

			int index = 0;

			for (StorageLocator.StorageEntry l : storages) {

				// Same folder as the row SettingsActivity built for this index.
				if (index == storageIndex)
					path = l.path + "/Android/data/com.zenmebex.enhanced_camera_pro/files";

				index++;
			}
		}

		// A choice that names no current storage leaves the path null. list() returns null when the
		// folder is missing or unreadable. Either way nothing is deleted.
		String[] children = path == null ? null : new File(path).list();

		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File f = new File(path, children[i]);
				
				// Files in the folder are deleted and subfolders removed with their contents; the
				// chosen folder itself stays.
				if (f.exists() && f.isFile()) {
					f.delete();
				} else if (f.isDirectory()) {
					deleteRecursively(f);
				}
			}
		}

		// Called directly to list the now empty folder again and show the empty view.
		onResume();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = false;
		String path = null;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String folderName = sharedPref.getString("folder", "videorec");

		if (storageChoice.equalsIgnoreCase("default")) {

			// For default the path stays at the storage root, and each file below adds the folder
			// preference as read.
			path = Environment.getExternalStorageDirectory().getPath();
		} else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
			
			File[] listItems = getExternalFilesDirs(null);

			for (File f : listItems) {
				try {
					if (!f.exists()) {
						f.mkdirs();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			try {
				storageIndex = Integer.parseInt(storageChoice);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				storageIndex = 0;
			}

			// A storage that is gone, such as a removed card, gives no entry and leaves the path.
			for (File f : listItems) {

				if (storageIndex < listItems.length && listItems[storageIndex] != null)
					path = listItems[storageIndex].getAbsolutePath();
			}
		} else {

			try {
				storageIndex = Integer.parseInt(storageChoice);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				storageIndex = 0;
			}

			int index = 0;

			for (StorageLocator.StorageEntry l : storages) {

				if (index == storageIndex)
					path = l.path + "/Android/data/com.zenmebex.enhanced_camera_pro/files";

				index++;
			}
		}

		File f = null;

		switch (item.getItemId()) {
		case R.id.delete:
			// Positions the adapter marked through toggleSelection in onItemCheckedStateChanged.
			SparseBooleanArray selected = adapter.getCheckedPositions();

			// Captures all selected ids with a loop
			for (int i = (selected.size() - 1); i >= 0; i--) {
				if (selected.valueAt(i)) {
					RecordFile selectedItem = adapter.getItem(selected.keyAt(i));

					// Remove selected items following the ids
					adapter.remove(selectedItem);

					if (storageChoice.equalsIgnoreCase("default")) {

						path = Environment.getExternalStorageDirectory().getPath();
						f = new File(path + "/" + folderName, selectedItem.getFileName());
					} else {
						f = new File(path, selectedItem.getFileName());
					}

					// A checked entry that is a folder is removed with its contents.
					if (f.exists() && f.isFile()) {
						f.delete();
					} else if (f.isDirectory()) {
						deleteRecursively(f);
					}
				}
			}

			result = true;

			// Ending the mode runs onDestroyActionMode, which clears the adapter's selection.
			mode.finish(); // Finish the ActionMode()
			break;
		default:
			break;
		}
		// True only when the delete item was handled.
		return result;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The language key holds the storage choice written by SettingsActivity; onResume does not
		// read it again.
		storageChoice = sharedPref.getString("language", "default");

		LogConfigurator logConfigurator = new LogConfigurator();

		debugging = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("debugging", false);
		if (debugging) logConfigurator.configureLogging();

		setContentView(R.layout.activity_video_records);

		recordList = (ListView) findViewById(R.id.mylist);
		scrollView = (ScrollView) findViewById(R.id.ScrollView02);
		emptyText = (TextView) findViewById(R.id.txtNoRecords);

		// The terms of use come up until they are accepted.
		if (!getSharedPreferences("ListenEnabled", MODE_PRIVATE).getBoolean("accepted", false)) showDialog(1);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		MenuInflater inflater = mode.getMenuInflater();
		// This menu holds the delete item handled in onActionItemClicked.
		inflater.inflate(R.menu.video_records_1, menu);
		return true;

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.term_of_use);
			// Not cancelable, so the dialog only closes through one of its two buttons.
			builder.setMessage(R.string.terms_message)
					.setCancelable(false)
					.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							SharedPreferences.Editor edit = getSharedPreferences("ListenEnabled", MODE_PRIVATE).edit();
							edit.putBoolean("accepted", true);
							// Once stored, onCreate no longer shows this dialog.
							edit.commit();
						}
					})
					.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Declining ends the whole process.
							System.exit(0);
						}
					});
			dialog = builder.create();
			break;
		case 2:
			org.holoeverywhere.c_2.a(this);
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_no_memory);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		// Unknown ids give no dialog.
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_records, menu);
		return true;

	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		// Drops the adapter's own selection when the mode ends, whether by delete or by the user.
		adapter.clearSelection();

	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

		// The title uses the list's own count, while the adapter keeps a separate selection that
		// delete reads, so both change on each event.
		mode.setTitle(recordList.getCheckedItemCount() + " Selected");
		adapter.toggleSelection(position);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_delete_all:
			// Deletes everything only after the user confirms.
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_delete_all_title)
					.setMessage(R.string.dialog_delete_all_content)
					.setPositiveButton(R.string.dialog_delete_all_yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAllRecords();
							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.dialog_delete_all_no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

		// Nothing in the action menu changes after it is created.
		return false;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		
		String path = "0";
		String folderName;

		// Only mounted storage is listed; read-only and all other states show the empty view and
		// the storage dialog.
		if (getStorageState() == 0) {

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			folderName = sharedPref.getString("folder", "videorec");

			// Re-read on each resume, so the debug line follows the current setting.
			debugging = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("debugging", false);
			if (debugging) logger.debug("folder: " + folderName);

			File dir = null;

			if (storageChoice.equalsIgnoreCase("default")) {

				path = Environment.getExternalStorageDirectory().getPath();
				// Unlike deleteAllRecords, the folder preference is used as read, with no fallback
				// for an empty name.
				dir = new File(path, folderName);
			} else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
				
				File[] listItems = getExternalFilesDirs(null);

				for (File f : listItems) {
					try {
						if (!f.exists()) {
							f.mkdirs();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				try {
					storageIndex = Integer.parseInt(storageChoice);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					storageIndex = 0;
				}

				for (File f : listItems) {

					// If the chosen entry is null or out of range, path keeps its start value "0".
					if (storageIndex < listItems.length && listItems[storageIndex] != null)
						path = listItems[storageIndex].getAbsolutePath();
				}

				dir = new File(path);

			} else {

				try {
					storageIndex = Integer.parseInt(storageChoice);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					storageIndex = 0;
				}

				int index = 0;

				for (StorageLocator.StorageEntry l : storages) {

					if (index == storageIndex)
						path = l.path + "/Android/data/com.zenmebex.enhanced_camera_pro/files";

					index++;
				}

				dir = new File(path);
			}

			final List<RecordFile> videos = listRecords(dir);

			// An empty folder shows the scroll view holding the no-records text instead of the
			// list.
			if (videos.isEmpty()) {
				scrollView.setVisibility(View.VISIBLE);
				recordList.setVisibility(View.GONE);
			} else {
				scrollView.setVisibility(View.GONE);
				recordList.setVisibility(View.VISIBLE);
			}

			// A new adapter on every resume, so the list matches what is on disk.
			adapter = new RecordAdapter(this, videos, dir);

			recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.openRecord(videos.get(position).getFileName(), position);
				}
			});

			// Orders by the first 14 characters read as a number, larger first, matching
			// listRecords. Names without such a prefix are ordered by the whole names, larger first.
			adapter.sort(new Comparator() {
				public int compareNames(RecordFile a, RecordFile b) {
					int rc = 0;
					try {
						Long c = Long.valueOf(a.getFileName().substring(0, 14));
						Long d = Long.valueOf(b.getFileName().substring(0, 14));
						if (c > d)
							rc = -1;
						else if (c.equals(d))
							rc = 0;
						else
							rc = 1;
					} catch (Exception e) {
						// Arguments swapped so the fallback also puts the larger name first.
						rc = b.getFileName().compareTo(a.getFileName());
					}

					return rc;
				}

				@Override
				public int compare(Object lhs, Object rhs) {
					return compareNames((RecordFile) lhs, (RecordFile) rhs);
				}
			});

			recordList.setAdapter(adapter);
			recordList.setMultiChoiceModeListener(this);
			// Long-pressing a row starts the contextual action mode handled by this class's
			// callbacks.
			recordList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		} else if (getStorageState() == 1) {

			scrollView.setVisibility(View.VISIBLE);
			recordList.setVisibility(View.GONE);

			showDialog(2);
		} else {

			scrollView.setVisibility(View.VISIBLE);
			recordList.setVisibility(View.GONE);

			showDialog(2);
		}

		// Android requires the super call; without it the activity throws.
		super.onResume();
	}
}
