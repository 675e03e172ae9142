/*
 * Turns eleven embedded byte arrays into Android bitmaps, one getter per image, as an
 * implementation of BitmapSet. Each getter wraps its static array in a new stream and passes it to
 * decodeBitmap. Every call therefore decodes again and returns a new Bitmap, and nothing is cached
 * between calls except the logger. A getter returns null when the bytes cannot be decoded or
 * memory runs out, so callers must check the result.
 */
package com.dorrizo.usercontext.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage01;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage02;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage03;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage04;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage05;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage06;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage07;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage08;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage09;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage10;
import com.dorrizo.usercontext.internal.graphics.bitmaps.altimages.AltImage11;

import java.io.ByteArrayInputStream;

/**
 * Decodes the embedded bitmaps of this set.
 */
public class AltBitmapSet implements BitmapSet {

  /**
   * Class-wide logger, used only to report a decode that ran out of memory.
   */
  private final static Logger logger = AppUtils.newLogger(AltBitmapSet.class.getName());

  @Override
  public final Bitmap getImage01(){
    // A new stream on each call starts reading at the first byte. A stream kept between calls
    // would already be at its end by the second call.
    return decodeBitmap(new ByteArrayInputStream(AltImage01.data));
  }

  @Override
  public final Bitmap getImage02(){
    return decodeBitmap(new ByteArrayInputStream(AltImage02.data));
  }

  @Override
  public final Bitmap getImage03(){
    return decodeBitmap(new ByteArrayInputStream(AltImage03.data));
  }

  @Override
  public final Bitmap getImage04(){
    return decodeBitmap(new ByteArrayInputStream(AltImage04.data));
  }

  @Override
  public final Bitmap getImage05(){
    return decodeBitmap(new ByteArrayInputStream(AltImage05.data));
  }

  @Override
  public final Bitmap getImage06(){
    return decodeBitmap(new ByteArrayInputStream(AltImage06.data));
  }

  @Override
  public final Bitmap getImage07(){
    return decodeBitmap(new ByteArrayInputStream(AltImage07.data));
  }

  @Override
  public final Bitmap getImage08(){
    return decodeBitmap(new ByteArrayInputStream(AltImage08.data));
  }

  @Override
  public final Bitmap getImage09(){
    return decodeBitmap(new ByteArrayInputStream(AltImage09.data));
  }

  @Override
  public final Bitmap getImage10(){
    return decodeBitmap(new ByteArrayInputStream(AltImage10.data));
  }

  @Override
  public final Bitmap getImage11(){
    return decodeBitmap(new ByteArrayInputStream(AltImage11.data));
  }

  /**
   * Returns null in two cases: BitmapFactory cannot decode the bytes, or decoding throws
   * OutOfMemoryError. The error is logged at debug level and does not propagate to the caller.
   */
  private static Bitmap decodeBitmap(ByteArrayInputStream byteArrayInputStream){
    Bitmap bitmap = null;
    try{
      bitmap = BitmapFactory.decodeStream(byteArrayInputStream);
     } catch (OutOfMemoryError e){
      logger.d("Can't decode bitmap, Out of Memory Error: " + e.getLocalizedMessage());
    }
    return bitmap;
  }
}
