package pl.edu.velrilia.vulcan_native;

public final class R {
  private R() {}
}
