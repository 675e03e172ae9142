package com.dorrizo.usercontext.protocol;

/** A content search; see QueryForAnyAttributes. */
public abstract class Query {
}
