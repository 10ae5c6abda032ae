package com.zentavik.holophoto;

public final class R {
  private R() {}
}
