package com.braretor.asst;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
