/*
 * Stand-in for ZBar's net.sourceforge.zbar.ImageScanner (the ZBar Android Java API): ZBar's Java
 * classes come with native libraries (libzbarjni, libiconv) that cannot load on a JVM, so this one
 * hands the decoding to ZXing (com.google.zxing:core). It reads the frame's first width x height
 * bytes as the luminance plane and finds every QR code or barcode in it, scanning the frame as
 * given and turned a quarter, as ZBar scans both along rows and along columns.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /**
     * ZBar's scan densities only trade accuracy for speed; ZXing always reads the whole frame, so
     * the settings are accepted and have no effect.
     */
    public void setConfig(int symbology, int config, int value) {
    }

    /**
     * Scans the frame and returns the number of codes found; getResults() then holds them.
     */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        Set<String> texts = new LinkedHashSet<>();
        texts.addAll(decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
        if (texts.isEmpty())
            texts.addAll(decode(new PlanarYUVLuminanceSource(turn(data, width, height), height, width, 0, 0, height, width, false)));
        for (String text : texts)
            found.add(new Symbol(text));
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private static List<String> decode(LuminanceSource source) {
        List<String> texts = new ArrayList<>();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (Result result : results)
                texts.add(result.getText());
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return texts;
    }

    /** The luminance plane turned a quarter clockwise: height x width. */
    private static byte[] turn(byte[] data, int width, int height) {
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                turned[x * height + (height - 1 - y)] = data[y * width + x];
        }
        return turned;
    }
}
