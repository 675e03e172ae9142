// The device's media provider, as far as the app's camera intents need it: its file scan finds no
// media entry for the output file (an empty answer), so the intent keeps its file:// uri.
package enginehost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class DeviceMediaProvider extends ContentProvider
{
	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		return new Bundle();
	}

	@Override
	public boolean onCreate() { return true; }

	@Override
	public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }

	@Override
	public String getType(Uri u) { return null; }

	@Override
	public Uri insert(Uri u, ContentValues v) { return null; }

	@Override
	public int delete(Uri u, String s, String[] a) { return 0; }

	@Override
	public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
