/*
 * Declares an Activity subclass that adds no members of its own.
 */
package lt.quabetor.android.lifepilot;

import android.app.Activity;

public class LPCamActivity extends Activity 
{
}
