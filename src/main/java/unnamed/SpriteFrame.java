/*
 * Describes one rectangular frame cut from a shared sprite-sheet Image. setData fills its geometry
 * from ten shorts, loadImages gives a whole set of frames one Image, and paint draws the source
 * rectangle with drawRegion, moving the draw point when the frame is mirrored. Flag bit 2 mirrors
 * horizontally and bit 1 vertically, both for the paint offsets and for the static transform
 * helpers, which flip raw int or byte pixel arrays in place. copyAll replaces each frame with the
 * result of duplicate unless the first frame reports isFixed.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame extends Drawable {
   public short offsetX;
   public short offsetY;
   public short width;
   public short height;
   public short originX;
   public short originY;
   public short frameIndex;
   public short delay;
   public byte flip;
   short srcX;
   short srcY;
   private static int hashSeed = 55524;
   Image image;

   /**
    * Copies geometry and timing but not srcX, srcY or image, so the target keeps its own sheet
    * position and Image.
    */
   void copyTo(SpriteFrame target) {
      target.offsetX = this.offsetX;
      target.offsetY = this.offsetY;
      target.width = this.width;
      target.height = this.height;
      target.originX = this.originX;
      target.originY = this.originY;
      target.frameIndex = this.frameIndex;
      target.delay = this.delay;
      target.flip = this.flip;
   }

   /**
    * When mirrored horizontally, the frame is reflected about the draw point: offsetX 3 and width
    * 10 give -13.
    */
   public int getScreenX(int flags) {
      return (flags & 2) == 0 ? this.offsetX : -(this.offsetX + this.width);
   }

   public int getScreenY(int flags) {
      return (flags & 1) == 0 ? this.offsetY : -(this.offsetY + this.height);
   }

   static void transform(int[] pixels, int width, int height, int flags) {
      // Flags 3 means both flips, which is the same as reversing the whole array in a single pass.
      if(flags == 3) {
         reverseArray(pixels, width, height);
      } else {
         if((flags & 2) != 0) {
            mirrorRows(pixels, width, height);
         }

         if((flags & 1) != 0) {
            mirrorColumns(pixels, width, height);
         }
      }

   }

   static void reverseArray(int[] pixels, int width, int height) {
      int left = 0;
      int right = pixels.length - 1;

      while(left < right) {
         int tmp = pixels[left];
         pixels[left] = pixels[right];
         pixels[right] = tmp;
         ++left;
         --right;
      }

   }

   /**
    * Expects pixels in row-major order with at least width times height entries.
    */
   static void mirrorRows(int[] pixels, int width, int height) {
      int rowStart = 0;

      for(int row = 0; row < height; ++row) {
         int left = rowStart;
         int right = rowStart + width - 1;
         // With an odd width the middle pixel of each row stays in place.
         int swaps = width >>> 1;

         for(int i = 0; i < swaps; ++i) {
            int tmp = pixels[left];
            pixels[left] = pixels[right];
            pixels[right] = tmp;
            ++left;
            --right;
         }

         rowStart += width;
      }

   }

   static void mirrorColumns(int[] pixels, int width, int height) {
      for(int column = 0; column < width; ++column) {
         int top = column;
         // Index of the same column in the last row: width 4, height 3 and column 1 give 1 + 8 =
         // 9.
         int bottom = top + width * (height - 1);
         int swaps = height >>> 1;

         for(int i = 0; i < swaps; ++i) {
            int tmp = pixels[top];
            pixels[top] = pixels[bottom];
            pixels[bottom] = tmp;
            top += width;
            bottom -= width;
         }
      }

   }

   /**
    * Same steps as the int overload, for byte pixel data.
    */
   static void transform(byte[] pixels, int width, int height, int flags) {
      if(flags == 3) {
         reverseArray(pixels, width, height);
      } else {
         if((flags & 2) != 0) {
            mirrorRows(pixels, width, height);
         }

         if((flags & 1) != 0) {
            mirrorColumns(pixels, width, height);
         }
      }

   }

   static void reverseArray(byte[] pixels, int width, int height) {
      int left = 0;
      int right = pixels.length - 1;

      while(left < right) {
         byte tmp = pixels[left];
         pixels[left] = pixels[right];
         pixels[right] = tmp;
         ++left;
         --right;
      }

   }

   static void mirrorRows(byte[] pixels, int width, int height) {
      int rowStart = 0;

      for(int row = 0; row < height; ++row) {
         int left = rowStart;
         int right = rowStart + width - 1;
         int swaps = width >>> 1;

         for(int i = 0; i < swaps; ++i) {
            byte tmp = pixels[left];
            pixels[left] = pixels[right];
            pixels[right] = tmp;
            ++left;
            --right;
         }

         rowStart += width;
      }

   }

   static void mirrorColumns(byte[] pixels, int width, int height) {
      for(int column = 0; column < width; ++column) {
         int top = column;
         int bottom = top + width * (height - 1);
         int swaps = height >>> 1;

         for(int i = 0; i < swaps; ++i) {
            byte tmp = pixels[top];
            pixels[top] = pixels[bottom];
            pixels[bottom] = tmp;
            top += width;
            bottom -= width;
         }
      }

   }

   public void paint(Graphics g, int x, int y, int flags) {
      x += (flags & 2) == 0?this.offsetX:-(this.offsetX + this.width);
      y += (flags & 1) == 0?this.offsetY:-(this.offsetY + this.height);
      // Frames with no area draw nothing.
      if(this.width > 0 && this.height > 0) {
         // Anchor 20 is Graphics.TOP | Graphics.LEFT, matching the top-left corner computed above.
         g.drawRegion(this.image, this.srcX, this.srcY, this.width, this.height, flags, x, y, 20);
      }

   }

   /**
    * Every frame receives the same Image instance, and stream is not read here.
    */
   static void loadImages(SpriteFrame[] frames, int imageId, byte[] data, DataInputStream stream) {
      Image loaded = ResourceLoader.getImage(imageId, data);

      for(int i = 0; i < frames.length; ++i) {
         frames[i].image = loaded;
      }

   }

   void setData(short[] data) {
      this.offsetX = data[0];
      this.offsetY = data[1];
      this.srcX = data[2];
      this.srcY = data[3];
      this.width = data[4];
      this.height = data[5];
      this.originX = data[6];
      this.originY = data[7];
      // the top bit of entry 8 holds the flip flag, the rest the frame index
      this.frameIndex = (short)(data[8] & 0x7fff);
      this.delay = data[9];
      // The short is sign-extended before the shift, so with the top bit set the shift gives
      // 0x1FFFF and the byte cast makes flip -1; otherwise flip is 0.
      this.flip = (byte)(data[8] >>> 15);
   }

   /**
    * Calls ResourceLoader.freeMemory before wrapping this frame in a new AlphaLayer.
    */
   public SpriteFrame duplicate() {
      ResourceLoader.freeMemory();
      return new AlphaLayer(this);
   }

   public boolean isFixed() {
      return false;
   }

   public void onFrame(int frame) {
   }

   /**
    * Only the first element's isFixed is checked, so the whole array is treated as one kind; an
    * empty array is left unchanged.
    */
   public static void copyAll(SpriteFrame[] frames) {
      if(frames.length > 0 && !frames[0].isFixed()) {
         for(int i = 0; i < frames.length; ++i) {
            frames[i] = frames[i].duplicate();
         }
      }

   }

   SpriteFrame() {
   }
}
