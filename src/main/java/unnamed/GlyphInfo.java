package unnamed;

/**
 * width and height are signed bytes, so values above 127 read negative.
 */
class GlyphInfo {
  byte width;
  byte height;
  short originX;
  short originY;
  int dataOffset;
}
