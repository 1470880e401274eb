package unnamed;

class GlyphInfo {
  byte width2;
  byte height2;
  short originX2;
  short originY2;
  int dataOffset;
}
