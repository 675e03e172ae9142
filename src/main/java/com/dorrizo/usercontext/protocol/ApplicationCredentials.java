package com.dorrizo.usercontext.protocol;

/** What an application registers with: API key, signing fingerprint, package name and opt-in mode. */
public class ApplicationCredentials {
  private String apiKey;
  private String fingerprint;
  private String packageName;
  private boolean customOptIn;

  public ApplicationCredentials(String apiKey, String fingerprint, String packageName, boolean customOptIn) {
    this.apiKey = apiKey;
    this.fingerprint = fingerprint;
    this.packageName = packageName;
    this.customOptIn = customOptIn;
  }

  public String getApiKey() { return apiKey; }
  public String getFingerprint() { return fingerprint; }
  public String getPackageName() { return packageName; }
  public boolean isCustomOptIn() { return customOptIn; }
}
