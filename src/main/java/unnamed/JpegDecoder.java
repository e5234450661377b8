package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Baseline JPEG decoder: sequential Huffman, 8-bit samples, one (grey) or three (YCbCr)
 * components, restart markers. It fills the loader's width, height and opaque ARGB pixels.
 */
public final class JpegDecoder
{
    /**
     * Maps a position in zigzag order to its row-major index in the 8x8 block.
     */
    private static final int[] ZIGZAG = { 0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63 };
    // COS[x * 8 + u] = C(u) / 2 * cos((2x + 1) * u * pi / 16), the 1-D inverse DCT basis.
    private static final float[] COS = new float[64];
    /**
     * Tables are kept in zigzag order, as read, and are indexed by id 0..3.
     */
    private final int[][] quantTables = new int[4][64];
    // Index class * 4 + id (class 0 DC, 1 AC); each entry is { mincode, maxcode, valptr, values }.
    private final int[][][] huffTables = new int[8][][];
    private int width;
    private int height;
    private int[] componentIds;
    private int[] hSampling;
    private int[] vSampling;
    private int[] quantIds;
    private int hMax;
    private int vMax;
    private int mcusX;
    private int mcusY;
    private int[][] planes;
    private int[] planeWidths;
    private int[] predictions;
    private int restartInterval;
    /**
     * A marker met inside entropy data. Once it is set, readBit supplies zero bits, and nextMarker
     * returns it first.
     */
    private int marker;
    private int bitBuffer;
    private int bitCount;
    private InputStream in;

    static {
        for (int x = 0; x < 8; ++x) {
            for (int u = 0; u < 8; ++u) {
                COS[x * 8 + u] = (float)(((u == 0) ? Math.sqrt(0.5) : 1.0) / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16));
            }
        }
    }

    public static void error(final String message) {
        throw new RuntimeException(message);
    }

    /**
     * An IOException from the stream is reported the same way as end of data, as a
     * RuntimeException.
     */
    public static int readByte(final JpegDecoder decoder, final InputStream inputStream) {
        int b = -1;
        try {
            b = inputStream.read();
        }
        catch (IOException ex) {}
        if (b < 0) {
            error("ERROR: unexpected end of JPEG data");
        }
        return b;
    }

    public static int readWord(final JpegDecoder decoder, final InputStream inputStream) {
        return readByte(decoder, inputStream) << 8 | readByte(decoder, inputStream);
    }

    public final void decode(final InputStream inputStream, final ImageLoader loader) {
        this.in = inputStream;
        if (readByte(this, inputStream) != 0xFF || readByte(this, inputStream) != 0xD8) {
            error("ERROR: not a JPEG stream");
        }
        while (true) {
            final int m = this.nextMarker();
            if (m == 0xD9) {
                break;
            }
            if (m == 0xDB) {
                this.readQuantTables();
            }
            else if (m == 0xC4) {
                this.readHuffmanTables();
            }
            else if (m == 0xC0 || m == 0xC1) {
                this.readFrame();
            }
            else if (m >= 0xC2 && m <= 0xCF && m != 0xC8 && m != 0xCC) {
                error("ERROR: unsupported JPEG frame type");
            }
            else if (m == 0xDD) {
                // The segment length is skipped. An interval of 0 turns restart handling off.
                readWord(this, inputStream);
                this.restartInterval = readWord(this, inputStream);
            }
            else if (m == 0xDA) {
                if (this.planes == null) {
                    error("ERROR: scan before frame");
                }
                this.readScan(new ScanHeader(this));
            }
            else if (m < 0xD0 || m > 0xD7) {
                // APPn, COM and other segments are skipped.
                for (int length = readWord(this, inputStream) - 2; length > 0; --length) {
                    readByte(this, inputStream);
                }
            }
        }
        if (this.planes == null) {
            error("ERROR: no image in JPEG stream");
        }
        this.toPixels(loader);
    }

    private int nextMarker() {
        if (this.marker != 0) {
            final int m = this.marker;
            this.marker = 0;
            return m;
        }
        int b;
        do {
            // Skip to the next 0xFF, collapse fill bytes, and treat FF 00 as stuffed data rather
            // than a marker.
            while (readByte(this, this.in) != 0xFF) {}
            do {
                b = readByte(this, this.in);
            } while (b == 0xFF);
        } while (b == 0);
        return b;
    }

    private void readQuantTables() {
        // Each table takes 1 + 64 bytes at 8-bit precision, or 1 + 128 bytes at 16-bit.
        for (int length = readWord(this, this.in) - 2; length > 0; length -= 65) {
            final int pq = readByte(this, this.in);
            final int[] table = this.quantTables[pq & 3];
            for (int k = 0; k < 64; ++k) {
                table[k] = ((pq >> 4) == 0) ? readByte(this, this.in) : readWord(this, this.in);
            }
            if ((pq >> 4) != 0) {
                length -= 64;
            }
        }
    }

    private void readHuffmanTables() {
        // Each table is 17 header bytes plus its value count.
        for (int length = readWord(this, this.in) - 2; length > 0; length -= 17) {
            final int tc = readByte(this, this.in);
            final int[] mincode = new int[17];
            final int[] maxcode = new int[17];
            final int[] valptr = new int[17];
            final int[] counts = new int[17];
            int total = 0;
            for (int l = 1; l <= 16; ++l) {
                counts[l] = readByte(this, this.in);
                total += counts[l];
            }
            final int[] values = new int[total];
            for (int i = 0; i < total; ++i) {
                values[i] = readByte(this, this.in);
            }
            int code = 0;
            int k = 0;
            // Canonical codes: each length's codes are consecutive, and the next length starts at
            // twice the following code. With one length-2 code and two length-3 codes, mincode[2]
            // = 0 and mincode[3] = 2.
            for (int l = 1; l <= 16; ++l) {
                valptr[l] = k;
                mincode[l] = code;
                code += counts[l];
                k += counts[l];
                // -1 means no code has this length, since a read code is never negative.
                maxcode[l] = (counts[l] > 0) ? (code - 1) : -1;
                code <<= 1;
            }
            this.huffTables[((tc >> 4) & 1) * 4 + (tc & 3)] = new int[][] { mincode, maxcode, valptr, values };
            length -= total;
        }
    }

    private void readFrame() {
        readWord(this, this.in);
        if (readByte(this, this.in) != 8) {
            error("ERROR: only 8-bit JPEG is supported");
        }
        this.height = readWord(this, this.in);
        this.width = readWord(this, this.in);
        final int count = readByte(this, this.in);
        if ((count != 1 && count != 3) || this.width == 0 || this.height == 0) {
            error("ERROR: unsupported JPEG frame");
        }
        this.componentIds = new int[count];
        this.hSampling = new int[count];
        this.vSampling = new int[count];
        this.quantIds = new int[count];
        this.hMax = 1;
        this.vMax = 1;
        for (int i = 0; i < count; ++i) {
            this.componentIds[i] = readByte(this, this.in);
            final int sampling = readByte(this, this.in);
            this.hSampling[i] = Math.max(1, sampling >> 4);
            this.vSampling[i] = Math.max(1, sampling & 0xF);
            this.quantIds[i] = readByte(this, this.in) & 3;
            this.hMax = Math.max(this.hMax, this.hSampling[i]);
            this.vMax = Math.max(this.vMax, this.vSampling[i]);
        }
        // Rounded up to whole MCUs: width 53 with hMax 2 gives (53 + 15) / 16 = 4.
        this.mcusX = (this.width + 8 * this.hMax - 1) / (8 * this.hMax);
        this.mcusY = (this.height + 8 * this.vMax - 1) / (8 * this.vMax);
        this.planes = new int[count][];
        this.planeWidths = new int[count];
        for (int i = 0; i < count; ++i) {
            // Planes are padded to whole MCUs, so storeBlock can write full blocks. A chroma plane
            // with h = 1 is 4 * 8 = 32 wide.
            this.planeWidths[i] = this.mcusX * this.hSampling[i] * 8;
            this.planes[i] = new int[this.planeWidths[i] * this.mcusY * this.vSampling[i] * 8];
        }
    }

    private void readScan(final ScanHeader header) {
        header.readScanHeader(this.in);
        final int n = header.numScanComponents;
        final int[] scanComponents = new int[n];
        for (int i = 0; i < n; ++i) {
            scanComponents[i] = -1;
            for (int c = 0; c < this.componentIds.length; ++c) {
                if (this.componentIds[c] == header.components[i].componentId) {
                    scanComponents[i] = c;
                }
            }
            if (scanComponents[i] < 0) {
                error("ERROR: scan component not in frame");
            }
        }
        // DC predictions restart at 0 for every scan.
        this.predictions = new int[this.componentIds.length];
        this.bitCount = 0;
        final int[] block = new int[64];
        // An interleaved scan walks MCUs; a single-component scan walks that component's blocks.
        final int c0 = scanComponents[0];
        // A single-component scan covers only that component's scaled size, in blocks rounded up.
        // For width 53, h = 1 and hMax = 2: 27 samples, which is 4 columns.
        final int columns = (n > 1) ? this.mcusX : ((this.width * this.hSampling[c0] + this.hMax - 1) / this.hMax + 7) / 8;
        final int rows = (n > 1) ? this.mcusY : ((this.height * this.vSampling[c0] + this.vMax - 1) / this.vMax + 7) / 8;
        for (int mcu = 0; mcu < columns * rows; ++mcu) {
            // Every restartInterval MCUs, leftover bits are dropped, an RSTn is required, and the
            // DC predictions are reset.
            if (this.restartInterval > 0 && mcu > 0 && mcu % this.restartInterval == 0) {
                this.bitCount = 0;
                final int m = this.nextMarker();
                if (m < 0xD0 || m > 0xD7) {
                    error("ERROR: restart marker expected");
                }
                this.predictions = new int[this.componentIds.length];
            }
            final int mx = mcu % columns;
            final int my = mcu / columns;
            for (int i = 0; i < n; ++i) {
                final int c = scanComponents[i];
                final int h = (n > 1) ? this.hSampling[c] : 1;
                final int v = (n > 1) ? this.vSampling[c] : 1;
                for (int by = 0; by < v; ++by) {
                    for (int bx = 0; bx < h; ++bx) {
                        this.decodeBlock(block, c, header.components[i]);
                        this.storeBlock(block, c, mx * h + bx, my * v + by);
                    }
                }
            }
        }
        this.bitCount = 0;
    }

    private void decodeBlock(final int[] block, final int c, final ScanComponent component) {
        final int[] q = this.quantTables[this.quantIds[c]];
        for (int i = 0; i < 64; ++i) {
            block[i] = 0;
        }
        final int t = this.decodeHuffman(component.dcTable);
        this.predictions[c] += this.receiveExtend(t);
        // DC is coded as a difference from the component's previous block.
        block[0] = this.predictions[c] * q[0];
        for (int k = 1; k < 64; ++k) {
            final int rs = this.decodeHuffman(4 + component.acTable);
            final int s = rs & 0xF;
            if (s == 0) {
                // A zero size ends the block, except run 15, which skips 16 zeros (15 here plus
                // the loop step).
                if ((rs >> 4) != 15) {
                    break;
                }
                k += 15;
            }
            else {
                k += rs >> 4;
                if (k > 63) {
                    error("ERROR: bad AC coefficient run");
                }
                // q is indexed by zigzag position, and the value lands at its row-major spot.
                block[ZIGZAG[k]] = this.receiveExtend(s) * q[k];
            }
        }
    }

    private void storeBlock(final int[] block, final int c, final int blockX, final int blockY) {
        // A separable inverse DCT: rows first, then columns, with COS used as the basis both
        // times.
        final float[] rows = new float[64];
        for (int v = 0; v < 8; ++v) {
            for (int x = 0; x < 8; ++x) {
                float sum = 0;
                for (int u = 0; u < 8; ++u) {
                    sum += COS[x * 8 + u] * block[v * 8 + u];
                }
                rows[v * 8 + x] = sum;
            }
        }
        final int planeWidth = this.planeWidths[c];
        final int[] plane = this.planes[c];
        for (int y = 0; y < 8; ++y) {
            for (int x = 0; x < 8; ++x) {
                // 128 undoes the level shift. The extra 0.5 makes floor round to nearest.
                float sum = 128.5f;
                for (int v = 0; v < 8; ++v) {
                    sum += COS[y * 8 + v] * rows[v * 8 + x];
                }
                plane[(blockY * 8 + y) * planeWidth + blockX * 8 + x] = Math.min(255, Math.max(0, (int)Math.floor(sum)));
            }
        }
    }

    private int readBit() {
        if (this.bitCount == 0) {
            int b = 0;
            if (this.marker == 0) {
                b = readByte(this, this.in);
                if (b == 0xFF) {
                    int next;
                    do {
                        next = readByte(this, this.in);
                    } while (next == 0xFF);
                    // FF 00 is a stuffed data byte 0xFF.
                    if (next != 0) {
                        // A marker inside the entropy data: the rest of the segment reads as zeros.
                        this.marker = next;
                        b = 0;
                    }
                }
            }
            this.bitBuffer = b;
            this.bitCount = 8;
        }
        --this.bitCount;
        return (this.bitBuffer >> this.bitCount) & 1;
    }

    private int decodeHuffman(final int index) {
        final int[][] table = this.huffTables[index];
        if (table == null) {
            error("ERROR: missing Huffman table");
        }
        int code = this.readBit();
        for (int l = 1; l <= 16; ++l) {
            // A code matches at length l once it is no greater than maxcode[l]. Its value sits at
            // valptr[l] + (code - mincode[l]).
            if (code <= table[1][l]) {
                return table[3][table[2][l] + code - table[0][l]];
            }
            code = (code << 1) | this.readBit();
        }
        error("ERROR: bad Huffman code");
        return 0;
    }

    private int receiveExtend(final int size) {
        int value = 0;
        for (int i = 0; i < size; ++i) {
            value = (value << 1) | this.readBit();
        }
        // A leading 0 bit means negative: size 3 with bits 010 gives 2 - 8 + 1 = -5.
        return (size > 0 && value < (1 << (size - 1))) ? (value - (1 << size) + 1) : value;
    }

    private void toPixels(final ImageLoader loader) {
        final int[] pixels = new int[this.width * this.height];
        final int count = this.planes.length;
        final int[] samples = new int[count];
        for (int y = 0; y < this.height; ++y) {
            for (int x = 0; x < this.width; ++x) {
                for (int c = 0; c < count; ++c) {
                    // Nearest lower sample, with no interpolation: with hMax 2 and h 1, x = 5
                    // reads chroma column 2.
                    samples[c] = this.planes[c][y * this.vSampling[c] / this.vMax * this.planeWidths[c] + x * this.hSampling[c] / this.hMax];
                }
                int r = samples[0];
                int g = samples[0];
                int b = samples[0];
                if (count == 3) {
                    final float cb = samples[1] - 128;
                    final float cr = samples[2] - 128;
                    // JFIF YCbCr to RGB with Cb and Cr centred on 128.
                    r = clamp(samples[0] + 1.402f * cr);
                    g = clamp(samples[0] - 0.344136f * cb - 0.714136f * cr);
                    b = clamp(samples[0] + 1.772f * cb);
                }
                pixels[y * this.width + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        loader.width = this.width;
        loader.height = this.height;
        loader.pixels = pixels;
    }

    private static int clamp(final float value) {
        // Rounds to nearest and clamps to 0..255.
        return Math.min(255, Math.max(0, (int)(value + 0.5f)));
    }
}
