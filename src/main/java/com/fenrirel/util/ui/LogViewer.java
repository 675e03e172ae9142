/*
 * Hosts the captured-log list. onCreate sets LogViewAdapter's resource ids from the app's layout,
 * configures the ListView to always scroll to new entries, and registers the adapter with
 * LogCapture, which immediately delivers the current history. onDestroy unregisters the adapter so
 * LogCapture stops calling into it after the activity is gone. Clicking any row toggles automatic
 * scrolling.
 */
package com.fenrirel.util.ui;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenrirel.util.log.LogCapture;

import lt.quabetor.android.korstogsbyen_kalundborg.R;

/**
 * A List activity that shows captured logs.  The item resources must be set on LogViewAdapter first.
 * <p/>
 * Clicking an item toggles automatic scrolling to new entries.
 */
public class LogViewer extends ListActivity {

	private LogViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();
		// An icon id of 0 turns off the icon handling in getView.
		LogViewAdapter.setResources(R.layout.log_view_item, 0, R.id.log_logger, R.id.log_time, R.id.log_message, R.id.log_extra);
		adapter = new LogViewAdapter(context);
		ListView listView = getListView();
		listView.setBackgroundColor(Color.WHITE);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		// Registered after setAdapter, so the initial history sent by addListener reaches an
		// adapter already attached to the list.
		LogCapture.addListener(adapter);
	}

	@Override
	protected void onDestroy() {
		LogCapture.removeListener(adapter);
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// In normal mode the list stays where the reader left it, and the scrollbar stays visible
		// as a sign that scrolling is paused.
		if (listView.getTranscriptMode() == ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			listView.setScrollbarFadingEnabled(false);
		} else {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView.setScrollbarFadingEnabled(true);
		}
	}
}
