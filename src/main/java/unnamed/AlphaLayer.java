package unnamed;

import javax.microedition.lcdui.Graphics;

class AlphaLayer extends SpriteFrame {

    private byte alpha = -1;
    private byte appliedAlpha;
    private byte lastScale;
    private int[] pixels;
    private byte[] alphaMask;

    AlphaLayer(SpriteFrame triangle) {
    	triangle.copyTo(this);
        captureSource(triangle);
    }
    
    private AlphaLayer() {
    }
    
    private void captureSource(SpriteFrame triangle)
    {
        ResourceLoader.ensureInit();
        pixels = new int[width * height];
        BaseCanvas.copyPixels(triangle.image, pixels, 0, width, triangle.srcX, triangle.srcY, width, height);
    }
    
    private void applyAlpha() {
        if (alpha == 0) {
            return;
        }
        if (appliedAlpha == 0) {
            if ((alpha & 0xFF) == 255) {
                return;
            }
            buildMask();
            appliedAlpha = (byte) -1;
        }

        if (alphaMask != null) {
        	int alpha_256 = (alpha & 0xFF) + 1 << 16;
            for (int i = pixels.length - 1; i >= 0; i--) {
                pixels[i] = pixels[i] & 0xFFFFFF | (alphaMask[i] & 0xFF) * alpha_256 & 0xFF000000;
            }
        } else {
            int flip = (alpha ^ appliedAlpha) << 24;
            for (int i = pixels.length - 1; i >= 0; i--) {
                if (pixels[i] != 0xFF00FF) {
                    pixels[i] ^= flip;
                }
            }
        }
        appliedAlpha = alpha;
    }
    
    private void buildMask() {
    	int flag = 0;
        for (int i = pixels.length - 1; i >= 0; i--) {
        	int alpha = pixels[i] >>> 24;
            if (alpha != 0 && alpha != 255) {
                flag = 1;
                break;
            }
        }
        if (flag != 0) {
            alphaMask = new byte[pixels.length];
            for (int i = pixels.length - 1; i >= 0; i--) {
                alphaMask[i] = (byte) (pixels[i] >>> 24);
            }
        } else {
            for (int i = pixels.length - 1; i >= 0; i--) {
            	int pixel = pixels[i];
                if ((pixel & 0xFF000000) != 0) {
                    pixels[i] = 0xFF000000 | pixel & 0xFFFFFF;
                } else {
                    pixels[i] = 0xFF00FF;
                }
            }
        }
    }

    public void paint(Graphics g, int x, int y, int scale) {
        if (alpha == 0) {
            return;
        }
        paintAt(g, x + getScreenX(scale), y + getScreenY(scale), scale);
    }

    private void paintAt(Graphics g, int x, int y, int scale) {
        if (lastScale != scale) {
            applyScale(scale);
        }
        
        if (alpha != appliedAlpha) {
            applyAlpha();
        }
        BaseCanvas.drawPixels(g, pixels, 0, width, x, y, width, height, true);
    }

    public void onFrame(int alpha) {
        this.alpha = (byte) alpha;
    }

    public SpriteFrame duplicate() {
        return this;
    }

    private void applyScale(int scale) {
        SpriteFrame.transform(pixels, width, height, lastScale ^ scale);
        if (alphaMask != null) {
            SpriteFrame.transform(alphaMask, width, height, lastScale ^ scale);
        }
        lastScale = (byte) scale;
    }

    public final boolean isFixed() {
        return true;
    }
    
}
