package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;

final class AndroidBrowserHistoryPluginImpl$1
  implements DBUtil.ValueWriter
{
  @Override
  public final void putByte(ContentValues paramContentValues, String paramString, Object paramObject)
  {
    // Value must be a Byte or null, else ClassCastException.
    paramContentValues.put(paramString, (Byte)paramObject);
  }
}
