/*
 * One rectangular tile of the GL canvas, holding an int pixel array of iWdt x iHgt placed at (iX,
 * iY). Update hands the array and its rectangle to eSVGThread.SetGLBuf.
 */
package lt.quabetor.android.esvg;

import java.nio.IntBuffer;

public class eSVGGLCanvasTile 
{
	
	public int[]  iBmpRGBBuffer = null;
	public IntBuffer iBMPIntBuffer = null;
	public int iWdt = 256;
	public int iHgt = 256;
	public int iX = 0;
	public int iY = 0;
	public int[]  texture = new int[1];
	public int iIndex = 0;
	public eSVGThread	 iESVGThread = null;

	public eSVGGLCanvasTile(int aIndex,int aX,int aY,int aWdt,int aHgt,eSVGThread aESVGThread)
	{
		iESVGThread = aESVGThread;
		iX = aX;
		iY = aY;
		iWdt = aWdt;
		iHgt = aHgt;
		iIndex = aIndex;
		iBmpRGBBuffer = new int[iWdt * iHgt];
		// The IntBuffer wraps the same array, so pixels written through either one are seen
		// through the other.
		iBMPIntBuffer = IntBuffer.wrap(iBmpRGBBuffer);
	}
	
	void Update()
	{
		eSVGThread.SetGLBuf(iBmpRGBBuffer,iX,iY,iWdt,iHgt);
	}


}
