package com.dorrizo.usercontext.connector;

import android.graphics.Bitmap;

import java.util.List;

/** One switch of the privacy controls, with optional child switches. */
public interface PrivacyControl {
  String getName();

  String getDescription();

  Bitmap getIcon();

  void setEnabled(boolean enabled);

  boolean isEnabled();

  List<PrivacyControl> getChildren();
}
