/*
 * Draws a rectangle cut from an image after clamping the source rectangle into the image bounds;
 * an exception from drawRegion is caught and the coordinates are printed instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageDrawer {
    private int viewWidth;
    private int viewHeight;

    public ImageDrawer(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * A negative source origin moves to 0 without shrinking the width, and the size is cut at the
     * image edge: image width 100, imgX 80, width 40 gives width 20. Anchor 0 draws top-left (20),
     * anchor 1 bottom-left (36), and any other value draws nothing.
     */
    public void drawImageRegion(Graphics graphics, Image image, int screenX, int screenY, int imgX,
                                int imgY, int width, int height, int transform, int anchor) {
        if (imgX < 0) {
            imgX = 0;
        }
        if (imgY < 0) {
            imgY = 0;
        }
        if (imgX + width > image.getWidth()) {
            width = image.getWidth() - imgX;
        }
        if (imgY + height > image.getHeight()) {
            height = image.getHeight() - imgY;
        }
        try {
            if (anchor == 0) {
                graphics.drawRegion(image, imgX, imgY, width, height, transform, screenX, screenY, 20);
            } else if (anchor == 1) {
                graphics.drawRegion(image, imgX, imgY, width, height, transform, screenX, screenY, 36);
            }
        } catch (Exception e) {
            System.out.println("imgX : " + imgX + " imgY: " + imgY + "  screenX  : " + screenX + "  screenY: " + screenY);
        }
    }

    /**
     * Same clamping against the holder's image, always drawn with the top-left anchor 20.
     */
    public void drawStoredRegion(Graphics graphics, ImageHolder imageHolder, int screenX,
                                 int screenY, int imgX, int imgY, int width, int height, int transform, int anchor) {
        if (imgX < 0) {
            imgX = 0;
        }
        if (imgY < 0) {
            imgY = 0;
        }
        if (imgX + width > imageHolder.image.getWidth()) {
            width = imageHolder.image.getWidth() - imgX;
        }
        if (imgY + height > imageHolder.image.getHeight()) {
            height = imageHolder.image.getHeight() - imgY;
        }
        try {
            graphics.drawRegion(imageHolder.image, imgX, imgY, width, height, transform, screenX, screenY, 20);
        } catch (Exception e) {
            System.out.println("imgX : " + imgX + " imgY: " + imgY + "  screenX  : " + screenX + "  screenY: " + screenY);
        }
    }
}
