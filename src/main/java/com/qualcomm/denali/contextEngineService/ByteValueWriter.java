/*
 * Stores a value in ContentValues under the given key, treating it as a Byte.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;

final class ByteValueWriter
  implements DBUtil.ValueWriter
{
  @Override
  public final void putByte(ContentValues values, String key, Object value)
  {
    // A non-Byte value throws ClassCastException, and a null value is stored as null.
    values.put(key, (Byte)value);
  }
}
