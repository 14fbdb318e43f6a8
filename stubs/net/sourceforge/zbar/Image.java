// Stand-in for ZBar's Image (ZBar is a native Android library that cannot load here): a frame
// whose first width * height bytes are its grey (Y800) plane.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    /**
     * This stub ignores format, unlike ZBar, which keeps it with the image.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
