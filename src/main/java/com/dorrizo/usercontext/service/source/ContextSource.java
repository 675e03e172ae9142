package com.dorrizo.usercontext.service.source;

import com.dorrizo.usercontext.impl.InterestPermission;
import com.dorrizo.usercontext.internal.context.convert.ContextConverter;

/** A source of the user's context, gated by the interest permission. */
public class ContextSource {
  private final InterestPermission permission;
  private final ContextConverter converter;

  public ContextSource(InterestPermission permission, ContextConverter converter) {
    this.permission = permission;
    this.converter = converter;
  }
}
