package com.dorrizo.usercontext;

/** Result of an asynchronous connector call. */
public interface Callback<T> {
  void success(T result);

  void failure(int errorCode, String errorMessage);
}
