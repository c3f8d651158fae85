/*
 * Holds one permission name string, in the nested permission class, for other code to reference.
 */
package one.mstudio.qrbar;

/**
 * Wrapper class for AndroidManifest.xml
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "one.totaltickets.sampleuser.LDBscannerdevice.permission.C2D_MESSAGE";
  }
}
