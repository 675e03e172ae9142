package lt.quabetor.android.lifepilot;

/** Base64 encoding for LPBase64, on android.util.Base64. */
public class Base64
{
	public static String encodeBytes(byte[] aSource)
	{
		return android.util.Base64.encodeToString(aSource, android.util.Base64.NO_WRAP);
	}
}
