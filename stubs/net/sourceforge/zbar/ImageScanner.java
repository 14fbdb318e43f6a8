// Stand-in for ZBar's ImageScanner (ZBar is a native Android library that cannot load here):
// ZXing decodes the image's grey plane.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbol, int config, int value) {
        // ZXing chooses its own sampling, so the density settings change nothing here.
    }

    /** Returns the number of symbols found. */
    public int scanImage(Image image) {
        // This stub finds at most one code per frame, unlike ZBar, which reports every symbol.
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
                image.height, 0, 0, image.width, image.height, false);
        try {
            results.add(new Symbol(new MultiFormatReader()
                    .decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
