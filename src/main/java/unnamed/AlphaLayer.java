/*
 * Keeps its own ARGB copy of a sprite frame and draws it with a per-frame alpha and transform
 * flags, rewriting the buffer only when those differ from what it last applied. onFrame stores the
 * alpha; paint applies the transform, then the alpha, then draws. Frames with partial alpha keep a
 * mask that is scaled; other frames are normalised to opaque pixels or the 0xFF00FF marker and
 * faded by XOR on the top byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class AlphaLayer extends SpriteFrame {

    private byte alpha = -1;
    /**
     * Alpha the buffer currently holds; 0 means buildMask has not prepared the buffer yet.
     */
    private byte appliedAlpha;
    private byte appliedFlags;
    private int[] pixels;
    private byte[] alphaMask;

    AlphaLayer(SpriteFrame source) {
    	source.copyTo(this);
        captureSource(source);
    }
    
    private AlphaLayer() {
    }
    
    private void captureSource(SpriteFrame source)
    {
        ResourceLoader.freeMemory();
        pixels = new int[width * height];
        BaseCanvas.copyPixels(source.image, pixels, 0, width, source.srcX, source.srcY, width, height);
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
            appliedAlpha = -1;
        }

        if (alphaMask != null) {
        	// Scales the saved alpha by (alpha+1)/256: mask 255 and alpha 128 give 255*129 =
        	// 0x807F, which lands as 0x80 in the top byte.
        	int alphaFactor = (alpha & 0xFF) + 1 << 16;
            for (int i = pixels.length - 1; i >= 0; i--) {
                pixels[i] = pixels[i] & 0xFFFFFF | (alphaMask[i] & 0xFF) * alphaFactor & 0xFF000000;
            }
        } else {
            // Opaque pixels hold appliedAlpha in the top byte, so XOR turns it into alpha: 0xFF ^
            // 0x7F gives 0x80. Marker pixels stay clear.
            int alphaToggle = (alpha ^ appliedAlpha) << 24;
            for (int i = pixels.length - 1; i >= 0; i--) {
                if (pixels[i] != 0xFF00FF) {
                    pixels[i] ^= alphaToggle;
                }
            }
        }
        appliedAlpha = alpha;
    }
    
    private void buildMask() {
    	int partialAlpha = 0;
        for (int i = pixels.length - 1; i >= 0; i--) {
        	int pixelAlpha = pixels[i] >>> 24;
            if (pixelAlpha != 0 && pixelAlpha != 255) {
                partialAlpha = 1;
                break;
            }
        }
        if (partialAlpha != 0) {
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

    public void paint(Graphics g, int x, int y, int flags) {
        if (alpha == 0) {
            return;
        }
        paintAt(g, x + getScreenX(flags), y + getScreenY(flags), flags);
    }

    private void paintAt(Graphics g, int x, int y, int flags) {
        if (appliedFlags != flags) {
            applyTransform(flags);
        }
        
        if (alpha != appliedAlpha) {
            applyAlpha();
        }
        BaseCanvas.drawPixels(g, pixels, 0, width, x, y, width, height, true);
    }

    public void onFrame(int alpha) {
        this.alpha = (byte) alpha;
    }

    /**
     * Returns this instance, so all holders share one buffer and its applied state.
     */
    public SpriteFrame duplicate() {
        return this;
    }

    private void applyTransform(int flags) {
        // Applies only the XOR of held and wanted flags, to the mask as well, so both stay
        // aligned.
        SpriteFrame.transform(pixels, width, height, appliedFlags ^ flags);
        if (alphaMask != null) {
            SpriteFrame.transform(alphaMask, width, height, appliedFlags ^ flags);
        }
        appliedFlags = (byte) flags;
    }

    public final boolean isFixed() {
        return true;
    }
    
}
