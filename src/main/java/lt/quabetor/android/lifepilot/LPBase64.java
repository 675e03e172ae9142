package lt.quabetor.android.lifepilot;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

// Base64 helper
public class LPBase64
{
	/**
	 * 65 symbols; index 64 is the '=' padding.
	 */
	private static final String keyStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	LPBase64() {}

	public String encode64(String inputStr)
	{
		String output = "";
		try
		{
			output = Base64.encodeBytes(inputStr.getBytes("UTF8"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Decodes each group of 4 chars into up to 3 bytes, e.g. "TWFu": T=19, W=22 gives
	 * (19<<2)|(22>>4) = 77 = 'M', and reads the bytes as UTF-8, as encode64 wrote them. The input
	 * length must be a multiple of 4 and not 0, or charAt throws.
	 */
	public String decode64(String input)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int i = 0;
		do
		{
			int enc1 = keyStr.indexOf(input.charAt(i++));
			int enc2 = keyStr.indexOf(input.charAt(i++));
			int enc3 = keyStr.indexOf(input.charAt(i++));
			int enc4 = keyStr.indexOf(input.charAt(i++));
			int chr1 = (enc1 << 2) | (enc2 >> 4);
			int chr2 = ((enc2 & 15) << 4) | (enc3 >> 2);
			int chr3 = ((enc3 & 3) << 6) | enc4;
			{
				output.write(chr1);
			}
			// index 64 is the '=' padding
			if(enc3 != 64)
			{
				output.write(chr2);
			}
			if(enc4 != 64)
			{
				output.write(chr3);
			}
		} while (i < input.length());
		return new String(output.toByteArray(), Charset.forName("UTF-8"));
	}
}
