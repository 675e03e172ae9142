// The device's camera: a picture it takes is a real (small) JPEG image.
package enginehost;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera
{
	@RealObject
	private Camera real;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback aShutter, Camera.PictureCallback aRaw, Camera.PictureCallback aJpeg)
	{
		if (aShutter != null)
			aShutter.onShutter();
		// Unlike Android, aRaw is never called, and the JPEG is always 64 x 48, whatever picture
		// size the parameters set.
		if (aJpeg != null)
		{
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			aJpeg.onPictureTaken(out.toByteArray(), real);
		}
	}
}
