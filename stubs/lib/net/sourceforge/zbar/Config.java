/*
 * Stand-in for ZBar's net.sourceforge.zbar.Config (the ZBar Android Java API, whose classes come
 * with native libraries that cannot load on a JVM). Only the two settings the scanner screen sets.
 */
package net.sourceforge.zbar;

public class Config {
    /** Scan density along x (every n-th column); ZBar's ZBAR_CFG_X_DENSITY. */
    public static final int X_DENSITY = 0x100;
    /** Scan density along y (every n-th row); ZBar's ZBAR_CFG_Y_DENSITY. */
    public static final int Y_DENSITY = 0x101;
}
