/*
 * Static front over one shared ResourcePack. Images, raw bytes, flags and streams are fetched by
 * an id built as page << 10 | index, so page 2 index 5 is 2053. loadFrames reads a frame table
 * from one entry and passes the same stream on for the images of the next id. openStringTable
 * wraps an entry's raw bytes in an Animation.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Loads the game's resources, id = page << 10 | index, through one ResourcePack. */
public class ResourceLoader {
    private static final ResourcePack pack = new ResourcePack();

    public static Image getImage(int id) {
        return pack.getImage(id, null);
    }

    public static Image getImage(int id, byte[] key) {
        return pack.getImage(id, key);
    }

    public static byte[] getBytes(int id) {
        return pack.getBytes(id);
    }

    public static byte getFlag(int id) {
        return pack.getFlag(id);
    }

    // a frame table: u16 count, then count records of 10 shorts; its image is the next entry
    public static SpriteFrame[] loadFrames(int id) {
        DataInputStream in = pack.getStream(id);
        try {
            // The count is an unsigned 16-bit value; a count of 0 gives no frames, but loadImages
            // is still called for the next id.
            SpriteFrame[] frames = new SpriteFrame[in.readUnsignedShort()];
            short[] data = new short[10];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < data.length; j++) {
                    data[j] = in.readShort();
                }
                frames[i] = new SpriteFrame();
                frames[i].setData(data);
            }
            SpriteFrame.loadImages(frames, id + 1, null, in);
            return frames;
        } catch (IOException e) {
            // Read errors, such as a table that ends early, become an unchecked exception that
            // names the id.
            throw new RuntimeException("resource " + id + ": " + e);
        }
    }

    public static Animation openStringTable(int id) {
        return new Animation(pack.getBytes(id));
    }

    public static void reset() {
        pack.reset();
    }

    // called before large allocations to free memory; the JVM collects by itself when it needs to
    public static void freeMemory() {
    }

    public static void xorBytes(byte[] data, int offset, byte[] key) {
        // XORs key.length bytes in place from offset; applying the same key again restores the
        // data, and a null key leaves it as it is.
        if (key != null) {
            for (int i = 0; i < key.length; i++) {
                data[offset + i] ^= key[i];
            }
        }
    }

    public static Image createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    public static DataInputStream newStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }
}
