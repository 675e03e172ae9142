/*
 * Gathers what the application registers with: getRegistrationInfo packs the API key, the opt-in
 * flag, the package name and a signing fingerprint, computed on each call, into
 * ApplicationCredentials.
 */
package com.dorrizo.usercontext.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dorrizo.usercontext.protocol.ApplicationCredentials;

import java.security.MessageDigest;

/** What this application registers with: its API key, signing fingerprint and package name. */
public class ApiClient {
  private final Context context;
  private final String apiKey;
  private final boolean customOptIn;

  public ApiClient(Context context, String apiKey, boolean customOptIn) {
    // Prefers the application context and falls back to the given one only when that returns null.
    this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    this.apiKey = apiKey;
    this.customOptIn = customOptIn;
  }

  public Context getContext() {
    return context;
  }

  public ApplicationCredentials getRegistrationInfo() {
    return new ApplicationCredentials(apiKey, fingerprint(), context.getPackageName(), customOptIn);
  }

  /** SHA-1 of the first signing certificate, as hex; empty when the package has none. */
  private String fingerprint() {
    try {
      Signature[] signatures = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
      if (signatures == null || signatures.length == 0) return "";
      StringBuilder sb = new StringBuilder();
      // Each digest byte becomes two uppercase hex digits, so the 20-byte SHA-1 gives 40
      // characters.
      for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
        sb.append(String.format("%02X", b));
      }
      return sb.toString();
    } catch (Exception e) {
      return "";
    }
  }
}
