/*
 * Shows a block of wrapped text inside a translucent framed box, with scrolling and a scrollbar.
 * setText must come before paint, because it creates the TextWrapper, sets width, row count and
 * line spacing, and decides whether the text scrolls. scroll shifts the zero-or-negative
 * scrollOffset, and paint draws the text that far up, clipped to the box, and stores two arrow
 * zone positions in the canvas's zone arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextPanel {
	public int padding;
	
	private int visibleRows = 8;

	public Rect frameBounds;
	public Rect scratchBounds;
	private TextWrapper layout;

	int lineSpacing = 0;
	int scrollOffset = 0;
	private GameCanvas canvas;
	public boolean scrollUp, scrollDown, scrollable = false;

	public boolean compact;
	public int[] pixelBuffer;
	int rowOffset = 0;
	
	public int lineCount;

	public TextPanel(GameCanvas canvas) {

		this.canvas = canvas;

		frameBounds = new Rect();
		scratchBounds = new Rect();

		// Screens 240 wide or more get 25 pixels of padding, so a 240-wide screen gives a 190-wide
		// text area.
		if (GameCore.screenWidth >= 240) {
			padding = 25;
		} else {
			padding = 10;
			
		}

		frameBounds.width = GameCore.screenWidth - 2 * padding;

		reset();

		compact = false;
	}
	
	public void reset()
	{
		scrollOffset = 0;
		scrollable = false;
		compact = false;
		
	}

	public void paint(Graphics g, int y, boolean dim) {
	
		int contentHeight = visibleRows * lineSpacing;
		
		int boxX = GameCore.screenWidth - frameBounds.width >> 1;
		int boxY = y;
		
		canvas.font.setGlyphs(canvas.textGlyphs);

		canvas.font.setGlyphs(canvas.textGlyphs);
		this.drawRoundedBox(g, boxX - (GameCore.screenWidth >> 5), boxY - (GameCore.screenHeight >> 4), frameBounds.width
				+ (GameCore.screenWidth >> 5), canvas.font.getHeight() * visibleRows + (GameCore.screenHeight >> 8), 205863, 16777215, false);
	
		

		// Clips to the row area less one button height, so the text stops above the soft keys.
		g.setClip(boxX, boxY, frameBounds.width + 5, canvas.font.getHeight() * visibleRows - GameCore.buttonImage.getHeight());
		// scrollOffset is zero or negative, moving the text up by the amount scrolled.
		layout.draw(g, (GameCore.screenWidth >> 1) - (frameBounds.width >> 1), boxY + scrollOffset, 4);
		canvas.zoneX[canvas.zoneSlot2] = (GameCore.screenWidth - (GameCore.arrowImage.getWidth() >> 2) >> 1) - (canvas.zoneWidth >> 1);
		canvas.zoneY[canvas.zoneSlot2] = boxY - (GameCore.arrowImage.getHeight() << 1) - (canvas.zoneHeight >> 1);
		canvas.zoneX[canvas.zoneSlot3] = (GameCore.screenWidth - (GameCore.arrowImage.getWidth() >> 2) >> 1) - (canvas.zoneWidth >> 1);
		canvas.zoneY[canvas.zoneSlot3] = boxY + contentHeight - (GameCore.arrowImage.getHeight() >> 1) - (canvas.zoneHeight >> 1);
		// Scrollbar track and thumb
		if (scrollable) {
			int barX = GameCore.screenWidth - 10;
			int barWidth = 3;

			int extraHeight ;
			int thumbHeight = 5;
			if (GameCore.screenHeight == 240)
			{
				extraHeight= 10;
			}
			else {
				extraHeight = 0;
			}
			System.out.println("StateCommonData.img_back.getHeight()"+(canvas.font.getHeight() * visibleRows));
			int barHeight = canvas.font.getHeight() * visibleRows + extraHeight - GameCore.buttonImage.getHeight();
			g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			g.setColor(55525);
			g.fillRect(barX, boxY, barWidth, barHeight);
			g.setColor(16777215);
			int thumbOffset = 0;
			if (scrollOffset != 0) {
				if (GameCore.screenHeight == 240) {
					thumbOffset = 0;
				} else {
					thumbOffset = barHeight >> 4;
				}
			}
			
			System.out.println("hai "+(boxY-scrollOffset)+" MAx"+(boxY+barHeight));
			// The thumb moves down one pixel per pixel scrolled and is pinned to the bar's bottom
			// once scrolling passes the bar height.
			if((boxY-scrollOffset)< (boxY+barHeight))
			{
				System.out.println("hai "+scrollOffset);
				g.fillRect(barX - 1, boxY - scrollOffset + thumbOffset, barWidth + 2, thumbHeight);

			}
			else
			{
				
				g.fillRect(barX - 1, (boxY +barHeight - thumbHeight ), barWidth + 2, thumbHeight);

			}
		}
		

		
	}

	public void drawRoundedBox(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor, boolean rounded) {
		// Translucent background buffer, built once with the fill color
		if (pixelBuffer == null) {
			pixelBuffer = new int[GameCore.screenWidth * GameCore.screenHeight];
			for (int i = 0; i < pixelBuffer.length; i++) {
				pixelBuffer[i] = 0x77000000;
				pixelBuffer[i] = pixelBuffer[i] + fillColor;
			}
		}
		BaseCanvas.drawPixels(g, pixelBuffer, 0, width, x, y, width, height, true);
		g.setColor(borderColor);
		if (!rounded) {
			BaseCanvas.drawRect(g, x, y, width, height);
		} else {
			g.drawRoundRect(x, y, width, height, 10, 10);
		}
	}

	public void setText(String string, int rows, boolean indent) {

		if (indent) {
			// Indented text loses 5 paddings instead of 2: on a 240-wide screen, 115 pixels
			// instead of 190.
			frameBounds.width = GameCore.screenWidth - 5 * padding;
		} else {
			frameBounds.width = GameCore.screenWidth - 2 * padding;
		}

		visibleRows = rows;

		if (layout == null) {
			layout = new TextWrapper(canvas);
		} else {
			reset();
			layout.reset();

		}
		canvas.font.setGlyphs(canvas.textGlyphs);
		int extraSpacing = 0;

		// Screens 240 or 320 tall add 30 pixels between lines; the same total is the scroll step.
		if (GameCore.screenHeight == 240) {
			extraSpacing = 30;
		} else if (GameCore.screenHeight == 320) {
			extraSpacing = 30;
		}
		lineSpacing = canvas.font.getHeight() + extraSpacing;
		StringBuffer buffer = new StringBuffer(string);

		TextUtil.replace(buffer, "<br>", "\n");
		layout.wrapText(canvas.font, buffer.toString(), frameBounds.width);
		
		lineCount = layout.getLineCount();
		// Scrolling is enabled only when there are more wrapped lines than visible rows, starting
		// at the top with only downward motion allowed.
		if (canvas.font.getHeight()*layout.getLineCount() > (canvas.font.getHeight()*visibleRows)) {
			scrollable = true;
			scrollUp = false;
			scrollDown = true;
		} else {
			scrollable = false;
			scrollUp = false;
			scrollDown = false;
			}
		
	}

	public void scroll(boolean up) {
		int step = 0;

		if (!scrollable)
			return;

		if (up) {
			if (scrollUp) {
				// Upward scrolling steps by lineSpacing and stops at offset 0, the top.
				scrollOffset += lineSpacing;
				if (scrollOffset >= 0) {
					scrollOffset = 0;
					scrollDown = true;
					scrollUp = false;

				} else {
					scrollUp = true;
					scrollDown = true;
				}
			}
		} else {

			if (compact)
				step = canvas.font.getHeight();
			else {
				step = lineSpacing;
			}
			if (scrollDown) {
				scrollOffset -= step;
				// Down stops at step times the hidden line count: 12 lines, 8 rows and a 40-pixel
				// step allow four steps, to -160.
				if (scrollOffset <= -(step * (layout.getLineCount() - visibleRows))) {
					scrollDown = false;
					scrollUp = true;

				} else {
					scrollUp = true;

					scrollDown = true;
				}
			}

		}
	}
}
