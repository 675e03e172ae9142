/*
 * Picks camera preview and picture sizes whose dimension lies nearest a requested width, and lists
 * the supported preview formats and frame rates as semicolon-joined strings; each method reads
 * only the Camera.Parameters passed in and keeps no state.
 */
package lt.quabetor.android.lifepilot;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.List;

public class LPCamSize
{

public Size getPreviewSize(Camera.Parameters parameters,int iWidth, int iHeight)
	{
	Size okSize = null;
	// Sizes that differ from iWidth by 2000 or more never win; if no 4:3 size beats this,
	// bestIndex stays 0 and the first listed size is returned.
	int smallestDiff = 2000;
	int bestIndex = 0;
	List<Size> l = parameters.getSupportedPreviewSizes();
	if (l != null)
		{
		int i;
		for (i = 0; i < l.size(); i++)
			{
			Size s = l.get(i);
			// The height is what gets compared with iWidth; for 640x480, 480*4/3 is 640, so the
			// size counts as 4:3 and a request of 480 gives diff 0.
			int w = s.height;
			// only 4:3 (or 3:4) sizes are considered
			if (w * 4 / 3 == s.width || w * 3 / 4 == s.width)
				{
				System.out.println("cam sizes: " + s.width + "," + s.height);
				int diff = Math.abs(iWidth - w);
				System.out.println("diff=" + w + "," + iWidth + "," + diff + "," + smallestDiff + "," + i);
				if (diff < smallestDiff)
					{
					smallestDiff = diff;
					bestIndex = i;
					}
				}
			}

		okSize = l.get(bestIndex);

		System.out.println("i=" + bestIndex + "," + okSize.width + "," + okSize.height);
		}
	else
		{
		System.out.println("!getSupportedPreviewSizes");
		}
	return okSize;
	}

public String getViewAngles(Camera.Parameters parameters)
	{
	String res = "";
	return res;
	}

public String getPreviewFormats(Camera.Parameters parameters)
	{
	String res = "";
	List<Integer> l1 = parameters.getSupportedPreviewFormats();
	if (l1 != null)
		{
		int i;
		for (i = 0; i < l1.size(); i++)
			{
			int f = l1.get(i);
			// Each value is followed by a semicolon, so formats 17 and 20 give "17;20;"; a null
			// list gives an empty string.
			res += f + ";";
			}
		}
	return res;
	}

public String getPreviewFrameRates(Camera.Parameters parameters)
	{
	String res = "";
	List<Integer> l1 = parameters.getSupportedPreviewFrameRates();
	if (l1 != null)
		{
		int i;
		for (i = 0; i < l1.size(); i++)
			{
			int f = l1.get(i);
			res += f + ";";
			}
		}
	return res;
	}

public Size getPicSize(Camera.Parameters parameters,int iWidth, int iHeight)
	{
	Size pic = null;
	// This search compares widths, ignores aspect ratio and accepts only differences under 1000,
	// falling back to the first size.
	int smallestDiff = 1000;
	int bestIndex = 0;
	List<Size> l = parameters.getSupportedPictureSizes();
	if (l != null)
		{
		for (int i = 0; i < l.size(); i++)
			{
			Size s = l.get(i);
			int w = s.width;
			int diff = Math.abs(iWidth - w);
			if (diff < smallestDiff)
				{
				smallestDiff = diff;
				bestIndex = i;
				}
			}
		pic = l.get(bestIndex);
		}
	else
		{
		System.out.println("!getSupportedPictureSizes");
		}
	return pic;
	}

}
