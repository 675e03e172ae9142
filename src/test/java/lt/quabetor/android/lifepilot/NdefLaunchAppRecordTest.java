/*
 * Builds a launch-app record with one Android package id under Robolectric and checks its composed
 * payload byte for byte.
 */
package lt.quabetor.android.lifepilot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;

/** The launch-app record written to an NFC tag. */
@RunWith(RobolectricTestRunner.class)
public class NdefLaunchAppRecordTest
{
	@Test
	public void recordHoldsEveryPlatformItCounts() throws Exception
	{
		NdefLaunchAppRecord r = new NdefLaunchAppRecord("a");
		r.AddPlatformAppId("Android", "pkg");
		// 7 and 3 are the lengths of Android and pkg.
		byte[] want = { 0, 1, 7, 'A', 'n', 'd', 'r', 'o', 'i', 'd', 3, 'p', 'k', 'g', 0, 1, 'a' };
		assertArrayEquals(want, r.ComposeRecord().getPayload());
	}
}
