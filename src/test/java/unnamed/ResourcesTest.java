package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The resource pages packed from res/ answer the game's loads: strings, images, fonts, sounds. */
public class ResourcesTest {
    /**
     * The game starts once for the whole class; every test below reads resources from that one
     * running game.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
        // the intro loads nothing more while it asks about sound, so the test's loads do not race the game's
        GameHarness.until("the sound prompt", () -> GameCanvas2.mode == 4);
    }

    @Test
    public void stringTableAnswersMenuItemText() {
        assertEquals("Career", GameCanvas.strings.getText(13));
    }

    @Test
    public void imagesOfOnePageAndThenAnotherComeAtTheirSizes() {
        // Loading another id between the two car loads makes the second car load come after a
        // different page was loaded.
        Image car = ResourceLoader.getImage(18432);
        assertEquals(CarSprite.carFrameWidths[0], car.getWidth());
        assertEquals(CarSprite.carFrameHeights[0], car.getHeight());
        assertEquals(64, ResourceLoader.getImage(29698).getWidth());
        assertEquals(CarSprite.carFrameWidths[0], ResourceLoader.getImage(18433).getWidth());
    }

    @Test
    public void fontMeasuresAndDrawsText() {
        BitmapFont font = new BitmapFont();
        font.setGlyphs(ResourceLoader.loadFrames(17408));
        assertTrue(font.stringWidth("88") > 0);
        // Twice one glyph's width, so drawing two glyphs adds no extra spacing between them.
        assertEquals(2 * font.charWidth('8'), font.stringWidth("88"));
        Image image = Image.createImage(40, 30);
        Graphics g = image.getGraphics();
        // A black background means every pure white pixel counted below comes from the glyphs.
        g.setColor(0);
        g.fillRect(0, 0, 40, 30);
        font.drawText(g, "88", 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] pixels = new int[40 * 30];
        image.getRGB(pixels, 0, 40, 0, 0, 40, 30);
        int light = 0;
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is masked off, so only the colour decides whether a pixel counts.
            light += (pixels[i] & 0xffffff) == 0xffffff ? 1 : 0;
        }
        assertTrue(light > 10);
        assertNull(new IntMap().get('8')); // a glyph map with nothing in it yet finds nothing
    }

    @Test
    public void soundComesWithItsWavFlag() {
        assertEquals(1, ResourceLoader.getFlag(7168));
        // A WAV file starts with the RIFF header, which goes with flag 1.
        assertEquals("RIFF", new String(ResourceLoader.getBytes(7168), 0, 4));
    }
}
