/*
 * Checks that AesCipher round-trips text in both of its key modes, and that a protocol object
 * survives a JSON round trip through JsonFormatter and AppUtils.fromJson.
 */
package com.zalsavo.gojira.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.content.ContentAttributes;
import com.zalsavo.faar.protocol.content.ContentDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

	@Test
	public void decryptGivesBackTheTextInBothKeyModes() throws Exception {
		for (boolean seeded : new boolean[] {true, false}) {
			AesCipher cipher = new AesCipher(seeded);
			String secret = cipher.encrypt("harbour-key", "Kalundborg 4400");
			// The ciphertext is expected to contain only uppercase hex digits.
			assertTrue(secret.matches("[0-9A-F]+"));
			assertNotEquals("Kalundborg 4400", secret);
			// A fresh cipher of the same mode decrypts the text, so the key depends only on the
			// password and the mode, not on the instance that encrypted.
			assertEquals("Kalundborg 4400", new AesCipher(seeded).decrypt("harbour-key", secret));
		}
	}

	@Test
	public void protocolObjectsGoThroughJson() {
		ContentDescriptor d = new ContentDescriptor();
		d.setUuid("c-1");
		d.setExpires(42L);
		ContentAttributes a = new ContentAttributes();
		a.add("XD", "open");
		d.setContentAttributes(a);
		ContentDescriptor back = AppUtils.fromJson(JsonFormatter.toJson(d), ContentDescriptor.class);
		assertEquals("c-1", back.getUuid());
		// expires is a Long, so the expected 42 is boxed for the comparison.
		assertEquals(Long.valueOf(42L), back.getExpires());
		assertEquals("open", back.getContentAttributes().get("XD"));
	}
}
