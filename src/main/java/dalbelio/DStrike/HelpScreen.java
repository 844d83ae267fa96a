/*
 * Draws the game's help pages, level-loading screen, map frame, stats table and story inset onto a
 * MIDP Graphics context, choosing the layout by a page index passed to drawPage. The constructor
 * loads every image once, and reset sets the page text and scrolls back to the top; both should
 * run before drawing. Each layout paints background patches, a speckled panel, strips copied from
 * the background, a centred title, navigation buttons and text. The text routines break lines with
 * nextLine and nextWord and store the total text height and area height in GameResources. The
 * static scrollDown and scrollUp methods read those values, so scrolling follows whichever text
 * was drawn last and shifts the static scrollOffset one font line at a time.
 */
package dalbelio.DStrike;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * Класс для вывода страниц помощи
 *
 */
public final class HelpScreen {
	/**
	 * Scroll-arrow flags are static and shared with scrollDown, scrollUp and drawPage; reset
	 * restores the top-of-page state, with the up arrow hidden and the down arrow shown.
	 */
	public static boolean arrowUpVisible = false;
	public static boolean arrowDownVisible = true;
	
	/**
	 * Source for almost every non-text pixel: drawn whole, in clipped patches at offsets, and
	 * reused by drawLevelBars to copy strip regions; while it is null, drawPage draws nothing.
	 */
	private Image background = null;
	private Image speakingMan = null;
	/**
	 * Holds two halves side by side; drawButtons shows its left half in the bottom-left corner and
	 * its right half in the bottom-right corner.
	 */
	private Image button = null;
	private Image speakingMouth = null;
	private Image helpButton1 = null;
	private Image helpButton2 = null;
	private Image helpButton3 = null;
	private Image helpButton1Pressed = null;
	private Image helpButton2Pressed = null;
	private Image helpButton3Pressed = null;
	private boolean blinkOn = false;

	protected String text; // текущая выводимая страница в виде строки
	/**
	 * Pixel shift added to the text start y: 0 at the top, lowered by one font height per
	 * scrollDown step and raised back by scrollUp, so it stays a non-positive multiple of the font
	 * height.
	 */
	public static int scrollOffset = 0; 
	
	/**
	 * Running y of the line being drawn; drawFormattedText and drawCenteredText reset it on entry,
	 * so nothing carries over between calls.
	 */
	private int lineY = 0;
	
	private Image mapRedButton = null; // кнопка для карты
	private Image mapBlueButton = null;
	public Image helicopter = null;
	/**
	 * Upper half holds the up arrow and lower half the down arrow; each is shown by clipping to
	 * half the image height, and for the lower one the image is drawn shifted up by that half.
	 */
	public Image arrows;

	/**
	 * All images are loaded here, so an instance must exist before drawPage is called; the drawing
	 * code does not reload any of them.
	 */
	public HelpScreen() {
		GameResources.getFont();
		background = GameResources.loadImage("/helpbg.png");
		speakingMan = GameResources.loadImage("/speaking-man.png");
		speakingMouth = GameResources.loadImage("/speaking-mouth.png");
		arrows = GameResources.loadImage("/arrows.png");
		GameResources.loadImage("/cell.png");
		mapRedButton = GameResources.loadImage("/maprb.png");
		mapBlueButton = GameResources.loadImage("/mapub.png");		
		helicopter = GameResources.loadImage("/helic.png");
		button = GameResources.loadImage("/btn.png");		
		helpButton1 = GameResources.loadImage("/helpbut1.png");
		helpButton2 = GameResources.loadImage("/helpbut2.png");
		helpButton3 = GameResources.loadImage("/helpbut3.png");
		helpButton1Pressed = GameResources.loadImage("/helpbut11.png");
		helpButton2Pressed = GameResources.loadImage("/helpbut21.png");
		helpButton3Pressed = GameResources.loadImage("/helpbut31.png");
	}
	/**
	 * Call when a new page is shown: it replaces the text and returns the shared scroll state to
	 * the top, so a new page does not inherit the previous page's offset.
	 */
	public final void reset(String pageText, String h1, String h2, String h3) {
		text = pageText;
			
		arrowUpVisible = false;
		arrowDownVisible = true;
		scrollOffset = 0;		
		lineY = 0;
	}       
	/**
	 * Example with a 40x16 button on a 176x208 screen: the left clip is x 3, y 189, 20 wide; the
	 * right clip starts at 153 and the image is drawn at 133, so image columns 20..39 land in
	 * 153..172.
	 */
	public final void drawButtons(Graphics g) {
		g.setClip(3, ScreenInfo.screenHeight - button.getHeight() - 3, button.getWidth() / 2, button.getHeight());
		g.drawImage(button, 3, ScreenInfo.screenHeight - button.getHeight() - 3, 0);
		g.setClip(ScreenInfo.screenWidth - button.getWidth() / 2 - 3, ScreenInfo.screenHeight - button.getHeight() - 3, button.getWidth() / 2, button.getHeight());
		g.drawImage(button, ScreenInfo.screenWidth - button.getWidth() / 2 - 3 - button.getWidth() / 2, ScreenInfo.screenHeight - button.getHeight() - 3, 0);
	}
	
	/**
	 * Метод для вывода текущей помощи как основной части страницы
	 *
	 * @param title Строка заголовка страницы
	 * @param index Индекс выводимой страницы
	 *
	 */
	public final void drawPage(String title, int index, Graphics g) {
		// Guards all layouts, which draw from background; with no image loaded the whole call is a
		// no-op.
		if (background == null){
			 return;
		 }
		// The story inset (index 6) is drawn over the current screen, so it alone skips repainting
		// the full background.
		if (index != 6) {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		switch (index) {
			// Help text page: the clipped background patches are drawn first, then the panel,
			// strips and title on top; text and arrows come last so the panel fill does not cover
			// them.
			case 2:
				g.setClip(90, 10, 80, 208);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(7, 120, 73, 58);				
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(195, 15, 6, 157);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(141, 12, 53, 5);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(88, 120, 100, 208);				
				g.drawImage(background, 60, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(163, 169, 38, 22);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				
				drawBackground(g, GameResources.panelWidth, GameResources.panelHeight);	
				drawLevelBars(g, false);
				drawTitledLine(g, title, GameResources.panelWidth);
				
				if(index == 2)
				 drawNavButtons(g);
				
				// One extra font height is added to the area height, so the early-exit test in
				// drawFormattedText lets the loop run one line further.
				drawFormattedText(g, text, GameResources.panelX + 3, 42, 178, GameResources.panelHeight + GameResources.getFont().getHeight());

				if (arrowUpVisible) {
					g.setClip(GameResources.panelX + 3, GameResources.panelY + 2,
									arrows.getWidth(), arrows.getHeight() / 2);
					g.drawImage(arrows, GameResources.panelX + 3, GameResources.panelY + 2,
							0);
				}

				// The clip covers the arrow slot at the panel's top-right, while the image is
				// drawn half its height higher, so only its lower (down-arrow) half shows.
				if (arrowDownVisible) {
					g.setClip(GameResources.panelX + GameResources.panelWidth - 3 - arrows.getWidth(),
								GameResources.panelY + 2, arrows.getWidth(), arrows.getHeight() / 2);
					g.drawImage(arrows, GameResources.panelX + GameResources.panelWidth - 3 - arrows.getWidth(),
							GameResources.panelY + 2 - arrows.getHeight() / 2, 0);
				}
				break;
			// Loading screen: it uses the narrower loading panel, and the covered strips are
			// re-randomised on every repaint.
			case 3: // загрузка уровня
				drawBackground(g, GameResources.loadingPanelWidth, GameResources.panelHeight);
				drawLevelBars(g, true);
				g.setClip(0, 0, 208, 208);
				GameResources.getFont().drawString(g, 50, 60, "загрузка", -1);
				GameResources.getFont().drawString(g, 79, 74, GameResources.levelNumber + "", -1);
				GameResources.getFont().drawString(g, 54, 88, "уровень", -1);
				g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
				g.setColor(0);
				g.drawRect(GameResources.panelX + 15 + 16, GameResources.panelY + 88, 73, 13);
				// One filled cell per progress step, capped at 10; for example, progress 4 fills
				// cells at panelX+34, +41, +48 and +55, each 5 wide, and ten cells end at
				// panelX+102, inside the 73-wide frame starting at panelX+31.
				for(int i = 0; i < ScreenInfo.getInstance().loadProgress && i < 10; i++)
					g.fillRect(GameResources.panelX + 18 + 16 + i * 7, GameResources.panelY + 90, 5, 10);
				break;
			// Map frame: a black panel with the two map buttons, plus green tick marks along its
			// left and bottom edges.
			case 4: // карта
				g.setClip(90, 10, 80, 208);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(7, 120, 73, 58);				
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(195, 15, 6, 157);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(141, 12, 53, 5);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(88, 120, 100, 208);				
				g.drawImage(background, 60, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(163, 169, 38, 22);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				
				g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
				g.setColor(0);
				g.fillRect(GameResources.panelX, GameResources.panelY, GameResources.panelWidth, GameResources.panelHeight);
				drawLevelBars(g, true);
				g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
				g.drawImage(mapBlueButton, GameResources.panelX + 3 + 31, GameResources.panelY + 2, Graphics.LEFT | Graphics.TOP);
				g.drawImage(mapRedButton, GameResources.panelX + GameResources.panelWidth - 10, GameResources.panelY + 8, Graphics.LEFT | Graphics.TOP);
				
				g.setColor(0, 255, 0);
				// 19 marks 2x1 down the left edge at y offsets 2, 10 … 146, then 18 marks 1x2
				// along the bottom edge at x offsets 4, 12 … 140.
				for (int x = 0; x < 19; x++)
					g.fillRect(GameResources.panelX, GameResources.panelY + 2 + x * 8, 2, 1);
				for (int x = 0; x < 18; x++)
					g.fillRect(GameResources.panelX + 4 + x * 8, GameResources.panelY + 1 + GameResources.panelHeight - 4, 1, 2);					
				drawNavButtons(g);
				break;
			// Stats table in three columns: the raw template at x 125, 15 wide; the filled values
			// in the alternate font at x 160, 40 wide; and the labels at panelX+13.
			case 7: // таблица значений
				g.setClip(90, 10, 80, 208);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(7, 120, 73, 58);				
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(195, 15, 6, 157);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(141, 12, 53, 5);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(88, 120, 100, 208);				
				g.drawImage(background, 60, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(163, 169, 38, 22);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				
				drawBackground(g, GameResources.panelWidth, GameResources.panelHeight);
				drawLevelBars(g, false);
				drawTitledLine(g, title, GameResources.panelWidth);
				drawNavButtons(g);
				drawFormattedText(g, GameResources.statsTemplate, 125, 37, 15, GameResources.panelHeight);
				g.setClip(0, 0, 176, 208);
				// drawCenteredText sets its own clip for every line, so the clip set just before
				// it does not limit that text.
				drawCenteredText(g, fillPlaceholders(GameResources.statsValues), 160, 37, 40, GameResources.panelHeight);
				// Drawn last, so the text height and area height that scrolling uses on this page
				// come from the labels.
				drawFormattedText(g, GameResources.statsLabels, GameResources.panelX + 13, 37, 146, GameResources.panelHeight);
				if (arrowUpVisible) {
					g.setClip(GameResources.panelX + 3, GameResources.panelY + 2,
									arrows.getWidth(), arrows.getHeight() / 2);
					g.drawImage(arrows, GameResources.panelX + 3, GameResources.panelY + 2,
							0);
				}

				if (arrowDownVisible) {
					g.setClip(GameResources.panelX + GameResources.panelWidth - 3 - arrows.getWidth(),
								GameResources.panelY + 2, arrows.getWidth(), arrows.getHeight() / 2);
					g.drawImage(arrows, GameResources.panelX + GameResources.panelWidth - 3 - arrows.getWidth(),
							GameResources.panelY + 2 - arrows.getHeight() / 2, 0);
				}
				break;		
			// Long text pages: a taller panel, with the text clipped to a 184x155 window starting
			// at y 42.
			case 1:
			case 8:
				g.setClip(90, 10, 80, 208);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(7, 150, 92, 58);				
				g.drawImage(background, 0, 20, Graphics.TOP | Graphics.LEFT);
				g.setClip(99, 150, 71, 208);				
				g.drawImage(background, 50, 20, Graphics.TOP | Graphics.LEFT);
				g.setClip(164, 119, 39, 89);				
				g.drawImage(background, 50, 20, Graphics.TOP | Graphics.LEFT);
				g.setClip(141, 12, 63, 109);				
				g.drawImage(background, 50, 0, Graphics.TOP | Graphics.LEFT);
				
				drawBackground(g, GameResources.panelWidth, GameResources.longPanelHeight);
				drawLevelBars(g, false);
				drawTitledLine(g, title, GameResources.panelWidth);
				g.setClip(GameResources.panelX + 1, 42, 184, 155);
				drawFormattedText(g, text, GameResources.panelX + 3, 42, 178, GameResources.longPanelHeight);

				// This is a reference comparison, so it matches only when the caller passes this
				// same literal object; in that case the page ends without scroll arrows.
				if(title == "рекорды")
					break;
								
				if (arrowUpVisible) {
					g.setClip(GameResources.panelX + 3, GameResources.panelY + 2,
									arrows.getWidth(), arrows.getHeight() / 2);
					g.drawImage(arrows, GameResources.panelX + 3, GameResources.panelY + 2,
							0);
				}

				if (arrowDownVisible) {
					g.setClip(GameResources.panelX + GameResources.panelWidth - 3 - arrows.getWidth(),
								GameResources.panelY + 2, arrows.getWidth(), arrows.getHeight() / 2);
					g.drawImage(arrows, GameResources.panelX + GameResources.panelWidth - 3 - arrows.getWidth(),
							GameResources.panelY + 2 - arrows.getHeight() / 2, 0);
				}
				break;		
			case 6:
				// Краткая сюжетная вставка
					int yOffset = GameResources.storyPanelY - ScreenInfo.getInstance().storyY;
					
					// yOffset is 0 once storyY reaches storyPanelY; every patch below is shifted
					// by it, so the inset slides as storyY changes, and the mouth and text are
					// drawn only at rest.
					g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
					
					g.setClip(0, 163 + yOffset, 176, 43);
					g.drawImage(background, -6, 151 + yOffset, Graphics.TOP | Graphics.LEFT);
					g.setClip(90, 163 + yOffset, 86, 43);
					g.drawImage(background, 56, 151 + yOffset, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 198 + yOffset, 176, 10);
					g.drawImage(background, -6, 35 + yOffset, Graphics.TOP | Graphics.LEFT);
					g.setClip(90, 198 + yOffset, 86, 10);
					g.drawImage(background, 56, 35 + yOffset, Graphics.TOP | Graphics.LEFT);
					g.setClip(176, 196 + yOffset, 32, 12);
					g.drawImage(background, 56, 35 + yOffset, Graphics.TOP | Graphics.LEFT);
					g.setClip(176, 163 + yOffset, 32, 36);
					g.drawImage(background, 56, 151 + yOffset, Graphics.TOP | Graphics.LEFT);
					
					// In game state 11 the speaker is not drawn, and the unpaged text below starts
					// at x 30 instead of 45.
					if (ScreenInfo.getInstance().gameState != 11) {
						g.setClip(9, 171 + yOffset, 28, 30);
						g.drawImage(speakingMan, 9, 171 + yOffset, Graphics.TOP | Graphics.LEFT);
					}
					
					if (yOffset == 0) {
						int tick = ScreenInfo.getInstance().tickCount;
						// The modulus is re-rolled every frame; the mouth shows when the remainder
						// is 1 to 9, so it is hidden whenever tick is a multiple of the chosen
						// modulus.
						int speakTime = tick % (GameResources.random(5) + 10);
						if (speakTime > 0 && speakTime < 10)
							g.drawImage(speakingMouth, 20, 190, Graphics.TOP | Graphics.LEFT);
						blinkOn = !blinkOn;
						if(GameResources.storyPaged){
							// Выводим текст сюжетной вставки
							drawWrappedText(g, GameResources.storyPages[GameResources.storyPageIndex], 45, 169, 105, 35);
							// Рисуем скроллбар
							g.setClip(0, 0, 208, 208);
							g.setColor(0);
							g.drawLine(177, 166, 177, 204);
							// The arrows show only where a neighbouring page exists; with 3 pages,
							// index 0 shows only the down arrow and index 2 only the up arrow.
							if(GameResources.storyPageIndex > 0){
								g.setClip(182, 168, 17, 9);
								g.drawImage(arrows, 182, 168, 0);
							}
							if(GameResources.storyPageIndex < GameResources.storyPages.length - 1){
								// The image is drawn at 185 but clipped from 194, so only its
								// lower part appears.
								g.setClip(182, 194, 17, 9);
								g.drawImage(arrows, 182, 185, 0);
							}
						}else{
							if(ScreenInfo.getInstance().gameState != 11)
								drawWrappedText(g, GameResources.storyPages[GameResources.storyPageIndex], 45, 168, ScreenInfo.screenWidth - 51, 30);
							else
								drawWrappedText(g, GameResources.storyPages[GameResources.storyPageIndex], 30, 168, ScreenInfo.screenWidth - 51, 30);
						}
					}
				break;
		}
	}
	
	/*
	 * Выполняет замену чёрточек в строке GameResources.statsTemplate на
	 * значения из списка list. В строке должно быть не больше чёрточек,
	 * чем элементов в списке. Каждая чёрточка заменяется либо числом из
	 * списка, либо фразой для особых значений (-1, -2, -3)
	 */
	private static String fillPlaceholders(int[] list) {
		int index = 0;
        String result = GameResources.statsTemplate;
        // Each pass replaces the first remaining dash and takes the next list entry, ending when
        // no dash is left; a template with no dash comes back unchanged. Every replacement is four
        // characters ("<да " carries a space to match "<нет", "<вып" and the three-digit numbers),
        // so the values line up. Example: template "a-\nb-" with {5, -2} gives "a<005\nb<нет"; a
        // value of 1234 keeps all its digits as "<1234". The leading '<' makes drawCenteredText
        // left-align each value.
        while (result.indexOf('-', 0) != -1) {
        	// Если значение элем. списка = -1 то замещаем чёрточку на 
        	// строку "да"
        	if(list[index] == -1)
        			result = result.substring(0, result.indexOf('-', 0)) +
        					"<да " +
        					result.substring(result.indexOf('-', 0) + 1);
        	// Если значение элем. списка = -2 то замещаем чёрточку на 
        	// строку "нет"
        	else if(list[index] == -2)
        			result = result.substring(0, result.indexOf('-', 0)) +
        					"<нет" +
        					result.substring(result.indexOf('-', 0) + 1);
        	// Если значение элем. списка = -3 то замещаем чёрточку на 
        	// строку "вып"
        	else if(list[index] == -3)
        			result = result.substring(0, result.indexOf('-', 0)) +
        					"<вып" +
        					result.substring(result.indexOf('-', 0) + 1);
        	else{
        		// Преобразуем число в строку
        		String number = Integer.toString(list[index]);
        		// Пока длина строки не равна трём дописываем соответствующее
        		// количество нулей в позицию наиболее высоких разрядов
        		while(number.length() < 3)
        			number = "0" + number;
        		// Замещаем чёрточку на строку содержащую цифры (значение)
        		result = result.substring(0, result.indexOf('-', 0)) + 
        				"<" + number + 
        				result.substring(result.indexOf('-', 0) + 1);
        	}
        	// Переходим к следующему элементу списка
        	index++;
        }
        return result;
	}
	
	/**
	 * Вывод кнопок разделов помощи для
	 * экранов в которых они присутствуют
	 *
	 * @param g Контекст рисования графики
	 *
	 */
	private void drawNavButtons(Graphics g) {
		// The clip is reset first because earlier calls leave narrower clips; a selectedHelpButton
		// value other than 1, 2 or 3 draws all three buttons unpressed.
		g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);

		if (ScreenInfo.selectedHelpButton == 1)
			g.drawImage(helpButton1Pressed, 23, 194, Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(helpButton1, 23, 194, Graphics.TOP | Graphics.LEFT);
		if (ScreenInfo.selectedHelpButton == 2)
			g.drawImage(helpButton2Pressed, 78, 194, Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(helpButton2, 78, 194, Graphics.TOP | Graphics.LEFT);
		if (ScreenInfo.selectedHelpButton == 3)			
			g.drawImage(helpButton3Pressed, 134, 194, Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(helpButton3, 134, 194, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Paints each strip by clipping to its rectangle and drawing the background shifted by
	 * stripX[i] - stripX[k], so strip i shows the background under strip k. For example, with
	 * stripX {10, 40, 70}, i = 2 and k = 1, the image is drawn at x 30 and background column 40
	 * appears at 70. Uncovered strips all copy strip 1; stripX needs at least three entries.
	 */
	private void drawLevelBars(Graphics g, boolean covered) {
		for (int i = 0; i < GameResources.stripCount; i++) {
			g.setClip(GameResources.stripX[i], GameResources.stripY, GameResources.stripWidth, GameResources.stripHeight);
			// при covered полоса выбирается случайно
			switch (covered ? GameResources.random(3) : 1) {
				case 0:
					g.drawImage(background, GameResources.stripX[i] - GameResources.stripX[0], 0,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
					g.drawImage(background, GameResources.stripX[i] - GameResources.stripX[1], 0,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawImage(background, GameResources.stripX[i] - GameResources.stripX[2], 0,
							Graphics.TOP | Graphics.LEFT);
					break;
			}
		}
	}
	
	/**
	 * Выводит заголовок страницы с подчёркиванием
	 *
	 * @param g Контекст рисования графики
	 * @param line строка, содержащая текст заголовка
	 * @param lineWidth Максимальная ширина строки (длина)
	 *
	 */
	private static void drawTitledLine(Graphics g, String line, int lineWidth) {
		// The title is centred within lineWidth starting at panelX; for example, with a width of
		// 180 and a title 60 wide it starts at panelX+60.
		int stringWidth = GameResources.getFont().stringWidth(line);
		int x = GameResources.panelX;
		int y = GameResources.panelY + GameResources.titleMargin;
		
		g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
		GameResources.getFont().drawString(g, x + (lineWidth - stringWidth) / 2, y, line, -1);
		
		g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
		g.setColor(0);
		// With titleMargin 5, panelX 0 and width 180, the first underline runs from x 7 to 173,
		// and the second, 2 pixels lower, from 11 to 169, 4 pixels shorter at each end.
		x += GameResources.titleMargin + 2;
		y += GameResources.getFont().getHeight();
		g.drawLine(x, y, x + lineWidth - 2 * GameResources.titleMargin - 4, y);
		g.drawLine(x + 4, y + 2, x + lineWidth - 2 * GameResources.titleMargin - 8, y + 2);
	}

	private static void drawBackground(Graphics g, int lineWidth, int lineHeight) {
		// Fills the panel with panelColor, then adds 50 random streaks with less red and green and
		// a little more blue, drawn fresh on every call.
		g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
		g.setColor(GameResources.panelColor[0], GameResources.panelColor[1], GameResources.panelColor[2]);
		g.fillRect(GameResources.panelX, GameResources.panelY, lineWidth, lineHeight);

		for (int i = 0; i < 50; i++) {
			g.setColor(GameResources.panelColor[0] - 10 - GameResources.random(15),
					GameResources.panelColor[1] - 10 - GameResources.random(15), GameResources.panelColor[2] + GameResources
							.random(10));
			// The x range is kept 35 short of the panel width to match the random(30) + 5 streak
			// width.
			g.fillRect(GameResources.panelX + GameResources.random(lineWidth - 30 - 5),
					GameResources.panelY + GameResources.random(lineHeight - 2), GameResources.random(30) + 5,
					GameResources.random(2));
		}
	}

	/**
	 * Функция прокрутки экрана вниз
	 *
	 */
	public static void scrollDown() {
		// There is more text below when the visible bottom (the scroll amount plus the area
		// height, less 25) is under textHeight. Example with textHeight 120, area 100 and font
		// height 12: the offset steps 0 → -12 → … → -48, and at -48 the test gives 123 > 120, so
		// the down arrow is hidden.
		if (-(scrollOffset) + GameResources.textAreaHeight - 25 < GameResources.textHeight) {
			scrollOffset -= GameResources.getFont().getHeight();
			arrowUpVisible = true;

			if (-(scrollOffset) + GameResources.textAreaHeight - 25 <= GameResources.textHeight) {
				return;
			}
		}
		arrowDownVisible = false;
	}

	/**
	 * Функция прокрутки экрана вверх
	 *
	 */
	public static void scrollUp() {
		// Undoes one scrollDown step and shows the down arrow; once the offset reaches 0, the up
		// arrow is hidden, and further calls leave the offset at 0.
		if (scrollOffset < 0) {
			scrollOffset += GameResources.getFont().getHeight();
			arrowDownVisible = true;
			if (scrollOffset < 0) {
				return;
			}
		}
		arrowUpVisible = false;
	}
	
	private void drawWrappedText(Graphics g, String line, int startX, int startY, int lineWidth,
			int lineHeight) {
		// The first pass only counts lines to store textHeight and the area height for the scroll
		// methods; the second pass draws every line and relies on the clip, not an early exit, to
		// hide lines outside the area.
		int startOf = 0;
		int numLines = 0;
		GameResources.textAreaHeight = lineHeight;
		
		// The loop ends when nextLine hands back the "" literal itself: the check is by identity,
		// which holds because nextLine returns its untouched "" initial value when no word fits.
		while (nextLine(line, startOf, lineWidth) != "") {
			startOf += nextLine(line, startOf, lineWidth).length();
			numLines++;
		}
		
		GameResources.textHeight = numLines * GameResources.getFont().getHeight();
		
		startOf = 0;
		int y = scrollOffset + startY;
		String nextLine = "";
		
		while ((nextLine = nextLine(line, startOf, lineWidth)) != "") {
			g.setClip(startX, startY, lineWidth, lineHeight);
			startOf += nextLine.length();
			
			// Words carry their leading space (see nextWord), so it is dropped before drawing to
			// keep lines flush with startX.
			if(nextLine.charAt(0) == ' ')
				nextLine = nextLine.substring(1);			
			
			GameResources.getFont().drawString(g, startX, y, nextLine, -1);
			y += GameResources.getFont().getHeight();
		}
	}
	
	/**
	 * Функция форматирования текста и разбивки его на страницы
	 *
	 * @param g Контекст рисования графики
	 * @param line Строка форматируемого текста
	 * @param startX Позиция x начала области вывода текста
	 * @param startY Позиция y начала области вывода текста
	 * @param lineWidth Ограничение ширины (х) области вывода текста
	 * @param lineHeight Ограничение высоты (y) области вывода текста
	 *
	 */
	private void drawFormattedText(Graphics g, String line, int startX, int startY, int lineWidth,
			int lineHeight) {
		// It measures like drawWrappedText, then draws line by line and stops once lineY passes
		// startY + lineHeight; it sets no clip of its own, so it draws within whatever clip the
		// caller left.
		int startOf = 0; // Позиция, с которой начинается вывод символов
		int numLines = 0; // Счетчик количества выведенных строк
		GameResources.textAreaHeight = lineHeight;

		while (nextLine(line, startOf, lineWidth) != "") {
			startOf += nextLine(line, startOf, lineWidth).length();
			numLines++;
		}

		GameResources.textHeight = numLines * GameResources.getFont().getHeight(); // Суммарная высота текста
		
		startOf = 0;
		lineY = scrollOffset + startY;
		String nextLine = "";
		// aligned - выравнивание: 0 - по левому краю, 1 - по центру, 2 - по правому краю
		int aligned = 1;

		while ((nextLine = nextLine(line, startOf, lineWidth)) != "") {
			if (lineY > startY + lineHeight)
				return;
			startOf += nextLine.length();
			
			if(nextLine.charAt(0) == ' ')
				nextLine = nextLine.substring(1);			
			
			// nextLine can end a line with the newline it stopped at; the newline is removed so it
			// is neither drawn nor measured.
			if(nextLine.charAt(nextLine.length()-1) == '\n')
				nextLine = nextLine.substring(0, nextLine.length()-1);
			
			// A leading '|', '<' or '>' is stripped and sets centre, left or right alignment,
			// which carries over to the following unmarked lines. The x is startX + aligned *
			// (lineWidth - w) / 2; for example, with width 178 and w 60 that gives startX,
			// startX+59 or startX+118.
			if (nextLine.charAt(0) == '|') {
				String str = nextLine.substring(1);
				if(aligned != 1)
					aligned = 1;
				// A line is drawn only when it starts below textTopY and ends above panelY +
				// lineHeight; lines outside still advance lineY, so scrolling keeps their spacing.
				if (lineY > GameResources.textTopY && lineY + GameResources.getFont().getHeight() < GameResources.panelY + lineHeight)
					GameResources.getFont().drawString(g, startX + aligned * (lineWidth - GameResources.getFont().stringWidth(str)) / 2, lineY, str, -1);
				lineY += GameResources.getFont().getHeight();
			} else if (nextLine.charAt(0) == '<') {
				String str = nextLine.substring(1);
				if(aligned != 0)
					aligned = 0;
				if (lineY > GameResources.textTopY && lineY + GameResources.getFont().getHeight() < GameResources.panelY + lineHeight)
					GameResources.getFont().drawString(g, startX + aligned * (lineWidth - GameResources.getFont().stringWidth(str)) / 2, lineY, str, -1);
				lineY += GameResources.getFont().getHeight();
			} else if (nextLine.charAt(0) == '>') {
				String str = nextLine.substring(1);
				if(aligned != 2)
					aligned = 2;
				if (lineY > GameResources.textTopY && lineY + GameResources.getFont().getHeight() < GameResources.panelY + lineHeight)
					GameResources.getFont().drawString(g, startX + aligned * (lineWidth - GameResources.getFont().stringWidth(str)) / 2, lineY, str, -1);
				lineY += GameResources.getFont().getHeight();
			}
			else {
				if (lineY > GameResources.textTopY && lineY + GameResources.getFont().getHeight() < GameResources.panelY + lineHeight)
					// Вывод строки
					GameResources.getFont().drawString(g, startX + aligned * (lineWidth - GameResources.getFont().stringWidth(nextLine)) / 2,
							lineY, nextLine, -1);
				// Перемещаемся на следующую строку
				lineY += GameResources.getFont().getHeight();
			}
		}
	}
	/**
	 * Функция форматирования текста и разбивки его на страницы
	 *
	 * @param g Контекст рисования графики
	 * @param line Строка форматируемого текста
	 * @param startX Позиция x начала области вывода текста
	 * @param startY Позиция y начала области вывода текста
	 * @param lineWidth Ограничение ширины (х) области вывода текста
	 * @param lineHeight Ограничение высоты (y) области вывода текста
	 *
	 */
	private void drawCenteredText(Graphics g, String line, int startX, int startY, int lineWidth,
			int lineHeight) {
		// Same line handling as drawFormattedText, but it uses the alternate font's drawing and
		// widths, clips every line to its area, draws to the end without an early stop, and turns
		// blank lines into empty rows.
		int startOf = 0; // Позиция, с которой начинается вывод символов
		int numLines = 0; // Счетчик количества выведенных строк
		GameResources.textAreaHeight = lineHeight;

		while (nextLine(line, startOf, lineWidth) != "") {
			startOf += nextLine(line, startOf, lineWidth).length();
			numLines++;
		}

		GameResources.textHeight = numLines * GameResources.getFont().getHeight(); // Суммарная высота текста
		
		startOf = 0;
		lineY = scrollOffset + startY;
		String nextLine = "";
		// aligned - выравнивание: 0 - по левому краю, 1 - по центру, 2 - по правому краю
		int aligned = 1;

		while ((nextLine = nextLine(line, startOf, lineWidth)) != "") {
			g.setClip(startX, startY, lineWidth, lineHeight);
			startOf += nextLine.length();
			
			// Here the trailing newline is cut before the leading space, so a line holding only "
			// \n" becomes empty and is caught by the blank-line test.
			if(nextLine.charAt(nextLine.length()-1) == '\n')
				nextLine = nextLine.substring(0, nextLine.length()-1);

			if(nextLine.charAt(0) == ' ')
				nextLine = nextLine.substring(1);
			
			if(nextLine.trim().equals("")){
				lineY += GameResources.getFont().getHeight();
			} else if (nextLine.charAt(0) == '|') {
				String str = nextLine.substring(1);
				if(aligned != 1)
					aligned = 1;
				if (lineY > GameResources.textTopY && lineY + GameResources.getFont().getHeight() < GameResources.panelY + lineHeight)
					GameResources.getFont().drawAltString(g, startX + aligned * (lineWidth - GameResources.getFont().altStringWidth(str)) / 2, lineY, str, -1);
				lineY += GameResources.getFont().getHeight();
			} else if (nextLine.charAt(0) == '<') {
				String str = nextLine.trim().substring(1);
				if(aligned != 0)
					aligned = 0;
				if (lineY > GameResources.textTopY && lineY + GameResources.getFont().getHeight() < GameResources.panelY + lineHeight)
					GameResources.getFont().drawAltString(g, startX + aligned * (lineWidth - GameResources.getFont().altStringWidth(str)) / 2, lineY, str, -1);
				lineY += GameResources.getFont().getHeight();
			} else if (nextLine.charAt(0) == '>') {
				String str = nextLine.trim().substring(1);
				if(aligned != 2)
					aligned = 2;
				if (lineY > GameResources.textTopY && lineY + GameResources.getFont().getHeight() < GameResources.panelY + lineHeight)
					GameResources.getFont().drawAltString(g, startX + lineWidth-GameResources.getFont().altStringWidth(str), lineY, str, -1);
				lineY += GameResources.getFont().getHeight();
			}
			else {
				// Unmarked lines are trimmed at both ends before being measured, so stray spaces
				// do not shift the centring.
				String newStr = nextLine.trim();
				if (lineY > GameResources.textTopY && lineY + GameResources.getFont().getHeight() < GameResources.panelY + lineHeight)
					// Вывод строки
					GameResources.getFont().drawAltString(g, startX + aligned * (lineWidth - GameResources.getFont().altStringWidth(newStr)) / 2,
							lineY, newStr, -1);
				// Перемещаемся на следующую строку
				lineY += GameResources.getFont().getHeight();
			}
		}
	}

	private static String nextWord(String line, int startOf) {
		// A word runs from startOf up to the next space after it, so it keeps its own leading
		// space. For example, " ab cd" gives " ab" at 0 and " cd" at 3, and at 6 the equal indices
		// return the "" literal.
		int endOf = line.indexOf(" ", startOf + 1);

		if (endOf == -1)
			endOf = line.length();

		if (startOf == endOf) {
			return "";
		} else if (endOf < line.length()) {
			return line.substring(startOf, endOf);
		} else {
			return line.substring(startOf);
		}
	}

	/**
	 * Иходный текст разбивается на строки по ширине области вывода;
	 * в случае, когда строка не помещается, происходит её дополнительный 
	 * перенос на следующую строку 
	 *
	 * @param line Строка форматируемого текста
	 * @param startOf Сдвиг от начала исходной строки
	 * @param lineWidth Ограничение ширины (х) области вывода текста
	 * @return Строка, вмещающаяся в lineWidth, или пустая строка, если текст закончился
	 */
	private String nextLine(final String line, int startOf, final int lineWidth) {
		// Builds one line from whole words until the next word would exceed lineWidth or a newline
		// is met. Callers advance startOf only by the returned length, which counts just the
		// appended characters; this keeps them in step when every word, including the first and
		// any after a newline, is preceded by a space.
		if (startOf == line.length())
			return "";
		if(line.charAt(startOf) == '\n')
			startOf++;
		
		// When startOf lands on a character other than a space, everything up to the next space is
		// passed over and not included in the line.
		if ((startOf < line.length() - 1) && (line.charAt(startOf) != ' '))
			startOf = line.indexOf(" ", startOf + 1);

		String line_t = "";
		int curLineWidth = 0;

		while (nextWord(line, startOf) != "") {
			// Fit is tested by adding the word's own width to the width so far. If the first word
			// alone is wider than lineWidth, the line stays the "" literal, and the callers stop
			// drawing the rest of the text.
			if (curLineWidth + GameResources.getFont().stringWidth(nextWord(line, startOf)) > lineWidth) {
				break;
			}

			// After a word is accepted, the width is re-measured over the whole joined line rather
			// than by summing word widths.
			curLineWidth = GameResources.getFont().stringWidth(line_t + nextWord(line, startOf));
			line_t += nextWord(line, startOf);
			startOf += nextWord(line, startOf).length();
			
			// A newline inside an appended word ends the line just after it; the rest of that word
			// is not counted as consumed.
			if(line_t.indexOf((char)10) != -1)
				return line_t.substring(0, line_t.indexOf((char)10)+1);
		}

		return line_t;
	}

}
