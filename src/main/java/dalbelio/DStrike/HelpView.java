/*
 * Draws the game's help, menu, loading, level-map and dialogue screens with MIDP `Graphics`, using
 * images loaded once in the constructor and layout values read from `Resources`. `init` stores a
 * text and resets scrolling, and then `drawScreen` picks a layout by screen number. Each layout
 * paints background pieces, a filled panel, an underlined title, text and scroll arrows. Text goes
 * through `nextLine`/`wordAt` line breaking; every text drawer first counts lines to store
 * `Resources.viewHeight` and `contentHeight`, which the static `scrollUp`/`scrollDown` then use to
 * move the shared `scrollOffset` one font line at a time and set the arrow flags that the next
 * `drawScreen` reads.
 */
package dalbelio.DStrike;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpView {
    /**
     * Arrow visibility flags, reset by `init`, changed by `scrollUp`/`scrollDown` and read by
     * `drawScreen`; being static, they are shared by every instance.
     */
    public static boolean canScrollUp = false;
    public static boolean canScrollDown = true;
    private Image background = null;
    private Image speakingMan = null;
    /**
     * Two soft-key faces side by side; `drawSoftKeys` shows the left half in the left corner and
     * the right half in the right corner.
     */
    private Image button = null;

    private Image speakingMouth = null;
    private Image helpButton1 = null;
    private Image helpButton2 = null;
    private Image helpButton3 = null;
    private Image helpButton1Pressed = null;
    private Image helpButton2Pressed = null;
    private Image helpButton3Pressed = null;
    private boolean blink = false;
    
    /**
     * Body text for screens 1, 2 and 8, set by `init`.
     */
    protected String text;
    /**
     * Vertical shift added to every text line's y; it stays at zero or below in steps of one font
     * height, so a negative value moves the text upward.
     */
    public static int scrollOffset = 0;
    /**
     * Y of the next line in `drawJustifiedText` and `drawAlignedText`; each call restarts it at
     * `aY + scrollOffset`.
     */
    private int lineY = 0;
    
    private Image mapRightButton = null;
    private Image mapUpButton = null;
    public Image helicopter = null;
    /**
     * Holds two arrow glyphs stacked vertically; every use clips to one half of the image.
     */
    public Image arrows = null;
    
    /**
     * Loads every image once; `drawScreen` draws nothing while `background` is still null.
     */
    public HelpView() {
        Resources.getFont();
        background = Resources.loadImage("/helpbg.png");
        speakingMan = Resources.loadImage("/speaking-man.png");
        speakingMouth = Resources.loadImage("/speaking-mouth.png");
        arrows = Resources.loadImage("/arrows.png");
        mapRightButton = Resources.loadImage("/maprb.png");
        mapUpButton = Resources.loadImage("/mapub.png");
        helicopter = Resources.loadImage("/helic.png");
        button = Resources.loadImage("/btn.png");
        helpButton1 = Resources.loadImage("/helpbut1.png");
        helpButton2 = Resources.loadImage("/helpbut2.png");
        helpButton3 = Resources.loadImage("/helpbut3.png");
        helpButton1Pressed = Resources.loadImage("/helpbut11.png");
        helpButton2Pressed = Resources.loadImage("/helpbut21.png");
        helpButton3Pressed = Resources.loadImage("/helpbut31.png");
    }

    /**
     * Resets the view so new text starts at the top, with only the down arrow shown.
     */
    public final void init(String aText, String aTitle,
                           String aLeftKey, String aRightKey) {
        this.text = aText;
        canScrollUp = false;
        canScrollDown = true;
        scrollOffset = 0;
        lineY = 0;
    }

    /**
     * Each key is clipped to half the button width, 3 pixels in from the bottom corner; for the
     * right key the image is moved left by a further half width so its right half falls in the
     * clip, e.g. with a 60-wide image on a 176-wide screen the clip starts at 143, the image at
     * 113, and image columns 30 to 59 show.
     */
    public final void drawSoftKeys(Graphics g) {
        g.setClip(3, GameCanvas.screenHeight - button.getHeight() - 3, button.getWidth() / 2, button.getHeight());
        g.drawImage(button, 3, GameCanvas.screenHeight - button.getHeight() - 3, 0);
        
        g.setClip(GameCanvas.screenWidth - button.getWidth() / 2 - 3, GameCanvas.screenHeight - button.getHeight() - 3,
                                                                 button.getWidth() / 2, button.getHeight());
        g.drawImage(button, GameCanvas.screenWidth - button.getWidth() / 2 - 3 - button.getWidth() / 2,
                                     GameCanvas.screenHeight - button.getHeight() - 3, 0);
    }
    
    /**
     * Any screen number other than 1 to 4 and 6 to 9 only paints the full background.
     */
    public final void drawScreen(String aTitle, int aScreen, Graphics g) {
        if(background==null)return;
        // Screen 6 paints its own background strips, shifted by the sliding offset, so the full
        // background would cover the area those strips leave empty.
        if(aScreen != 6)
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        switch(aScreen) {
            case 1:
                // Three clipped copies of the background, each drawn at a different image offset,
                // repaint parts of the frame around the panel.
                g.setClip(90, 10, 80, 208);
                g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(7, 150, 92, 58);
                g.drawImage(background, 0, 20, Graphics.TOP | Graphics.LEFT);
                g.setClip(99, 150, 71, 208);
                g.drawImage(background, 50, 20, Graphics.TOP | Graphics.LEFT);
                // background
                fillBackground(g, Resources.panelWidth, Resources.titleY);
                drawSegments(g, false);
                drawUnderlinedTitle(g, aTitle, Resources.panelWidth);
                // The clip keeps scrolled lines from drawing outside the text box.
                g.setClip(Resources.panelX + 1, 42, 152, 155);
                drawJustifiedText(g, text, Resources.panelX + 3, 42, 146, Resources.titleY);
                // For this exact title, the text is drawn without scroll arrows.
                if(aTitle == "рекорды") return;
                // scroll arrows
                if(canScrollUp) {
                        g.setClip(Resources.panelX + 3, Resources.panelY + 2, arrows.getWidth(), arrows.getHeight() / 2);
                        g.drawImage(arrows, Resources.panelX + 3, Resources.panelY + 2, 0);
                }
                if(canScrollDown) {
                        g.setClip(Resources.panelX + Resources.panelWidth - 3 - arrows.getWidth(), Resources.panelY + 2, arrows.getWidth(), arrows.getHeight() / 2);
                        g.drawImage(arrows, Resources.panelX + Resources.panelWidth - 3 - arrows.getWidth(), Resources.panelY + 2 - arrows.getHeight() / 2, 0);
                }
                break;
            case 7:
                g.setClip(90, 10, 80, 208);
                g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(7, 120, 92, 58);
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(99, 120, 71, 208);
                g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
                // background
                fillBackground(g, Resources.panelWidth, Resources.bodyY);
                drawSegments(g, false);
                drawUnderlinedTitle(g, aTitle, Resources.panelWidth);
                drawNavButtons(g);
                // The template column, its expanded markers and `bodyText` are drawn in turn; each
                // call overwrites `Resources.viewHeight` and `contentHeight`, so the values the
                // scroll methods use come from `bodyText`, drawn last.
                drawJustifiedText(g,Resources.textTemplate,111,37,15,Resources.bodyY);
                g.setClip(0,0,176,208);
                drawAlignedText(g,expandMarkers(Resources.markers),128,37,40,Resources.bodyY);
                drawJustifiedText(g, Resources.bodyText, Resources.panelX + 3, 37, 146, Resources.bodyY);
                // scroll arrows
                if(canScrollUp) {
                        g.setClip(Resources.panelX + 3, Resources.panelY + 2, arrows.getWidth(), arrows.getHeight() / 2);
                        g.drawImage(arrows, Resources.panelX + 3, Resources.panelY + 2, 0);
                }
                if(canScrollDown) {
                        g.setClip(Resources.panelX + Resources.panelWidth - 3 - arrows.getWidth(), Resources.panelY + 2, arrows.getWidth(), arrows.getHeight() / 2);
                        g.drawImage(arrows, Resources.panelX + Resources.panelWidth - 3 - arrows.getWidth(), Resources.panelY + 2 - arrows.getHeight() / 2, 0);
                }
                break;
            case 2:
            case 8:
                g.setClip(90, 10, 80, 208);
                g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(7, 120, 92, 58);
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(99, 120, 71, 208);
                g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
                // background
                fillBackground(g, Resources.panelWidth, Resources.bodyY);
                drawSegments(g, false);
                drawUnderlinedTitle(g, aTitle, Resources.panelWidth);
                // Screen 8 differs from screen 2 only by omitting the navigation buttons; both
                // give the text a view one font line taller than `bodyY`.
                if(aScreen == 8) drawJustifiedText(g, text, Resources.panelX + 3, 42, 146,  Resources.bodyY + Resources.getFont().getHeight());
                else {
                    drawNavButtons(g);
                    drawJustifiedText(g, text, Resources.panelX + 3, 42, 146,  Resources.bodyY + Resources.getFont().getHeight());
                }
                        // scroll arrows
                if(canScrollUp) {
                        g.setClip(Resources.panelX + 3, Resources.panelY + 2, arrows.getWidth(), arrows.getHeight() / 2);
                        g.drawImage(arrows, Resources.panelX + 3, Resources.panelY + 2, 0);
                }
                if(canScrollDown) {
                        g.setClip(Resources.panelX + Resources.panelWidth - 3 - arrows.getWidth(), Resources.panelY + 2, arrows.getWidth(), arrows.getHeight() / 2);
                        g.drawImage(arrows, Resources.panelX + Resources.panelWidth - 3 - arrows.getWidth(), Resources.panelY + 2 - arrows.getHeight() / 2, 0);
                }
                break;
            case 3:
                // loading screen
                fillBackground(g, Resources.titleText, Resources.bodyY);
                // Passing `true` makes the frame segments change at random on each repaint.
                drawSegments(g, true);
                g.setClip(0, 0, 176, 208);
                Resources.getFont().drawString(g, 34, 60, "загрузка", -1);
                // The level number becomes a string by concatenation with an empty string.
                Resources.getFont().drawString(g, 63, 74, Resources.level + "", -1);
                Resources.getFont().drawString(g, 38, 88, "уровень", -1);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0x000000);
                g.drawRect(Resources.panelX + 15, Resources.panelY + 88, 73, 13);
                // Draws min(step, 10) blocks 5 pixels wide at a 7-pixel pitch; block 9 spans
                // `panelX + 81` to `panelX + 86`, inside the outline that runs from `panelX + 15`
                // to `panelX + 88`.
                for(int i = 0; i < GameCanvas.getInstance().step && i < 10; i ++) {
                    g.fillRect(Resources.panelX + 18 + i * 7, Resources.panelY + 90, 5, 10);
                }
                break;
            case 4:
                // level map
                g.setClip(90, 10, 80, 208);
                g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(7, 120, 92, 58);
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(99, 120, 71, 208);
                g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0x000000);
                // The map panel is black, unlike the other panels, which take `bgColor`.
                g.fillRect(Resources.panelX, Resources.panelY, Resources.panelWidth, Resources.bodyY);

                drawSegments(g, true);
                
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(mapUpButton, Resources.panelX + 3, Resources.panelY + 2, Graphics.TOP | Graphics.LEFT);
                g.drawImage(mapRightButton, Resources.panelX + Resources.panelWidth - 10, Resources.panelY + 8, Graphics.TOP | Graphics.LEFT);
                g.setColor(0, 255, 0);
                // Green ticks 8 pixels apart: 19 short horizontal marks down the left edge and 18
                // short vertical marks along the bottom edge.
                for(int i = 0; i < 19; i++) {
                    g.fillRect(Resources.panelX, Resources.panelY + 2 + i * 8, 2, 1);
                }
                for(int i = 0; i < 18; i++) {
                    g.fillRect(Resources.panelX + 4 + i * 8, Resources.panelY + 1 + Resources.bodyY - 4, 1, 2);
                }
                drawNavButtons(g);
                break;
            case 6:
            case 9:
                // Zero once `progress` reaches `tickOffset`; every strip's y adds it, so a
                // positive value draws the dialogue panel lower, and the speaker and text appear
                // only at zero.
                int loadingOffset = Resources.tickOffset - GameCanvas.getInstance().progress;
                
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setClip(0, 163+loadingOffset, 176, 43);
                g.drawImage(background, -6,151+loadingOffset, Graphics.TOP | Graphics.LEFT);
                g.setClip(90, 163+loadingOffset, 86, 43);
                g.drawImage(background, 56,151+loadingOffset, Graphics.TOP | Graphics.LEFT);
                // The clip starts at `198 + offset` while the image is drawn at `35 + offset`, so
                // image rows 163 to 172 fill this 10-pixel strip.
                g.setClip(0, 198+loadingOffset, 176, 10);
                g.drawImage(background, -6, 35+loadingOffset, Graphics.TOP | Graphics.LEFT);
                g.setClip(90, 198+loadingOffset, 86, 10);
                g.drawImage(background, 56, 35+loadingOffset, Graphics.TOP | Graphics.LEFT);

                // Screen 9 shows only the panel strips, with no speaker or text.
                if(aScreen == 9) return;

                // In state 11 the speaker is hidden, and the text below starts further left and
                // gets a wider box.
                if(GameCanvas.getInstance().state != 11) {
                    // speaking man
                    g.setClip(9, 171+loadingOffset, 28, 30);
                    g.drawImage(speakingMan, 9, 171+loadingOffset, Graphics.TOP | Graphics.LEFT);
                }
                if(loadingOffset==0) {
                    // The divisor is 10 plus `Resources.random(5)`, so the mouth is drawn when the
                    // remainder is 1 to 9 and left off at 0 and at any remainder of 10 or more.
                    int mp = GameCanvas.getInstance().phase % (10 + Resources.random(5));
                    if(mp > 0 && mp < 10) {
                        g.drawImage(speakingMouth, 20, 190, Graphics.TOP | Graphics.LEFT);
                    }
                    blink = !blink;

                    // In list mode the current item sits left of a divider line, with an up arrow
                    // only when an earlier item exists and a down arrow only when a later one
                    // does.
                    if(Resources.listEnabled) {
                        drawWrappedText(g, Resources.listItems[Resources.listIndex], 42, 168, 105, 35);
                        g.setClip(0, 0, 176, 208);
                        g.setColor(0);
                        g.drawLine(149, 166, 149, 204);
                        if(Resources.listIndex > 0) {
                            g.setClip(153, 168, 17, 9);
                            g.drawImage(arrows, 153, 168, 0);
                    	}
                    	if(Resources.listIndex < Resources.listItems.length - 1) {
                            g.setClip(153, 168 + 26, 17, 9);
                            // The clip sits at 194 while the image is at 185, so image rows 9 to
                            // 17, the lower glyph, show.
                            g.drawImage(arrows, 153, 168 + 17, 0);
                        }
                    } else {
                        if(GameCanvas.getInstance().state != 11)
                            drawWrappedText(g, Resources.listItems[Resources.listIndex], 45, 168, GameCanvas.screenWidth - 66, 30);
                        else drawWrappedText(g, Resources.listItems[Resources.listIndex], 30, 168, GameCanvas.screenWidth - 51, 30);
                    }
                }
                break;
        }
    }

    // replaces each '-' in the template with the matching marker value
    private static String expandMarkers( int[] ma )
    {
    	String res=Resources.textTemplate;
    	int count=0;
    	// The first '-' is looked up again on each pass, because the previous one has already been
    	// replaced.
    	while( res.indexOf( '-' , 0 ) !=-1 )
    	{
    		if(ma[count]==-1)
                                res = res.substring(0, res.indexOf('-', 0)) + "<да " + res.substring(res.indexOf('-', 0) + 1);
    		else if(ma[count] == -2)
				res=res.substring( 0 , res.indexOf( '-' , 0 ) ) + "<нет"+res.substring( res.indexOf( '-' , 0 ) + 1 );
    		else if(ma[count] == -3)
				res=res.substring( 0 , res.indexOf( '-' , 0 ) ) + "<вып"+res.substring( res.indexOf( '-' , 0 ) + 1 );
    		else
    		{
    			String number=Integer.toString(ma[count]);
    			while(number.length() < 3) number = "0" + number;
    			res=res.substring( 0 , res.indexOf( '-' , 0 ) ) + "<"+number+res.substring( res.indexOf( '-' , 0 ) + 1 );
		}

    	    	count++;
    	}
    	return res;
    }

    /**
     * The three buttons sit at y 192 and x 7, 62 and 118; the one whose number matches
     * `GameCanvas.subMode` (1 to 3) is drawn pressed, and any other value leaves all three
     * released.
     */
    private void drawNavButtons(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if(GameCanvas.subMode == 1) {
            g.drawImage(helpButton1Pressed, 7, 192, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(helpButton1, 7, 192, Graphics.TOP | Graphics.LEFT);
        }
        if(GameCanvas.subMode == 2) {
            g.drawImage(helpButton2Pressed, 62, 192, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(helpButton2, 62, 192, Graphics.TOP | Graphics.LEFT);
        }
        if(GameCanvas.subMode == 3) {
            g.drawImage(helpButton3Pressed, 118, 192, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(helpButton3, 118, 192, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Each segment's clip gets the background moved by `segmentXs[i] - segmentXs[k]`, so it shows
     * the image columns that start at segment k's x; with `random` false, k is always 1, and with
     * `random` true each segment gets k from `Resources.random(3)`, so `segmentXs` needs at least
     * three entries.
     */
    private void drawSegments(Graphics g, boolean random) {
        for(int i = 0; i < Resources.segmentCount; i ++) {
            g.setClip(Resources.segmentXs[i], Resources.segmentY, Resources.segmentWidth, Resources.segmentHeight);
            switch(random ? Resources.random(3) : 1) {
                case 0:
                    g.drawImage(background, Resources.segmentXs[i] - Resources.segmentXs[0], 0, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    g.drawImage(background, Resources.segmentXs[i] - Resources.segmentXs[1], 0, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    g.drawImage(background, Resources.segmentXs[i] - Resources.segmentXs[2], 0, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }
    }
    /**
     * Centres the title in `aWidth` from `panelX`, e.g. width 160 and text 60 give `panelX + 50`;
     * then draws a line one font height down, from `padding + 2` to `aWidth - padding - 2`, and a
     * second 2 pixels lower that is inset 4 more pixels at each end.
     */
    private static void drawUnderlinedTitle(Graphics g, String aText, int aWidth) {
        int width = Resources.getFont().stringWidth(aText);
        byte aX = Resources.panelX;
        int aY = Resources.panelY + Resources.padding;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Resources.getFont().drawString(g, aX + (aWidth - width) / 2, aY, aText, -1);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x000000);
        g.drawLine(aX + Resources.padding + 2, aY + Resources.getFont().getHeight(), aX + Resources.padding + 2 + aWidth - Resources.padding * 2 - 4, aY + Resources.getFont().getHeight());
        g.drawLine(aX + Resources.padding + 2 + 4, aY + Resources.getFont().getHeight() + 2, aX + Resources.padding + 2 + aWidth - Resources.padding * 2 - 8, aY + Resources.getFont().getHeight() + 2);
    }

    /**
     * The clip is reset first so the fill covers the whole panel, whatever clip the last draw left
     * behind.
     */
    private static void fillBackground(Graphics g, int aWidth, int aHeight) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(Resources.bgColor[0], Resources.bgColor[1], Resources.bgColor[2]);
        g.fillRect(Resources.panelX, Resources.panelY, aWidth, aHeight);
    }


    /**
     * While text still extends below the view, less 25 pixels, this shifts the text up one font
     * line and shows the up arrow; the down arrow is cleared only on a press that can no longer
     * move, e.g. with view 35, content 40 and font 10 the offset goes 0, -10, -20, -30, and the
     * fourth press clears `canScrollDown`; it uses whatever view and content heights the last text
     * drawer stored.
     */
    public static void scrollUp() {
         if(-scrollOffset + Resources.viewHeight - 25 < Resources.contentHeight) {
            scrollOffset -= Resources.getFont().getHeight();
            canScrollUp = true;
            if(-scrollOffset + Resources.viewHeight - 25 <= Resources.contentHeight)return;
         }
         canScrollDown = false;
    }
    /**
     * Moves the text back down one font line while the offset is negative and shows the down
     * arrow; once the offset reaches zero, or if it was already zero, the up arrow is hidden, e.g.
     * -20 with font 10 goes to -10 and then to 0, and the second press clears `canScrollUp`.
     */
    public static void scrollDown() {
          if(scrollOffset < 0) {
             scrollOffset += Resources.getFont().getHeight();
             canScrollDown = true;
                if(scrollOffset<0)return;
          }
          canScrollUp = false;
    }

    /**
     * The first pass only counts lines, to store the scroll limits; the second pass draws line i
     * at `aY + i*fontHeight + scrollOffset`, clipped to the box so scrolled lines outside it are
     * hidden.
     */
    private void drawWrappedText(Graphics g, String aText, int aX, int aY, int aWidth, int ViewHeight) {
        String line;
        int linesInParagraph = 0;
        int index = 0;
        // The loop ends when `nextLine` returns an empty string; `index` advances by the full
        // returned length, including any leading space or newline, so the next call resumes right
        // after it.
        while((line = nextLine(aText, index, aWidth)) != "") {
            index += line.length();
            linesInParagraph ++;
        }
        Resources.viewHeight = ViewHeight;
        Resources.contentHeight = linesInParagraph * Resources.getFont().getHeight();
        int i = 0;
        index = 0;
        while((line = nextLine(aText, index, aWidth)) != "") {
            g.setClip(aX, aY, aWidth, ViewHeight);
            index += line.length();
            // Lines from `nextLine` usually begin with the space before their first word, so that
            // space is removed before drawing.
            if(line.charAt(0) == ' ') {
                line = line.substring(1);
            }
            Resources.getFont().drawString(g, aX, aY + i * Resources.getFont().getHeight() + scrollOffset, line, -1);
            i ++;
        }
    }

    private void drawJustifiedText(Graphics g, String aText, int aX, int aY, int aWidth, int ViewHeight) {
        String line;
        int linesInParagraph = 0;
        int index = 0;
        while((line = nextLine(aText, index, aWidth)) != "") {
            index += line.length();
            linesInParagraph ++;
        }
        Resources.viewHeight = ViewHeight;
        Resources.contentHeight = linesInParagraph * Resources.getFont().getHeight();
        index = 0;
        lineY = aY + scrollOffset;
        int justification = 1;
        while((line = nextLine(aText, index, aWidth)) != "") {
            // Once a line starts below the box, all the lines after it are lower still, so drawing
            // stops.
            if (lineY > aY + ViewHeight) {
                return;
            }
            index += line.length();
            if(line.charAt(0) == ' ') {
                line = line.substring(1);
            }
            // `nextLine` keeps a terminating newline, which is removed here so it is not drawn or
            // measured.
            if(line.charAt(line.length()-1) == '\n')
            {
            	line = line.substring(0,line.length()-1);
            }
            // a leading '|', '<' or '>' selects centred, left or right alignment
            if(line.charAt( 0 ) == '|') {
                line = line.substring( 1 );
                                justification = 1;
                // A line is drawn only when its top is below `Resources.viewTop` and its bottom is
                // above `panelY + ViewHeight`, but it always advances `lineY`.
                if (lineY > Resources.viewTop && lineY + Resources.getFont().getHeight() < Resources.panelY + ViewHeight)
                    Resources.getFont().drawString(g, aX + justification * (aWidth - Resources.getFont().stringWidth(line)) / 2, lineY, line, -1);
                lineY += Resources.getFont().getHeight();
            } else
            if (line.charAt(0)=='<')
            {                   
                line=line.substring(1);
                justification = 0;
                if (lineY>Resources.viewTop && lineY+Resources.getFont().getHeight() < Resources.panelY + ViewHeight)
                    Resources.getFont().drawString(g,aX+justification*(aWidth-Resources.getFont().stringWidth(line))/2,lineY,line,-1);
                lineY += Resources.getFont().getHeight();
            }
            else
            if (line.charAt(0)=='>')  
            {                  
                line=line.substring(1);
                justification = 2;
                if (lineY>Resources.viewTop && lineY+Resources.getFont().getHeight()<Resources.panelY+ViewHeight)
                    Resources.getFont().drawString(g,aX+justification*(aWidth-Resources.getFont().stringWidth(line))/2,lineY,line,-1);
                lineY += Resources.getFont().getHeight();
            }
            else
            {
                if (lineY>Resources.viewTop && lineY+Resources.getFont().getHeight() < Resources.panelY + ViewHeight)
                    Resources.getFont().drawString(g, aX + justification * (aWidth - Resources.getFont().stringWidth(line)) / 2, lineY, line, -1);
                lineY += Resources.getFont().getHeight();
            }
        }
    }
    /**
     * Works like `drawJustifiedText` but draws with `drawPlain`/`plainWidth`, sets the clip for
     * each line, keeps blank lines as vertical gaps, and sets the right edge of '>' lines exactly
     * at `aX + aWidth`.
     */
    private void drawAlignedText(Graphics g, String aText, int aX, int aY, int aWidth, int ViewHeight)
    {
    	String line;
        int linesInParagraph = 0;
        int index = 0;
        while((line=nextLine(aText,index,aWidth))!="")
        {
            index+=line.length();
            linesInParagraph++;
        }
        Resources.viewHeight = ViewHeight;
        Resources.contentHeight = linesInParagraph*Resources.getFont().getHeight();
        index=0;
        int justification = 1;
        lineY = aY + scrollOffset;
	while((line = nextLine(aText, index, aWidth)) != "")
	{
            g.setClip(aX, aY, aWidth, ViewHeight);
            index += line.length();
            if(line.charAt(line.length() - 1) == '\n') line = line.substring(0, line.length() - 1);
            if( line.charAt( 0 ) == ' ' ) line=line.substring(1);
            // A blank line still takes one line of height, so the rows below keep their spacing.
            if(line.trim().equals(""))
            {
                lineY += Resources.getFont().getHeight();
                continue;
            }
            if( line.charAt( 0 ) == '|' ) {
            	line=line.substring(1);
                justification = 1;
                if (lineY>Resources.viewTop && lineY+Resources.getFont().getHeight() < Resources.panelY + ViewHeight)
                    Resources.getFont().drawPlain(g, aX + justification * (aWidth - Resources.getFont().plainWidth(line)) / 2, lineY, line, -1);
                lineY += Resources.getFont().getHeight();
            } else
            if( line.charAt( 0 ) == '<' ) {
                // The trim removes surrounding whitespace before the marker is stripped, so the
                // measured width covers only visible text.
                line = line.trim();
            	line = line.substring(1);
                justification = 0;
                if (lineY>Resources.viewTop && lineY+Resources.getFont().getHeight() < Resources.panelY + ViewHeight)
                    Resources.getFont().drawPlain(g, aX + justification * (aWidth - Resources.getFont().plainWidth(line)) / 2, lineY, line, -1);
                lineY += Resources.getFont().getHeight();
            } else
            if( line.charAt( 0 ) == '>' ) {
                line = line.trim();
            	line = line.substring( 1 );
                justification = 2;
                if (lineY>Resources.viewTop && lineY+Resources.getFont().getHeight() < Resources.panelY + ViewHeight)
                    Resources.getFont().drawPlain(g, aX + aWidth - Resources.getFont().plainWidth(line), lineY, line, -1);
                lineY += Resources.getFont().getHeight();
            }
            else
            {
                line = line.trim();
                if (lineY>Resources.viewTop && lineY+Resources.getFont().getHeight() < Resources.panelY + ViewHeight)
                    Resources.getFont().drawPlain(g, aX + justification * (aWidth - Resources.getFont().plainWidth(line)) / 2, lineY, line, -1);
                lineY += Resources.getFont().getHeight();
            }

        }
    }


    /**
     * Returns the text from `aPos` up to the next space after it, so a word usually carries its
     * leading space, e.g. in "ab cd", position 0 gives "ab" and position 2 gives " cd"; at the end
     * of the string it returns "".
     */
    private static String wordAt(String aLine, int aPos) {
        int next = aLine.indexOf(" ", aPos + 1);
        if(next == -1) next = aLine.length();
        if(aPos == next) return "";
        if(next < aLine.length()) {
            return aLine.substring(aPos, next);
        } else {
            return aLine.substring(aPos);
        }
    }

    /**
     * Gathers whole words from `startPos` while the width of the line so far plus the next word
     * stays within `width`, e.g. 120 plus 30 exceeds 146, so that word starts the next line; the
     * line returned ends at the first newline and includes it.
     */
    private String nextLine(String src, int startPos, int width) {
        // An empty result at the end of the text ends the callers' loops.
        if(startPos == src.length()) return "";
        if(src.charAt(startPos) == '\n') startPos ++;
        // When `startPos` is on a non-space character before the last one, scanning jumps to the
        // next space, so the words taken start at a space.
        if(startPos < src.length() - 1 && src.charAt(startPos) != ' ')
            startPos = src.indexOf(" ", startPos + 1);
        int w = 0;
        String dst = "";
        while(wordAt(src, startPos) != "" && (w + Resources.getFont().stringWidth(wordAt(src, startPos))) <= width) {
            w = Resources.getFont().stringWidth(dst + wordAt(src, startPos));
            dst = dst + wordAt(src, startPos);
            startPos += wordAt(src, startPos).length();
            // The text is cut after the first newline; the caller then advances past it and starts
            // the next line after it.
            if(dst.indexOf(0x0A) != -1) {
                return dst.substring(0, dst.indexOf(0x0A) + 1);
            }
        }
        return dst;
    }

}
