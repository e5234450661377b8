package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;

public class DecoderTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start(); // Image needs the emulated device
    }

    /** A smooth colour picture: channels follow x and y, so chroma subsampling stays exact enough. */
    private static BufferedImage picture(int type, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, type);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The blue term stays in 64..190, so no channel clips.
                image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | ((x + y) * 127 / (w + h) + 64));
            }
        }
        return image;
    }

    private static byte[] jpeg(BufferedImage image, int restartInterval) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
        // DRI goes first in the marker sequence so the writer emits restart markers at that
        // interval.
        if (restartInterval > 0) {
            String format = "javax_imageio_jpeg_image_1.0";
            IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree(format);
            IIOMetadataNode dri = new IIOMetadataNode("dri");
            dri.setAttribute("interval", "" + restartInterval);
            Node markers = tree.getElementsByTagName("markerSequence").item(0);
            markers.insertBefore(dri, markers.getFirstChild());
            meta.setFromTree(format, tree);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
        writer.setOutput(stream);
        writer.write(new IIOImage(image, null, meta));
        stream.close();
        return out.toByteArray();
    }

    private static void assertDecodesLikeImageIO(byte[] data, int w, int h) throws Exception {
        ImageLoader loader = new ImageLoader(null, null, null, null);
        new JpegDecoder().decode(new ByteArrayInputStream(data), loader);
        assertEquals(w, loader.width);
        assertEquals(h, loader.height);
        // ImageIO's own decoding of the same bytes is the reference.
        BufferedImage expected = ImageIO.read(new ByteArrayInputStream(data));
        long total = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int got = loader.pixels[y * w + x];
                // getRGB would convert a grey image's linear samples; its raster holds the sample
                int want = expected.getType() == BufferedImage.TYPE_BYTE_GRAY
                        ? expected.getRaster().getSample(x, y, 0) * 0x010101 : expected.getRGB(x, y);
                assertEquals(0xFF, got >>> 24);
                for (int shift = 0; shift < 24; shift += 8) {
                    int d = Math.abs((got >> shift & 0xFF) - (want >> shift & 0xFF));
                    // Up to 12 per channel per pixel is allowed. The total check below holds the
                    // mean to 2 per channel.
                    assertTrue("pixel " + x + "," + y + " off by " + d, d <= 12);
                    total += d;
                }
            }
        }
        assertTrue("mean difference " + total / (3.0 * w * h), total <= 6L * w * h);
    }

    @Test
    public void colourJpegWith2x2ChromaAndRestartMarkersDecodesLikeImageIO() throws Exception {
        // 53 x 37 is not a multiple of 16, so partial MCUs and plane padding are exercised. An
        // interval of 2 puts many RST markers in one scan.
        byte[] data = jpeg(picture(BufferedImage.TYPE_INT_RGB, 53, 37), 2);
        int sof = indexOf(data, 0xC0);
        // sof points at the C0 byte. Counting length, precision, height, width, component count
        // and id, offset 10 is the first component's sampling byte.
        assertEquals(0x22, data[sof + 10] & 0xFF); // luma sampled 2x2: chroma at half size both ways
        assertTrue(indexOf(data, 0xDD) > 0);
        assertDecodesLikeImageIO(data, 53, 37);
    }

    @Test
    public void greyJpegDecodesLikeImageIO() throws Exception {
        BufferedImage grey = new BufferedImage(40, 24, BufferedImage.TYPE_BYTE_GRAY);
        grey.getGraphics().drawImage(picture(BufferedImage.TYPE_INT_RGB, 40, 24), 0, 0, null);
        assertDecodesLikeImageIO(jpeg(grey, 0), 40, 24);
    }

    @Test
    public void truncatedOrProgressiveJpegThrows() throws Exception {
        byte[] data = jpeg(picture(BufferedImage.TYPE_INT_RGB, 32, 32), 0);
        byte[] progressive = data.clone();
        // SOF2 is progressive, which the decoder rejects.
        progressive[indexOf(data, 0xC0)] = (byte) 0xC2;
        // Half a stream fails with unexpected end of data.
        for (byte[] bad : new byte[][] {Arrays.copyOf(data, data.length / 2), progressive}) {
            try {
                new JpegDecoder().decode(new ByteArrayInputStream(bad), new ImageLoader(null, null, null, null));
                fail("decoded a bad JPEG");
            } catch (RuntimeException expected) {
            }
        }
    }

    private static int indexOf(byte[] data, int marker) {
        // Starts past SOI and returns the index of the marker code, not of its 0xFF.
        for (int i = 2; i < data.length - 1; i++) {
            if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == marker) {
                return i + 1;
            }
        }
        return -1;
    }

    @Test
    public void animatedGifGivesComposedFramesWithDelaysAndTransparency() throws Exception {
        int w = 10, h = 20;
        byte[] r = new byte[64], g = new byte[64], b = new byte[64];
        for (int i = 0; i < 64; i++) {
            r[i] = (byte) (i * 4);
            g[i] = (byte) (255 - i * 4);
            b[i] = (byte) (i * 2);
        }
        // A 6-bit, 64-entry palette. Pixels use 1..63, and 0 is reserved as transparent.
        IndexColorModel palette = new IndexColorModel(6, 64, r, g, b);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
        writer.setOutput(stream);
        writer.prepareWriteSequence(null);
        int[][] frames = new int[2][w * h];
        for (int f = 0; f < 2; f++) {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, palette);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    frames[f][y * w + x] = (y * 3 + x + f * 7) % 63 + 1;
                    image.getRaster().setSample(x, y, 0, frames[f][y * w + x]);
                }
            }
            // index 0 is transparent: frame 0 at (0,0), frame 1 at (1,1), where frame 0 shows through
            image.getRaster().setSample(f, f, 0, 0);
            frames[f][f * w + f] = 0;
            IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
            String format = meta.getNativeMetadataFormatName();
            IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree(format);
            IIOMetadataNode gce = (IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0);
            // doNotDispose lets frame 1 draw over frame 0.
            gce.setAttribute("disposalMethod", "doNotDispose");
            // GIF delays are in hundredths of a second, so 10 and 25 should decode to 100 and 250
            // ms.
            gce.setAttribute("delayTime", f == 0 ? "10" : "25");
            gce.setAttribute("transparentColorFlag", "TRUE");
            gce.setAttribute("transparentColorIndex", "0");
            ((IIOMetadataNode) tree.getElementsByTagName("ImageDescriptor").item(0)).setAttribute("interlaceFlag", "TRUE");
            meta.setFromTree(format, tree);
            writer.writeToSequence(new IIOImage(image, null, meta), null);
        }
        writer.endWriteSequence();
        stream.close();

        GifDecoder gif = new GifDecoder();
        gif.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, gif.frameCount);
        assertEquals(100, ((ImageFrame) gif.frames.elementAt(0)).delay);
        assertEquals(250, ((ImageFrame) gif.frames.elementAt(1)).delay);
        for (int f = 0; f < 2; f++) {
            Image image = gif.getFrame(f);
            assertEquals(w, image.getWidth());
            assertEquals(h, image.getHeight());
            int[] pixels = new int[w * h];
            image.getRGB(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < w * h; i++) {
                int index = frames[f][i];
                // Frame 0's transparent pixel stays 0 on the empty screen, while frame 1's shows
                // frame 0's colour beneath it.
                int expected = index == 0 ? (f == 0 ? 0 : 0xFF000000 | palette.getRGB(frames[0][i])) : 0xFF000000 | palette.getRGB(index);
                assertEquals("frame " + f + " pixel " + i, Integer.toHexString(expected), Integer.toHexString(pixels[i]));
            }
        }
    }
}
