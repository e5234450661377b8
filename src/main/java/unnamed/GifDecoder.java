package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * GIF87a and GIF89a decoder. Each image is composed onto the logical screen and kept, with its
 * delay in milliseconds, as an ImageFrame in frames.
 */
public final class GifDecoder
{
    /**
     * Frames are appended in stream order. frameCount is set only once read reaches the trailer.
     */
    public Vector frames;
    public int frameCount;
    /**
     * Delay in milliseconds from the latest graphic control extension. Each image consumes it, and
     * it is then reset to 0.
     */
    public int delay;
    private InputStream in;
    private int width;
    private int height;
    private int[] screen;
    private int[] globalColors;

    public GifDecoder() {
        this.frames = new Vector();
    }

    public final Image getFrame(final int index) {
        return ((ImageFrame)this.frames.elementAt(index)).image;
    }

    public final void read(final InputStream inputStream) throws IOException {
        this.in = inputStream;
        final String signature = new String(this.readBytes(6));
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            throw new IOException("Not a GIF stream");
        }
        this.width = this.readShort();
        this.height = this.readShort();
        final int packed = this.readByte();
        // The background colour index and pixel aspect ratio bytes are read and ignored.
        this.readByte();
        this.readByte();
        if ((packed & 0x80) != 0) {
            // The table holds 2 << n entries, so n = 7 gives 256 colours and n = 0 gives 2.
            this.globalColors = this.readColors(2 << (packed & 7));
        }
        // The logical screen starts all 0, which is fully transparent ARGB, and each image is
        // drawn over what is already there.
        this.screen = new int[this.width * this.height];
        int transparent = -1;
        int disposal = 0;
        this.delay = 0;
        while (true) {
            final int block = this.readByte();
            if (block == 0x3B) {
                break;
            }
            if (block == 0x21) {
                final int label = this.readByte();
                final byte[] data = this.readSubBlocks();
                if (label == 0xF9 && data.length >= 4) {
                    // Graphic control extension: it applies to the next image only.
                    disposal = (data[0] >> 2) & 7;
                    this.delay = ((data[1] & 0xFF) | (data[2] & 0xFF) << 8) * 10;
                    // Indices are 0..255, so -1 never matches a pixel.
                    transparent = ((data[0] & 1) != 0) ? (data[3] & 0xFF) : -1;
                }
            }
            else if (block == 0x2C) {
                this.readImage(transparent, disposal);
                transparent = -1;
                disposal = 0;
                this.delay = 0;
            }
            else {
                throw new IOException("Bad GIF block " + block);
            }
        }
        this.frameCount = this.frames.size();
    }

    private void readImage(final int transparent, final int disposal) throws IOException {
        final int left = this.readShort();
        final int top = this.readShort();
        final int w = this.readShort();
        final int h = this.readShort();
        final int packed = this.readByte();
        // A local table applies to this image only. The global one is left untouched.
        final int[] colors = ((packed & 0x80) != 0) ? this.readColors(2 << (packed & 7)) : this.globalColors;
        if (colors == null) {
            throw new IOException("GIF without colour table");
        }
        // The byte before the data is the LZW minimum code size. Exactly w * h indices come back;
        // any the data does not cover stay 0.
        final byte[] indices = this.decodeLzw(this.readByte(), w * h);
        // Restore-to-previous needs the screen as it was before this image is drawn.
        final int[] previous = (disposal == 3) ? this.copy(this.screen) : null;
        final boolean interlaced = (packed & 0x40) != 0;
        int pass = 0;
        int row = 0;
        for (int i = 0; i < h; ++i) {
            final int y = top + (interlaced ? row : i);
            if (interlaced) {
                // Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
                // every 2nd from 1.
                row += (pass < 2) ? 8 : ((pass == 2) ? 4 : 2);
                // When a pass runs past the last row, move on to the next pass. The loop skips
                // passes that start past h: with h = 3, pass 1 would start at 4, so decoding goes
                // straight to row 2.
                while (row >= h && pass < 3) {
                    ++pass;
                    row = (pass == 1) ? 4 : ((pass == 2) ? 2 : 1);
                }
            }
            for (int x = 0; x < w; ++x) {
                final int index = indices[i * w + x] & 0xFF;
                // Transparent pixels keep the earlier screen content. Pixels outside the screen,
                // or whose index is past the colour table, are dropped.
                if (index != transparent && y < this.height && left + x < this.width && index < colors.length) {
                    this.screen[y * this.width + left + x] = colors[index];
                }
            }
        }
        // The frame gets a copy, so disposal below cannot alter an image that has already been
        // stored.
        this.frames.addElement(new ImageFrame(Image.createRGBImage(this.copy(this.screen), this.width, this.height, true), this.delay));
        if (disposal == 2) {
            // Disposal 2 clears the image's rectangle, clipped to the screen, after the frame is
            // taken.
            for (int y = top; y < top + h && y < this.height; ++y) {
                for (int x = left; x < left + w && x < this.width; ++x) {
                    this.screen[y * this.width + x] = 0;
                }
            }
        }
        else if (disposal == 3) {
            this.screen = previous;
        }
    }

    /**
     * GIF LZW: codes are packed least significant bit first, the width grows up to 12 bits, and
     * the dictionary holds at most 4096 entries.
     */
    private byte[] decodeLzw(final int minCodeSize, final int count) throws IOException {
        final byte[] data = this.readSubBlocks();
        final byte[] out = new byte[count];
        final int[] prefix = new int[4096];
        final byte[] suffix = new byte[4096];
        // A chain is at most 4096 long, plus one extra byte for the code-not-yet-defined case.
        final byte[] stack = new byte[4097];
        final int clear = 1 << minCodeSize;
        for (int i = 0; i < clear && i < 4096; ++i) {
            suffix[i] = (byte)i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int bitCount = 0;
        int position = 0;
        int written = 0;
        while (written < count) {
            while (bitCount < codeSize && position < data.length) {
                bits |= (data[position++] & 0xFF) << bitCount;
                bitCount += 8;
            }
            // If the data runs out, decoding stops and the remaining output stays 0.
            if (bitCount < codeSize) {
                break;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            // The first code after a clear must be a literal.
            if (old == -1) {
                if (code >= clear) {
                    throw new IOException("Bad GIF code");
                }
                out[written++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            final int current = code;
            int top = 0;
            // A code that is not yet defined stands for the previous string plus that string's
            // first byte.
            if (code >= next) {
                stack[top++] = (byte)first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte)first;
            // Once the table is full, no entries are added and the width stays at 12 until a clear
            // code.
            if (next < 4096) {
                prefix[next] = old;
                suffix[next] = (byte)first;
                ++next;
                // The width grows as next reaches 1 << codeSize: at 9 bits, adding entry 511 makes
                // next 512, and codes become 10 bits.
                if (next == (1 << codeSize) && codeSize < 12) {
                    ++codeSize;
                }
            }
            old = current;
            // Output beyond count is discarded.
            while (top > 0 && written < count) {
                out[written++] = stack[--top];
            }
        }
        return out;
    }

    private int[] readColors(final int count) throws IOException {
        final byte[] rgb = this.readBytes(count * 3);
        final int[] colors = new int[count];
        for (int i = 0; i < count; ++i) {
            colors[i] = 0xFF000000 | (rgb[i * 3] & 0xFF) << 16 | (rgb[i * 3 + 1] & 0xFF) << 8 | (rgb[i * 3 + 2] & 0xFF);
        }
        return colors;
    }

    /**
     * Each sub-block is a length byte and that many bytes. A zero length ends the sequence.
     */
    private byte[] readSubBlocks() throws IOException {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int size = this.readByte(); size > 0; size = this.readByte()) {
            data.write(this.readBytes(size), 0, size);
        }
        return data.toByteArray();
    }

    private byte[] readBytes(final int count) throws IOException {
        final byte[] bytes = new byte[count];
        for (int i = 0; i < count; ++i) {
            bytes[i] = (byte)this.readByte();
        }
        return bytes;
    }

    private int readShort() throws IOException {
        // GIF numbers are little-endian.
        return this.readByte() | this.readByte() << 8;
    }

    private int readByte() throws IOException {
        final int b = this.in.read();
        if (b < 0) {
            throw new IOException("Unexpected end of GIF data");
        }
        return b;
    }

    private int[] copy(final int[] source) {
        final int[] target = new int[source.length];
        System.arraycopy(source, 0, target, 0, source.length);
        return target;
    }
}
