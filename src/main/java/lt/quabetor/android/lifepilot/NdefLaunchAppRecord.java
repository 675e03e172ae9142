package lt.quabetor.android.lifepilot;

import android.annotation.SuppressLint;
import android.nfc.NdefRecord;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class NdefLaunchAppRecord {
	public static final String WINDOWS = "Windows";	
	public static final String WINDOWS_PHONE = "WindowsPhone";	
	
	
	private String _arguments;
	public String GetArguments(){
		return _arguments;
	}
	private void SetArguments(String aArguments) {
		_arguments = aArguments;
	} 
	
	private HashMap<String, String> PlatformIds = null;
	public int CountPlatforms(){
		return PlatformIds == null ? 0 : PlatformIds.size();
	}
	
	
	public NdefLaunchAppRecord(String aArguments) throws Exception {
        SetArguments(aArguments);
	}
	
	
	/**
	 * Record type bytes, sent with TNF_ABSOLUTE_URI and an empty id.
	 */
	private static byte[] WindowsLaunchAppType = new byte[]{ 119, 105, 110, 100, 111, 119, 115, 46, 99, 111, 109, 47, 76, 97, 117, 110, 99, 104, 65, 112, 112 };
    @SuppressLint("NewApi")
    public NdefRecord ComposeRecord() throws Exception{
    	AssemblePayload();
    	NdefRecord ndefRec = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, WindowsLaunchAppType, new byte[0], Payload);
    	return ndefRec;
    }

	public void AddPlatformAppId(String platform, String appId) throws Exception {
	    //app ids are not validated per platform
	    if (platform.equals(WINDOWS_PHONE)) {
	    } else if (platform.equals(WINDOWS)) {
	    } else {
	    }
	
	    if (PlatformIds == null) PlatformIds = new HashMap<String, String>();
	    PlatformIds.put(platform, appId);
	}
	
	
	
	private byte[] Payload = null;
	private void SetPayloadAndParse(byte[] payload, boolean parseNewPayload) {
		Payload = payload;
	}
	
	
	
	/**
	 * Payload layout: 2-byte big-endian platform count, then for Windows Phone, Windows and then
	 * any other platform a 1-byte name length, the name, a 1-byte app id length and the app id, and
	 * last a 2-byte big-endian argument length and the UTF-8 arguments. Returns false and leaves
	 * Payload unchanged when no app id was added.
	 */
	private boolean AssemblePayload() throws Exception
    {
        if (PlatformIds == null || PlatformIds.size() == 0)
            return false;

        ByteArrayOutputStream m = new ByteArrayOutputStream();
            // Two platforms give 0x00 0x02.
            m.write(((byte)((short)PlatformIds.size() >>8 & 0xff))); // Platform Count
            m.write(((byte)((short)PlatformIds.size() & 0xff)));

            WritePlatformRec(WINDOWS_PHONE, m);
            WritePlatformRec(WINDOWS, m);
            for (String platform : PlatformIds.keySet())
                if (!platform.equals(WINDOWS_PHONE) && !platform.equals(WINDOWS))
                    WritePlatformRec(platform, m);
            
            byte[] encodedArguments = _arguments.getBytes("UTF-8");
            
            // Counts UTF-8 bytes, not characters; 300 bytes give 0x01 0x2C.
            m.write(((byte)((short)encodedArguments.length >>8 & 0xff))); // Arguments Length
            m.write(((byte)((short)encodedArguments.length & 0xff)));

            m.write(encodedArguments, 0, encodedArguments.length);

            SetPayloadAndParse ( m.toByteArray(), false);
        return true;
    }

	private void WritePlatformRec(String aPlatID, ByteArrayOutputStream m) throws Exception{
		String platRec = PlatformIds.get(aPlatID);
		
		
		// Platforms without an app id are skipped.
		if(platRec == null) return;

		byte[] encodedPlatform = aPlatID.getBytes("UTF-8");
		byte[] encodedAppId = platRec.getBytes("UTF-8");
		
		// Only the low 8 bits of the length are written, so each encoded string must stay under
		// 256 bytes.
		m.write((byte)encodedPlatform.length);//Platform Length
		m.write(encodedPlatform, 0, encodedPlatform.length);
		
		m.write((byte)encodedAppId.length);//AppId Length
		m.write(encodedAppId, 0, encodedAppId.length);
	}

}
