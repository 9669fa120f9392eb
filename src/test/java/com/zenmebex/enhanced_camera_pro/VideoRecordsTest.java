/*
 * Runs VideoRecords through Robolectric against files made on the shadowed external storage. It
 * covers newest-first listing, storage choice, the no-storage dialog, opening a row, deleting
 * checked rows or a whole folder, and the terms dialog. The helpers are static so
 * SettingsActivityTest builds recordings and reads the list the same way. Each test builds a fresh
 * activity after changing files or preferences, because the list is filled during the activity
 * lifecycle.
 */
package com.zenmebex.enhanced_camera_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordsTest {

	/**
	 * Timestamped names run newest first as NEWER, NEW, MID, OLD. MID has no extension, so
	 * recordings() makes it a folder, which must still be listed and deleted like a file.
	 */
	static final String NEWER = "20240401120000.mp4", NEW = "20240301120000.mp4", MID = "20240201120000",
			OLD = "20240101120000.mp4";

	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void mountAndAcceptTerms() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Terms acceptance lives in the "ListenEnabled" file under "accepted"; commit() writes it
		// before the activity is built, so no terms dialog appears.
		context.getSharedPreferences("ListenEnabled", Context.MODE_PRIVATE).edit().putBoolean("accepted", true).commit();
	}

	/** Makes the recordings in dir, a name ending in no extension as a folder holding a file. */
	static File recordings(File dir, String... names) throws IOException {
		for (String name : names) {
			File f = new File(dir, name);
			if (name.contains(".")) {
				// createNewFile needs the parent to exist; mkdirs on an existing folder just
				// returns false.
				dir.mkdirs();
				f.createNewFile();
			} else {
				f.mkdirs();
				new File(f, "part.mp4").createNewFile();
			}
		}
		return dir;
	}

	static VideoRecords records() {
		// setup() runs the whole start-up lifecycle, so the folder has already been listed when
		// this returns.
		return Robolectric.buildActivity(VideoRecords.class).setup().get();
	}

	static File videorec() {
		return new File(Environment.getExternalStorageDirectory(), "videorec");
	}

	static String[] shown(VideoRecords records) {
		// Reads the adapter rows in list order, which is the order the user sees.
		String[] names = new String[records.recordList.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = records.adapter.getItem(i).getFileName();
		return names;
	}

	static void assertEmptyView(VideoRecords records, boolean empty) {
		// scrollView is the empty view, and the two visibilities must be opposite.
		assertEquals(empty ? View.VISIBLE : View.GONE, records.scrollView.getVisibility());
		assertEquals(empty ? View.GONE : View.VISIBLE, records.recordList.getVisibility());
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted, such as dismissing or deleting, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void deleteAll(VideoRecords records, int button) {
		shadowOf(records).clickMenuItem(R.id.menu_delete_all);
		click(ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	void chooseStorage(String choice) {
		// The storage choice is the default-preferences string "language": an index into
		// getExternalFilesDirs, or "default" for the folder below the primary root.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", choice).commit();
	}

	@Test
	public void listsNewestFirstOrShowsEmptyView() throws IOException {
		VideoRecords records = records();
		assertEmptyView(records, true);

		recordings(videorec(), OLD, NEW, MID);
		records = records();
		assertEmptyView(records, false);
		// Files and the folder MID, made in the order OLD, NEW, MID, must come back sorted by
		// timestamp, newest first.
		assertEquals(String.join(",", NEW, MID, OLD), String.join(",", shown(records)));
		assertEquals(NEW, ((TextView) records.recordList.getChildAt(0)).getText().toString());
	}

	@Test
	public void listsTheChosenStorage() throws IOException {
		chooseStorage("0");
		recordings(context.getExternalFilesDirs(null)[0], NEW);
		assertEquals(NEW, shown(records())[0]);

		recordings(new File(Environment.getExternalStorageDirectory() + SettingsActivityTest.APP_FILES), OLD);
		ActivityController<VideoRecords> controller = Robolectric.buildActivity(VideoRecords.class);
		// The lowered level is set before setup(), so the activity reads it while listing.
		controller.get().sdkInt = Build.VERSION_CODES.JELLY_BEAN_MR2;
		// Below API 19, index 0 names the primary root plus APP_FILES, where OLD was put, not the
		// files directory that holds NEW.
		assertEquals(OLD, shown(controller.setup().get())[0]);

		// A storage that is gone, such as a removed card, shows the empty view.
		chooseStorage("1");
		assertEmptyView(records(), true);
	}

	@Test
	public void withoutWritableStorageShowsEmptyViewAndNoMemoryDialog() throws IOException {
		recordings(videorec(), NEW);
		for (String state : new String[] { Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_REMOVED }) {
			ShadowEnvironment.setExternalStorageState(state);
			VideoRecords records = records();
			assertEmptyView(records, true);

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(context.getString(R.string.dialog_no_memory), shadowOf(dialog).getMessage());
			click(dialog, DialogInterface.BUTTON_POSITIVE);
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void tapOpensRecordInVideoPlayer() throws IOException {
		recordings(videorec(), OLD, NEW);
		VideoRecords records = records();
		// Position 1 is OLD, the second row after NEW, so the intent must carry OLD's file.
		records.recordList.performItemClick(null, 1, 1);

		Intent intent = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File(videorec(), OLD)), intent.getData());
		assertEquals("video/*", intent.getType());
	}

	@Test
	public void deletesCheckedRecords() throws IOException {
		recordings(videorec(), NEW, MID, OLD);
		VideoRecords records = records();
		// A recording made after the list was shown is not one of the checked rows.
		recordings(videorec(), NEWER);
		// Rows 0 and 1 are NEW and MID, taken from the list as shown, not from the folder that now
		// also holds NEWER.
		records.recordList.setItemChecked(0, true);
		records.recordList.setItemChecked(1, true);

		// The list keeps its action mode in a private field with no public getter, so the test
		// reads it by reflection.
		ActionMode mode = ReflectionHelpers.getField(records.recordList, "mChoiceActionMode");
		assertEquals("2 Selected", mode.getTitle());
		assertTrue(mode.getMenu().performIdentifierAction(R.id.delete, 0));

		assertFalse(new File(videorec(), NEW).exists());
		assertFalse(new File(videorec(), MID).exists());
		assertTrue(new File(videorec(), OLD).exists());
		assertTrue(new File(videorec(), NEWER).exists());
		// Only OLD remains listed: the deleted rows are dropped without rereading the folder,
		// which is why NEWER is absent.
		assertEquals(OLD, String.join(",", shown(records)));
		assertNull(ReflectionHelpers.getField(records.recordList, "mChoiceActionMode"));
		// Leaving the action mode also empties the adapter's own selection.
		assertEquals(0, records.adapter.getCheckedPositions().size());
	}

	@Test
	public void deleteAllEmptiesFolderOnlyWhenConfirmed() throws IOException {
		recordings(videorec(), NEW, MID);
		VideoRecords records = records();

		deleteAll(records, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, videorec().list().length);

		deleteAll(records, DialogInterface.BUTTON_POSITIVE);
		// Confirming removes every entry, the folder MID included, and the list switches to the
		// empty view.
		assertEquals(0, videorec().list().length);
		assertEmptyView(records, true);

		// An empty folder name keeps the last one, not the storage root.
		recordings(videorec(), NEW);
		File other = recordings(new File(Environment.getExternalStorageDirectory(), "other"), OLD);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("folder", "").commit();
		deleteAll(records, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, videorec().list().length);
		assertTrue(new File(other, OLD).exists());

		// A storage that is gone, or an index before API 19 that names none, deletes nothing.
		File appFiles = recordings(context.getExternalFilesDirs(null)[0], NEW);
		chooseStorage("1");
		deleteAll(records(), DialogInterface.BUTTON_POSITIVE);
		ActivityController<VideoRecords> controller = Robolectric.buildActivity(VideoRecords.class);
		controller.get().sdkInt = Build.VERSION_CODES.JELLY_BEAN_MR2;
		deleteAll(controller.setup().get(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(appFiles, NEW).exists());
	}

	@Test
	public void termsShowUntilAccepted() {
		// Clearing the file removes the accepted flag, so the terms must show.
		context.getSharedPreferences("ListenEnabled", Context.MODE_PRIVATE).edit().clear().commit();
		records();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.term_of_use), shadowOf(terms).getTitle());

		click(terms, DialogInterface.BUTTON_POSITIVE);
		assertTrue(context.getSharedPreferences("ListenEnabled", Context.MODE_PRIVATE).getBoolean("accepted", false));
		records();
		// Robolectric resets the shown dialogs for each test, so a count of one means the second
		// start showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
