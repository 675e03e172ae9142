/*
 * Writes by arming foreground dispatch. write stores the text and routes tag intents to the main
 * activity, which passes them to onNewIntent. onNewIntent builds the two-record message, writes
 * it, and disarms through abortWritting. The single instance is shared, and the activity sets its
 * iLPMain in onCreate before any write.
 */
package lt.quabetor.android.lifepilot;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import lt.quabetor.android.esvg.eSVGThread;

/**
 * Writes a text to the next NFC tag the device touches: a launch record carrying the text as its
 * arguments, plus this app's Android application record. The activity forwards tag intents to onNewIntent.
 */
public class LPNFC
{
	private static LPNFC sInstance = null;
	public LifePilotMain iLPMain = null;
	/**
	 * Text waiting for a tag; while it is null, onNewIntent ignores tags.
	 */
	private String iPending = null;

	public static synchronized LPNFC getInstance()
	{
		if (sInstance == null)
			sInstance = new LPNFC();
		return sInstance;
	}

	public void write(String aText)
	{
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(iLPMain);
		if (nfc == null)
		{
			eSVGThread.LOG("NFC: no adapter");
			return;
		}
		iPending = aText;
		// SINGLE_TOP delivers the tag to the running activity through onNewIntent instead of
		// starting a new instance.
		Intent i = new Intent(iLPMain, iLPMain.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(iLPMain, 0, i, PendingIntent.FLAG_MUTABLE);
		// With null filters and tech lists, every tag seen while the activity is in the foreground
		// is dispatched to it.
		nfc.enableForegroundDispatch(iLPMain, pi, null, null);
	}

	public void abortWritting()
	{
		iPending = null;
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(iLPMain);
		if (nfc != null)
			nfc.disableForegroundDispatch(iLPMain);
	}

	public void onNewIntent(Intent aIntent)
	{
		Tag tag = aIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (iPending == null || tag == null)
			return;
		try
		{
			NdefLaunchAppRecord launch = new NdefLaunchAppRecord(iPending);
			launch.AddPlatformAppId(NdefLaunchAppRecord.WINDOWS, iLPMain.getPackageName());
			NdefMessage msg = new NdefMessage(new NdefRecord[] { launch.ComposeRecord(), NdefRecord.createApplicationRecord(iLPMain.getPackageName()) });
			Ndef ndef = Ndef.get(tag);
			ndef.connect();
			ndef.writeNdefMessage(msg);
			ndef.close();
			// The pending text is cleared only after a successful write. After a failure it stays
			// set and dispatch stays armed, so touching another tag tries again.
			abortWritting();
		}
		catch (Exception e)
		{
			eSVGThread.LOG("NFC write failed: " + e);
		}
	}
}
