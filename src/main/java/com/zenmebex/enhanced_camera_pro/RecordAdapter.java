/*
 * Backs the recordings list of VideoRecords. Each RecordFile becomes an activated-style text row
 * that shows its file name. The adapter keeps its own sparse set of checked positions for the
 * action mode, and a tapped name is resolved against dir and handed to the activity as a view
 * intent.
 */
package com.zenmebex.enhanced_camera_pro;

import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The rows of VideoRecords, over the same list that it indexes, and the positions checked in its
 * action mode.
 */
public class RecordAdapter extends ArrayAdapter<RecordFile> {

	private final VideoRecords records;
	private final File dir;
	/**
	 * Holds only checked positions: toggleSelection deletes an unchecked key instead of storing
	 * false, so size() equals the number of checked rows.
	 */
	private final SparseBooleanArray checkedPositions = new SparseBooleanArray();

	public RecordAdapter(VideoRecords records, List<RecordFile> videos, File dir) {
		super(records, android.R.layout.simple_list_item_activated_1, videos);
		this.records = records;
		this.dir = dir;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getFileName());
		return row;
	}

	public void toggleSelection(int position) {
		if (checkedPositions.get(position))
			checkedPositions.delete(position);
		else
			checkedPositions.put(position, true);
	}

	public void clearSelection() {
		checkedPositions.clear();
	}

	public SparseBooleanArray getCheckedPositions() {
		// Returns the live array, so changes a caller makes here change the adapter's selection.
		return checkedPositions;
	}

	/**
	 * Opens the recording in the device's video player, from the folder that onResume listed.
	 */
	public void openRecord(String fileName, int position) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(dir, fileName)), "video/*");
		records.startActivity(intent);
	}
}
