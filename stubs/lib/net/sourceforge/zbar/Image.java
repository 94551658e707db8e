/*
 * Stand-in for ZBar's net.sourceforge.zbar.Image (the ZBar Android Java API, whose classes come
 * with native libraries that cannot load on a JVM): a frame of width x height pixels in a fourcc
 * format. The scanner screen hands camera preview frames as "Y800" (8-bit grey), whose first
 * width x height bytes are the luminance plane (as in the NV21 preview frames it passes).
 */
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private byte[] data;

    /**
     * format is the fourcc: "Y800", the only one the app uses, and every planar YUV format starts
     * with the luminance plane, which is all the scanner reads.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    byte[] getData() {
        return data;
    }
}
