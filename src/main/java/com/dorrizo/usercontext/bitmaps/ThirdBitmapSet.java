/*
 * Supplies eleven bitmaps decoded from byte arrays compiled into the app, fulfilling the BitmapSet
 * contract. Each numbered getter pairs with the class of the same number, opens a new stream over
 * that class's data and delegates to decodeBitmap. No decoded image is kept, so repeated calls
 * cost a full decode and a new allocation each time. A null result means the data could not be
 * decoded or memory was exhausted.
 */
package com.dorrizo.usercontext.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage01;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage02;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage03;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage04;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage05;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage06;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage07;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage08;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage09;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage10;
import com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages.ThirdImage11;

import java.io.ByteArrayInputStream;

/**
 * Decodes the embedded bitmaps of this set.
 */
public class ThirdBitmapSet implements BitmapSet {

  /**
   * Class-wide logger that records out-of-memory decode failures.
   */
  private final static Logger logger = AppUtils.newLogger(ThirdBitmapSet.class.getName());

  @Override
  public final Bitmap getImage01(){
    // The stream is never closed, and it does not need to be, because closing a
    // ByteArrayInputStream has no effect and it holds no system resource.
    return decodeBitmap(new ByteArrayInputStream(ThirdImage01.data));
  }

  @Override
  public final Bitmap getImage02(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage02.data));
  }

  @Override
  public final Bitmap getImage03(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage03.data));
  }

  @Override
  public final Bitmap getImage04(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage04.data));
  }

  @Override
  public final Bitmap getImage05(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage05.data));
  }

  @Override
  public final Bitmap getImage06(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage06.data));
  }

  @Override
  public final Bitmap getImage07(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage07.data));
  }

  @Override
  public final Bitmap getImage08(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage08.data));
  }

  @Override
  public final Bitmap getImage09(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage09.data));
  }

  @Override
  public final Bitmap getImage10(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage10.data));
  }

  @Override
  public final Bitmap getImage11(){
    return decodeBitmap(new ByteArrayInputStream(ThirdImage11.data));
  }

  /**
   * Shared by all eleven getters. It returns the decoded bitmap, or null when BitmapFactory does
   * not recognise the bytes as an image or when an OutOfMemoryError is caught and logged.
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
