/*
 * Measures and draws text either with a glyph table of SpriteFrame entries or, when no table is
 * set, with the default system Font. In a table, the delay fields of entries 0, 1, 2 and 6 hold
 * the line height, the baseline, the advance for missing characters and the measure mode. After
 * setGlyphs has converted the table, each entry's originX holds its character code. Characters are
 * found through glyphMap when one is present, otherwise by binary search over originX, so the
 * table must be sorted by code. String calls copy text into one static char buffer before working
 * on it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BitmapFont {
  private static char[] charBuffer;
  private Font font = Font.getFont(0, 0, 0);

  private int lineSpacing = 1;

  private boolean colorOverrideOn;
  private int overrideColor;
  private boolean widthDirty;

  private SpriteFrame[] frames;
  private IntMap glyphMap;

  public BitmapFont() {
  }

  public boolean hasGlyphs() {
    if (frames != null) {
      return true;
    }
    return false;
  }

  public SpriteFrame[] getGlyphs() {
    return frames;
  }

  public void setGlyphs(SpriteFrame[] glyphs) {
    frames = glyphs;

    // A value of 255 in glyph 3 marks a table that still needs converting.
    if (frames == null || glyphs[3].delay != 255) {
      return;
    }

    // Clearing the marker makes a second setGlyphs on the same array skip conversion.
    glyphs[3].delay = 0;

    short cumulative = 0;
    for (int i = 0; i < glyphs.length; ++i) {
      SpriteFrame glyph = glyphs[i];
      // Character codes are stored as deltas, high byte in offsetX and low byte in offsetY, and
      // summed into a 16-bit total. Every entry takes part, the header entries included. For
      // example, deltas (0,65) then (0,1) give codes 65 and 66.
      cumulative += (glyph.offsetX << 8) + (glyph.offsetY & 255);

      // The origin values move into the offset fields, which frees originX to hold the code.
      glyph.offsetX = glyph.originX;
      glyph.offsetY = glyph.originY;

      glyph.originX = cumulative;
    }
  }

  public SpriteFrame getGlyph(char c) {
    SpriteFrame glyph = null;
    if (frames == null || glyphMap == null) {

      if (frames == null) {
        return glyph;
      }
      int low = 0;
      int high = frames.length - 1;
      while (low <= high) {
        // Shift binds looser than addition, so this is (low + high) >> 1. Casting to char orders
        // the codes as unsigned 16-bit values.
        int mid = low + high >> 1;
        char midVal = (char) frames[mid].originX;
        if (midVal < c) {
          low = mid + 1;
        }
        else if (midVal > c) {
          high = mid - 1;
        }
        else {
          glyph = frames[mid];
          break;
        }
      }
      return glyph;
    }

    // A glyphMap miss still falls back to the same binary search.
    glyph = (SpriteFrame) glyphMap.get(c);
    if (glyph == null) {

      if (frames == null) {
        return glyph;
      }
      int low = 0;
      int high = frames.length - 1;
      while (low <= high) {
        int mid = low + high >> 1;
        char midVal = (char) frames[mid].originX;
        if (midVal < c) {
          low = mid + 1;
        }
        else if (midVal > c) {
          high = mid - 1;
        }
        else {
          glyph = frames[mid];
          break;
        }
      }
      return glyph;
    }

    return glyph;
  }

  public int getBaselinePosition() {
    int pos = 0;
    if (frames != null) {
      pos = frames[1].delay;
    }
    else if (font != null) {
      pos = font.getBaselinePosition();
    }
    return pos;
  }

  public boolean measuresByAdvance() {
    if (getMeasureMode() != 0) {
      return true;
    }
    return false;
  }

  private int getMeasureMode() {
    short mode = 0;
    if (frames != null) {
      mode = frames[6].delay;
    }
    return mode;
  }

  public int getHeight() {
    int height = 0;
    if (frames != null) {
      height = frames[0].delay;
    }
    else if (font != null) {
      height = font.getHeight();
    }
    return height;
  }

  public int charWidth(char c) {
    ensureBuffer(1);
    charBuffer[0] = c;
    return measureChars(charBuffer, 0, 1);
  }

  public int stringWidth(String s) {
    return measureString(s, 0, s.length());
  }

  public int measureString(String s, int offset, int length) {
    copyToBuffer(s, offset, length);
    return measureChars(charBuffer, 0, length);
  }

  public int measureChars(char[] chars, int offset, int count) {
    int totalWidth = 0;
    if (frames != null) {

      int end = offset + count;
      for (int i = offset; i < end; ++i) {
        SpriteFrame glyph = getGlyph(chars[i]);
        // Width is the sum of the per-glyph advances in frameIndex, with entry 2's advance used
        // for characters that have no glyph. Advances of 6 and 7 for "ab" give 13.
        totalWidth += (glyph != null) ? glyph.frameIndex : frames[2].delay;
      }
    }
    else if (count != 0 && font != null) {
      totalWidth = font.charsWidth(chars, offset, count);
    }
    return totalWidth;
  }

  private int getLeftBearing(char[] chars, int idx) {
    short bearing = 0;
    // Returns the first character's x offset. It returns 0 when there is no table, the index is
    // out of range or the glyph is missing.
    if (frames != null && idx < chars.length) {
      SpriteFrame glyph = getGlyph(chars[idx]);
      if (glyph != null) {
        bearing = glyph.offsetX;
      }
    }
    return bearing;
  }

  private int measureInkWidth(char[] chars, int offset, int count,
                                 int bearing) {
    if (frames == null) {
      return measureChars(chars, offset, count);
    }

    int maxX = 0;
    int runningOffset = 0;
    int end = offset + count;

    for (int i = offset; i < end; ++i) {
      SpriteFrame glyph = getGlyph(chars[i]);

      if (glyph != null) {
        // maxX is overwritten, not maximised, so it ends as the right ink edge of the last
        // character that has a glyph. Characters without a glyph only advance.
        maxX = runningOffset + (glyph.offsetX + glyph.width);
        runningOffset += glyph.frameIndex;
        continue;
      }

      runningOffset += frames[2].delay;
    }

    // A negative left bearing is added back. Example: an advance of 6, then a glyph with offsetX 1
    // and width 5, gives 12; a bearing of -2 makes it 14.
    if (bearing < 0) {
      maxX -= bearing;
    }

    return maxX;
  }

  public int charTop(char c) {
    ensureBuffer(1);
    charBuffer[0] = c;
    return measureCharsTop(charBuffer, 0, 1);
  }

  public int stringTop(String s) {
    return measureStringTop(s, 0, s.length());
  }

  public int measureStringTop(String s, int offset, int length) {
    copyToBuffer(s, offset, length);
    return measureCharsTop(charBuffer, 0, length);
  }

  public int measureCharsTop(char[] chars, int offset, int count) {
    int minTop = 0;
    // The topmost glyph offset is subtracted only when widthDirty is set. The flag clears after
    // one use, so later calls measure from 0 down to the lowest glyph bottom.
    if (widthDirty) {
      widthDirty = false;
      minTop = computeMinTop(chars, offset, count);
    }

    return computeHeight(chars, offset, count, minTop);
  }

  private int computeMinTop(char[] chars, int offset, int count) {
    int minTop = 0;
    if (frames != null) {
      minTop = Integer.MAX_VALUE;

      int end = offset + count;
      for (int i = offset; i < end; ++i) {
        SpriteFrame glyph = getGlyph(chars[i]);
        if (glyph != null && minTop > glyph.offsetY) {
          minTop = glyph.offsetY;
        }
      }

      if (minTop == Integer.MAX_VALUE) {
        minTop = 0;
      }
    }
    return minTop;
  }

  private int computeHeight(char[] chars, int offset, int count, int minTop) {
    int totalHeight = 0;
    if (frames != null) {
      int maxY = 0;

      for (int i = offset; i < offset + count; ++i) {
        SpriteFrame glyph = getGlyph(chars[i]);
        if (glyph != null) {
          int bottom = glyph.offsetY + glyph.height;
          if (maxY < bottom) {
            maxY = bottom;
          }
        }
      }

      // Height is the lowest glyph bottom minus minTop. A single glyph with offsetY 2 and height 8
      // gives 10 - 2 = 8.
      totalHeight = maxY - minTop;
    }
    else if (font != null) {
      totalHeight = font.getHeight();
    }
    return totalHeight;
  }

  public void drawText(Graphics g, String text, int x, int y, int anchor) {
    int len = text.length();
    copyToBuffer(text, 0, len);
    drawChars(g, charBuffer, 0, len, x, y, anchor);
  }

  public void drawString(Graphics g, String text, int offset, int length,
                         int x, int y, int anchor) {
    copyToBuffer(text, offset, length);
    drawChars(g, charBuffer, 0, length, x, y, anchor);
  }

  public void drawChars(Graphics g, char[] chars, int offset, int count, int x,
                        int y, int anchor) {
    // The anchor bits follow Graphics: BASELINE (64) lifts y by the baseline, BOTTOM (32) lifts it
    // by the full height, and 9 covers HCENTER and RIGHT.
    if ( (anchor & 64) != 0) {
      y -= getBaselinePosition();
    }
    else if ( (anchor & 32) != 0) {
      y -= getHeight();
    }

    if ( (anchor & 9) != 0) {
      int textWidth;
      int bearing = getLeftBearing(chars, offset);
      // A non-zero measure mode uses the sum of advances. Mode 0 uses the ink width, which ends at
      // the last glyph's right edge. Centring then shifts x by half the width and right alignment
      // by all of it.
      textWidth = measuresByAdvance() ? measureChars(chars, offset, count) :
          measureInkWidth(chars, offset, count, bearing);

      if ( (anchor & 1) != 0) {
        textWidth >>= 1;
      }

      x -= textWidth;
    }

    if (frames != null) {

      int end = offset + count;
      for (int i = offset; i < end; ++i) {
        SpriteFrame glyph = getGlyph(chars[i]);
        if (glyph != null) {
          glyph.paint(g, x, y, 0);
          x += glyph.frameIndex;
          continue;
        }
        x += frames[2].delay;
      }
    }
    else if (count != 0 && font != null) {
      if (g.getFont() != font) {
        g.setFont(font);
      }

      int color = 0;
      if (colorOverrideOn) {
        // The current colour is saved without its top byte and restored after drawing, so the
        // override does not carry into later drawing.
        color = g.getColor() & 16777215;
        if (color != overrideColor) {
          g.setColor(overrideColor);
        }
      }

      // x and y already include the anchor shift, so the system font always draws with TOP|LEFT
      // (20).
      g.drawChars(chars, offset, count, x, y, 20);

      if (colorOverrideOn && color != overrideColor) {
        g.setColor(color);
      }

    }
  }

  private void ensureBuffer(int len) {
    // The buffer is static and only grows, so its contents hold only until the next copy made by
    // any instance.
    if (charBuffer == null || charBuffer.length < len) {
      charBuffer = new char[len];
    }
  }

  private void copyToBuffer(String text, int offset, int len) {
    ensureBuffer(len);
    text.getChars(offset, offset + len, charBuffer, 0);
  }
}
