/*
 * Builds the resource pages from plain inputs: two text tables, bitmap fonts rendered from
 * TrueType faces, solid-colour PNGs and silent WAV clips. Each item goes through put, which files
 * its bytes in the shared pages map by page and index and its flag byte in flags by full id, and
 * refuses an id given twice. main calls writePage only after everything is collected, once per
 * page in ascending order, so each page's file is written whole from the finished maps.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Packs the plain sources of this folder into the game's resource pages /RP<n>.rp
 * (id = page << 10 | index; page format: ResourcePack.readHeader).
 * Usage: java res/PackResources.java <source dir> <output dir>
 */
public class PackResources {
    static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
    /**
     * Page to (index to bytes); the TreeMaps keep both levels in ascending order, which writePage
     * needs so that its size table and its blob line up.
     */
    static final Map<Integer, Map<Integer, byte[]>> pages = new TreeMap<>();
    static final Map<Integer, Integer> flags = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        File src = new File(args[0]);
        File out = new File(args[1]);
        put(1024, text(new File(src, "names.txt")), 0);
        put(1025, text(new File(src, "strings.txt")), 0);
        // Fields: id, point size, and "bold" for the bold face, with any other word giving the
        // regular face; each font fills id and id + 1.
        for (String[] f : lines(new File(src, "fonts.txt"))) {
            font(Integer.parseInt(f[0]), Integer.parseInt(f[1]), f[2].equals("bold"));
        }
        for (String[] f : lines(new File(src, "images.txt"))) {
            // "5-8" covers ids 5 to 8 and "5" covers only 5; each id in a range gets the same PNG,
            // which is written again per id into the blob.
            String[] ids = f[0].split("-");
            String[] size = f[1].split("x");
            int first = Integer.parseInt(ids[0]);
            int last = Integer.parseInt(ids[ids.length - 1]);
            BufferedImage img = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(f[2], 16)));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            byte[] png = png(img);
            for (int id = first; id <= last; id++) {
                put(id, png, 0);
            }
        }
        for (int id = 7168; id <= 7171; id++) {
            put(id, silentWav(1600), 1); // 0.2 s at 8 kHz; flag 1 = audio/x-wav
        }
        out.mkdirs();
        for (Map.Entry<Integer, Map<Integer, byte[]>> page : pages.entrySet()) {
            writePage(page.getKey(), page.getValue(), new File(out, "RP" + page.getKey() + ".rp"));
        }
    }

    static void put(int id, byte[] data, int flag) {
        // id >> 10 is the page and the low ten bits are the index, so 7169 is page 7, index 1; a
        // previous value at that slot means the id was given twice.
        if (pages.computeIfAbsent(id >> 10, p -> new TreeMap<>()).put(id & 0x3ff, data) != null) {
            throw new IllegalStateException("id listed twice: " + id);
        }
        flags.put(id, flag);
    }

    // a page: u8 flag (bit0: 4-byte sizes), u16 count, sizes, one flag byte each, s32 blob length, blob
    static void writePage(int page, Map<Integer, byte[]> entries, File file) throws Exception {
        // Indexes run from 0 to the highest one used, so gaps are written as size 0 and flag 0;
        // put creates each page as a TreeMap, so the cast holds.
        int count = ((TreeMap<Integer, byte[]>) entries).lastKey() + 1;
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        boolean wide = false;
        for (byte[] e : entries.values()) {
            blob.write(e);
            wide |= e.length > 0xffff;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeByte(wide ? 1 : 0);
            out.writeChar(count);
            for (int i = 0; i < count; i++) {
                // Sizes go out in index order, the same order the blob was filled in, so an
                // entry's offset is the sum of the sizes before it.
                int size = entries.containsKey(i) ? entries.get(i).length : 0;
                if (wide) {
                    out.writeInt(size);
                } else {
                    out.writeShort(size);
                }
            }
            for (int i = 0; i < count; i++) {
                out.writeByte(flags.getOrDefault(page << 10 | i, 0));
            }
            out.writeInt(blob.size());
            blob.writeTo(out);
        }
    }

    // the text format TextInputScreen.loadStrings reads: one entry a line, no empty line, a final "$" line
    static byte[] text(File file) throws Exception {
        List<String> lines = Files.readAllLines(file.toPath());
        if (lines.contains("") || !lines.get(lines.size() - 1).equals("$")) {
            throw new IllegalStateException(file + ": an empty line, or no final $ line");
        }
        // The lines are rejoined with "\n", the "$" line included, at one byte per character, so
        // line k of the file becomes entry k.
        return (String.join("\n", lines) + "\n").getBytes("ISO-8859-1");
    }

    static List<String[]> lines(File file) throws Exception {
        List<String[]> result = new java.util.ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            // '#' starts a comment only as the line's first character, because the test runs
            // before trimming.
            if (!line.isBlank() && !line.startsWith("#")) {
                result.add(line.trim().split("\\s+"));
            }
        }
        return result;
    }

    static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * A bitmap font as BitmapFont.setGlyphs reads it: at id a frame table (u16 count, then 10 shorts a glyph:
     * code delta high/low, atlas x/y, width/height, draw offset x/y, advance, metric), at id + 1 the atlas PNG.
     * Glyphs are printable ASCII, white with a 1px black edge. Metrics in glyphs 0..6: line height,
     * baseline, missing-glyph advance, 255 (not yet converted), -, -, 1 (measure by advances).
     */
    static void font(int id, int size, boolean bold) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + (bold ? "DejaVuSans-Bold.ttf" : "DejaVuSans.ttf")))
                .deriveFont((float) size);
        Graphics2D m = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = m.getFontMetrics(font);
        int ascent = fm.getAscent() + 1;
        int pad = 3;
        int n = 127 - 32;
        BufferedImage[] cells = new BufferedImage[n];
        int[][] box = new int[n][]; // x0, y0, x1, y1 of the ink (with its edge) in the cell
        int top = Integer.MAX_VALUE;
        int bottom = 0;
        for (int i = 0; i < n; i++) {
            String s = String.valueOf((char) (32 + i));
            // The cell is pad pixels wider on each side and, with the extra row added to ascent,
            // leaves room for the 1px edge above and below the glyph.
            cells[i] = new BufferedImage(fm.stringWidth(s) + 2 * pad, ascent + fm.getDescent() + 2, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = cells[i].createGraphics();
            g.setFont(font);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.BLACK);
            // The offsets d % 3 - 1 and d / 3 - 1 run from -1 to 1 both ways, so nine black copies
            // leave a 1px edge around the white glyph drawn next.
            for (int d = 0; d < 9; d++) {
                g.drawString(s, pad + d % 3 - 1, ascent + d / 3 - 1);
            }
            g.setColor(Color.WHITE);
            g.drawString(s, pad, ascent);
            int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
            for (int y = 0; y < cells[i].getHeight(); y++) {
                for (int x = 0; x < cells[i].getWidth(); x++) {
                    if ((cells[i].getRGB(x, y) >>> 24) != 0) {
                        b = new int[] {Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
                    }
                }
            }
            // Any alpha above zero counts as ink, fringe and edge included; a glyph with no ink,
            // like the space, keeps a null box and gets a 0 by 0 size.
            if (b[2] >= 0) {
                box[i] = b;
                top = Math.min(top, b[1]);
                bottom = Math.max(bottom, b[3]);
            }
        }
        int atlasW = 256;
        int x = 0;
        int y = 0;
        int rowH = 0;
        short[][] rec = new short[n][];
        for (int i = 0; i < n; i++) {
            int[] b = box[i];
            int w = b == null ? 0 : b[2] - b[0] + 1;
            int h = b == null ? 0 : b[3] - b[1] + 1;
            // Glyphs are packed in rows 256 wide: one that would cross the right side starts a new
            // row below the tallest glyph of the current row.
            if (x + w > atlasW) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            // The delta is 32 for the first glyph and 1 after it, so the codes count up from 32,
            // one per glyph, in the order they were drawn.
            int delta = i == 0 ? 32 : 1;
            // The x offset is the ink's left side measured from the pen at pad, so ink from column
            // 2 gives -1; the y offset counts from the font's top ink row; the advance gains 1 for
            // the edge.
            rec[i] = new short[] {(short) (delta >> 8), (short) (delta & 255), (short) x, (short) y, (short) w, (short) h,
                (short) (b == null ? 0 : b[0] - pad), (short) (b == null ? 0 : b[1] - top), (short) (fm.charWidth(32 + i) + 1), 0};
            x += w;
            rowH = Math.max(rowH, h);
        }
        // With ink over all glyphs in rows 2 to 15 and ascent 12, the line height is 15 and the
        // baseline 10, both measured from the same top row as the y offsets.
        rec[0][9] = (short) (bottom - top + 2);
        rec[1][9] = (short) (ascent - top);
        rec[2][9] = rec[0][8];
        rec[3][9] = 255;
        rec[6][9] = 1;
        BufferedImage atlas = new BufferedImage(atlasW, y + rowH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(table);
        // The table is 2 + 95 × 20 = 1902 bytes; inkless glyphs still get a record, with zero size
        // at their packing position.
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            if (box[i] != null) {
                g.drawImage(cells[i].getSubimage(box[i][0], box[i][1], rec[i][4], rec[i][5]), rec[i][2], rec[i][3], null);
            }
            for (short v : rec[i]) {
                out.writeShort(v);
            }
        }
        put(id, table.toByteArray(), 0);
        put(id + 1, png(atlas), 0);
    }

    // PCM 8 kHz mono 8-bit, all samples at the silent midpoint 0x80
    static byte[] silentWav(int samples) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("RIFF".getBytes());
        // The RIFF size counts the file after its first 8 bytes, 1636 for 1600 samples; the
        // 16-byte fmt chunk then gives PCM format 1, one channel, 8000 samples and 8000 bytes a
        // second, and 1-byte frames of 8 bits.
        le(b, 36 + samples, 4);
        b.writeBytes("WAVEfmt ".getBytes());
        le(b, 16, 4);
        le(b, 1, 2);
        le(b, 1, 2);
        le(b, 8000, 4);
        le(b, 8000, 4);
        le(b, 1, 2);
        le(b, 8, 2);
        b.writeBytes("data".getBytes());
        le(b, samples, 4);
        for (int i = 0; i < samples; i++) {
            b.write(0x80);
        }
        return b.toByteArray();
    }

    /**
     * Writes low byte first, so 8000 is written as 0x40 0x1F 0x00 0x00; write keeps only the low 8
     * bits of each shifted value.
     */
    static void le(ByteArrayOutputStream b, int v, int n) {
        for (int i = 0; i < n; i++) {
            b.write(v >> (8 * i));
        }
    }
}
