package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageDrawer {
    private int originX;
    private int originY;

    public ImageDrawer(int i, int i2) {
        this.originX = i;
        this.originY = i2;
    }

    public void drawImageRegion(Graphics graphics, Image image, int i, int i2, int i3,
                                int i4, int i5, int i6, int transform, int anchor) {
        if (i3 < 0) {
            i3 = 0;
        }
        if (i4 < 0) {
            i4 = 0;
        }
        if (i3 + i5 > image.getWidth()) {
            i5 = image.getWidth() - i3;
        }
        if (i4 + i6 > image.getHeight()) {
            i6 = image.getHeight() - i4;
        }
        try {
            if (anchor == 0) {
                graphics.drawRegion(image, i3, i4, i5, i6, transform, i, i2, 20);
            } else if (anchor == 1) {
                graphics.drawRegion(image, i3, i4, i5, i6, transform, i, i2, 36);
            }
        } catch (Exception e) {
            System.out.println("imgX : " + i3 + " imgY: " + i4 + "  screenX  : " + i + "  screenY: " + i2);
        }
    }

    public void drawStoredRegion(Graphics graphics, ImageHolder imageHolder, int i,
                                 int i2, int i3, int i4, int i5, int i6, int transform, int anchor) {
        if (i3 < 0) {
            i3 = 0;
        }
        if (i4 < 0) {
            i4 = 0;
        }
        if (i3 + i5 > imageHolder.image.getWidth()) {
            i5 = imageHolder.image.getWidth() - i3;
        }
        if (i4 + i6 > imageHolder.image.getHeight()) {
            i6 = imageHolder.image.getHeight() - i4;
        }
        try {
            graphics.drawRegion(imageHolder.image, i3, i4, i5, i6, transform, i, i2, 20);
        } catch (Exception e) {
            System.out.println("imgX : " + i3 + " imgY: " + i4 + "  screenX  : " + i + "  screenY: " + i2);
        }
    }
}
