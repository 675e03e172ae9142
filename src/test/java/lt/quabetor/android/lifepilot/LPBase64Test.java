package lt.quabetor.android.lifepilot;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LPBase64Test
{
	@Test
	public void decodesWhatEncode64WroteAsUtf8()
	{
		// "Kø" is encoded from its UTF-8 bytes 4B C3 B8
		assertEquals("K\u00f8", new LPBase64().decode64("S8O4"));
	}
}
