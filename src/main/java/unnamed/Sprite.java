package unnamed;

/**
 * A collision box in screen coordinates: the player's car and the opponents.
 */
class Sprite {

  /** top-left corner of the collision box
  */
  short boxX;
  short boxY;
  /** size of the collision box
  */
  short boundsWidth;
  short boundsHeight;

  public Sprite(short width, short height) {
    boundsWidth = width;
    boundsHeight = height;
  }

  public void setPosition(int x, int y) {
    boxX = (short) x;
    boxY = (short) y;
  }

  public boolean intersects(Sprite other) {
    return GameCore.intersects(boxX, boxY, boundsWidth, boundsHeight, other.boxX, other.boxY, other.boundsWidth, other.boundsHeight);
  }

  /** the other box overlaps this box's top edge */
  public boolean collidesTop(Sprite other) {
    return intersects(other) && other.boxY < boxY;
  }

  /** the other box overlaps this box's bottom edge */
  public boolean collidesBottom(Sprite other) {
    return intersects(other) && other.boxY + other.boundsHeight > boxY + boundsHeight;
  }

  /** the other box overlaps this box's left edge */
  public boolean collidesLeft(Sprite other) {
    return intersects(other) && other.boxX < boxX;
  }

  /** the other box overlaps this box's right edge */
  public boolean collidesRight(Sprite other) {
    return intersects(other) && other.boxX + other.boundsWidth > boxX + boundsWidth;
  }
}
