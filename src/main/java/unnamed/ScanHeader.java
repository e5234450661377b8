/*
 * Reads a JPEG scan header from the stream through JpegDecoder's byte and word readers and builds
 * one ScanComponent per component. n counts every byte consumed, including the two length bytes.
 * At the end n is checked against the declared length.
 */
package unnamed;

import java.io.InputStream;

public final class ScanHeader
{
    private int headerLength;
    public int numScanComponents;
    public ScanComponent[] components;
    private final JpegDecoder decoder;

    public ScanHeader(final JpegDecoder decoder) {
        this.decoder = decoder;
    }

    public final int readScanHeader(final InputStream inputStream) {
        int n = 0;
        this.headerLength = JpegDecoder.readWord(this.decoder, inputStream);
        n += 2;
        this.numScanComponents = JpegDecoder.readByte(this.decoder, inputStream);
        ++n;
        this.components = new ScanComponent[this.numScanComponents];
        for (int i = 0; i < this.numScanComponents; ++i) {
            this.components[i] = new ScanComponent();
            // This check runs only before each component is read, not after the last one.
            if (n > this.headerLength) {
                JpegDecoder.error("ERROR: scan header format error");
            }
            this.components[i].componentId = JpegDecoder.readByte(this.decoder, inputStream);
            ++n;
            final int byte1 = JpegDecoder.readByte(this.decoder, inputStream);
            ++n;
            // The high nibble gives the DC table and the low nibble the AC table; for example,
            // 0x10 gives DC 1 and AC 0.
            this.components[i].dcTable = byte1 >> 4;
            this.components[i].acTable = (byte1 & 0xF);
        }
        // The JPEG standard puts three more bytes here (spectral start, spectral end, successive
        // approximation); they are read and discarded.
        JpegDecoder.readByte(this.decoder, inputStream);
        ++n;
        JpegDecoder.readByte(this.decoder, inputStream);
        ++n;
        JpegDecoder.readByte(this.decoder, inputStream);
        ++n;
        // Example: one component gives 2 + 1 + 2 + 3 = 8, which is the declared length a
        // one-component scan carries.
        if (n != this.headerLength) {
            JpegDecoder.error("ERROR: scan header format error [count!=Ns]");
        }
        return 1;
    }
}
