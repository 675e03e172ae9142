/*
 * Decodes eleven embedded images into bitmaps for the BitmapSet interface. It reads each image
 * from a static byte array in its own numbered class. Every getter builds a new stream over its
 * array and runs the shared decodeBitmap, so each call yields a separately allocated Bitmap rather
 * than a cached one. Decoding failures and out-of-memory errors both surface as a null return
 * rather than an exception.
 */
package com.dorrizo.usercontext.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage01;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage02;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage03;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage04;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage05;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage06;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage07;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage08;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage09;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage10;
import com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages.DefaultImage11;

import java.io.ByteArrayInputStream;

/**
 * Decodes the embedded bitmaps of this set.
 */
public class DefaultBitmapSet implements BitmapSet {

  /**
   * Logger for this class, used only when a decode runs out of memory.
   */
  private final static Logger logger = AppUtils.newLogger(DefaultBitmapSet.class.getName());

  @Override
  public final Bitmap getImage01(){
    // getImage01 to getImage11 differ only in which array they read, and each getter number
    // matches the class with the same number.
    return decodeBitmap(new ByteArrayInputStream(DefaultImage01.data));
  }

  @Override
  public final Bitmap getImage02(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage02.data));
  }

  @Override
  public final Bitmap getImage03(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage03.data));
  }

  @Override
  public final Bitmap getImage04(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage04.data));
  }

  @Override
  public final Bitmap getImage05(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage05.data));
  }

  @Override
  public final Bitmap getImage06(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage06.data));
  }

  @Override
  public final Bitmap getImage07(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage07.data));
  }

  @Override
  public final Bitmap getImage08(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage08.data));
  }

  @Override
  public final Bitmap getImage09(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage09.data));
  }

  @Override
  public final Bitmap getImage10(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage10.data));
  }

  @Override
  public final Bitmap getImage11(){
    return decodeBitmap(new ByteArrayInputStream(DefaultImage11.data));
  }

  /**
   * Catching OutOfMemoryError stops a failed decode of a large image from propagating up through
   * the getter. In that case bitmap stays null, which is the same value BitmapFactory returns for
   * data it cannot read, so callers see one failure signal.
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
