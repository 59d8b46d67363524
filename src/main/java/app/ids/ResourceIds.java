package app.ids;

/** Resource id table. */
public final class ResourceIds {
  public static final int[] resourceIds = {0x7f040457};
}
