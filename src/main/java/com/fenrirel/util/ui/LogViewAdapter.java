/*
 * Shows captured log entries in a ListView, drawing from the latest history snapshot it received
 * as a LogListener. log() may be called on any thread, so it hands the snapshot to a Handler that
 * swaps the entries field and calls notifyDataSetChanged. getCount, getItem, getItemId, getView
 * and the handler all lock the adapter, so each sees one consistent list. The static layout and
 * view ids must be set through setResources before any row is drawn.
 */
package com.fenrirel.util.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrirel.util.log.LogCapture;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LogListener that uses its last notification to draw data into a ListView of log entries.
 * 
 * It is up to the app to supply the layout and view ids through setResources().
 */
public class LogViewAdapter extends BaseAdapter implements LogCapture.LogListener {
	
	// set icon to 0 or less if you don't want to use it.
	private static int icon;
	/**
	 * View ids inside list_item: top_left shows the logger name, top_right the time and bot_left
	 * the message, while bot_right is only cleared.
	 */
	private static int top_left;
	private static int top_right;
	private static int bot_left;
	private static int bot_right;
	private static int list_item;

	Color warn = new Color();

	/**
	 * These ids are static, so one call applies to every adapter instance.
	 */
	public static void setResources(int list_item, int icon, int top_left, int top_right, int bot_left, int bot_right) {
		LogViewAdapter.icon = icon;
		LogViewAdapter.list_item = list_item;
		LogViewAdapter.top_left = top_left;
		LogViewAdapter.top_right = top_right;
		LogViewAdapter.bot_left = bot_left;
		LogViewAdapter.bot_right = bot_right;
	}

	public LogViewAdapter(Context context) {
		this.context = context;
	}

	private Context context;
	/**
	 * Length limit for shortLoggerName: longer names are cut to 22 characters plus "+".
	 */
	protected static final int LOGCAT_MAX = 23;

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(list_item, null);
		}
		// An icon id of 0 or less skips this lookup; otherwise the icon view is hidden on every
		// row.
		if (icon > 0) {
			ImageView iv = (ImageView) v.findViewById(icon);
			iv.setVisibility(View.GONE);
		}
		// All four texts are cleared first, so a recycled row never keeps text from the entry it
		// showed before.
		TextView loggerText = (TextView) v.findViewById(top_left);
		loggerText.setText("");
		TextView timeText = (TextView) v.findViewById(top_right);
		timeText.setText("");
		TextView messageText = (TextView) v.findViewById(bot_left);
		messageText.setText("");
		TextView extraText = (TextView) v.findViewById(bot_right);
		extraText.setText("");

		// The row stays blank if the position lies past the end of the current list.
		if (position < entries.size()) {
			LogCapture.LogEntry entry = entries.get(position);
			// log name
			loggerText.setText(baseLoggerName(entry.getLogger()));
			// time
			timeText.setText(timestamp(entry.getTime()));
			// log message
			if (entry.getMsg().startsWith("{")) {
				// pretty JSON
				messageText.setText(pretty(entry.getMsg()));
			} else {
				messageText.setText(entry.getMsg());
			}
			// Example: level "INFO" matches no case and gets the grey background.
			if ("WARN".equals(entry.getLevel())) {
				v.setBackgroundColor(Color.parseColor("#fff899"));
			} else if ("ERROR".equals(entry.getLevel())) {
				v.setBackgroundColor(Color.parseColor("#ffd3d3"));
			} else if ("DEBUG".equals(entry.getLevel())) {
				v.setBackgroundColor(Color.parseColor("#c0e0ff"));
			} else {
				v.setBackgroundColor(Color.parseColor("#EEEEEE"));
			}
		}

		return v;
	}

	/**
	 * Parses the message as a JSON object and re-serializes it with 4-space indentation; text that
	 * fails to parse, such as "{abc", is returned unchanged.
	 */
	private CharSequence pretty(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			return json.toString(4);
		} catch (JSONException e) {
			return msg;
		}
	}

	/**
	 * Uses the local time zone, so 9:05:03 becomes "09:05:03".
	 */
	private String timestamp(long time) {
		Date date = new Date(time);
		return String.format("%1$02d:%2$02d:%3$02d", date.getHours(), date.getMinutes(), date.getSeconds());
	}

	private List<LogCapture.LogEntry> entries;

	@Override
	public synchronized int getCount() {
		return entries == null ? 0 : entries.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		// Out-of-range positions return a boxed 0L instead of throwing.
		return entries == null || position >= entries.size() ? (Object) 0L : entries.get(position);
	}

	@Override
	public synchronized long getItemId(int position) {
		// The id is assigned from a counter when the LogEntry is created, so it stays the same
		// across snapshot swaps.
		return entries.get(position).id;
	}
	
	/**
	 * A Handler made without a Looper binds to the creating thread's Looper, so the adapter must
	 * be created on the main thread.
	 */
	protected Handler moveToMainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (LogViewAdapter.this) {
                entries = (List<LogCapture.LogEntry>) msg.obj;
                notifyDataSetChanged();
            }
        }
    };
	
	/**
	 * This may run off the android main thread, so we have to handoff cleanly.
	 */
	@Override
	public void log(LogCapture.LogEntry newEntry, List<LogCapture.LogEntry> recentEntries) {
		// Only the history list is kept; newEntry is ignored because it is already the last
		// element of recentEntries.
		Message msg = moveToMainThreadHandler.obtainMessage();
		msg.obj = recentEntries;
		moveToMainThreadHandler.sendMessage(msg);
	}
	
	/**
	 * Cache of short logger names
	 */
	protected static ConcurrentHashMap<String, String> shortLoggerNames = new ConcurrentHashMap<String, String>();

	/**
	 * Double-checked cache lookup: "a.b.LogCapture" becomes "LogCapture", and each distinct long
	 * name is computed only once.
	 */
	public static String shortLoggerName(String longLoggerName) {
		String shortName = shortLoggerNames.get(longLoggerName);
		if (shortName == null) {
				synchronized (shortLoggerNames) {
					shortName = shortLoggerNames.get(longLoggerName);
					if (shortName == null) {
						shortName = longLoggerName;
						int pos = shortName.lastIndexOf('.');
						if (pos >= 0) {
							shortName = shortName.substring(pos + 1);
						}
						if (shortName.length() > LOGCAT_MAX) {
							shortName = shortName.substring(0, LOGCAT_MAX - 1) + "+";
						}
						shortLoggerNames.put(longLoggerName, shortName);
					}
				}
			}
			return shortName;
	}
	
	/**
	 * Keeps the text after the last dot, with no cache and no length limit.
	 */
	private CharSequence baseLoggerName(String loggerName) {
		int pos = loggerName.lastIndexOf('.');
		if (pos >= 0) {
			loggerName = loggerName.substring(pos + 1);
		}
		return loggerName;
	}
	
}
