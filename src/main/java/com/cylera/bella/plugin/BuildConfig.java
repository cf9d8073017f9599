package com.cylera.bella.plugin;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
