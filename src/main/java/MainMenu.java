/*
 * Runs the game's front-end screens on a full-screen canvas: a timed splash, the main menu, high
 * scores, settings, help pages and an about page. A background thread started by startThread
 * drives run, which advances the splash timer and repaints about every 30 ms. paint then draws
 * whichever screen the byte field state names, inside a 240x320 view centred on the real screen.
 * Key and pointer handlers move between screens by calling setState, which refills the shared
 * static menuTexts array that each screen's paint code reads by fixed position. Menu choices and
 * setting changes are passed on to the midlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MainMenu extends GameCanvas implements Runnable
{
	/**
	 * The owning midlet: it receives menu actions, starts and stops players, holds scores and
	 * settings, and draws all text through drawString.
	 */
	public FunChessMidlet				midlet;
	/**
	 * The run loop keeps going only while this field still refers to its own thread, and paint
	 * draws nothing while it is null.
	 */
	public Thread						animationThread;

	public Image						menuImage;
	public Image						splashImage;
	public Image						backgroundImage;
	/**
	 * Two copies of one vertical strip of 15-pixel-high labels: index 0 for normal rows and
	 * headers, index 1 for the highlighted menu row. Paint shows one label by clipping a 15-pixel
	 * window and shifting the strip up by 15 pixels per label.
	 */
	public Image[]						menuTextImages;
	/**
	 * Icons drawn beside menuTexts entries 0 to 9 on the power-ups page, in the same order.
	 */
	public Image[]						itemImages;
	public Image						studioLogoImage;
	public Image						developerLogoImage;
	public Image						zeroImage;

	/**
	 * Current screen, one of the STATE_ constants; its default of 0 starts on the splash.
	 */
	public byte							state;
	/**
	 * Fixed logical canvas size; all drawing and hit tests use these coordinates, centred on the
	 * real screen by offsetX and offsetY.
	 */
	public int							viewWidth			= 240;
	public int							viewHeight			= 320;

	public int							screenWidth;
	public int							screenHeight;
	/**
	 * Half the difference between screen and view size, so the view is centred; a screen smaller
	 * than the view gives negative offsets and crops equally on both sides.
	 */
	public int							offsetX, offsetY;

	/**
	 * Frames spent on the splash: the logo gives way to the splash image at 50, and the menu takes
	 * over after 100.
	 */
	public int							splashTicks;
	/**
	 * Compared with the absolute key code, so a device that reports soft keys as 6/7 or as -6/-7
	 * matches either way.
	 */
	public byte							softKeyLeft			= 6;
	public byte							softKeyRight		= 7;

	/**
	 * Highlighted row on list screens, or the scroll step on the about-game page (0 to 14) and the
	 * power-ups page (0 to 7).
	 */
	public byte							selection			= 0;
	/**
	 * Rows drawn on the main menu: 6 with a continue entry, 5 without. Paint and the pointer hit
	 * tests use it to tell the two layouts apart.
	 */
	public byte							optionCount			= 0;
	/**
	 * Static, so every instance shares it; each setState call replaces it.
	 */
	public static String[]				menuTexts;

	/**
	 * When the current frame began; run uses it to pad each frame to 30 ms.
	 */
	public long							frameStart;
	public long							frameTime;

	/**
	 * True when a game is in progress; it adds the continue row and skips the splash.
	 */
	public boolean						canContinue			= false;

	/**
	 * ABOUTGAME, CONTROLS and POWERUPS must stay consecutive, because FIRE on the help screen
	 * opens STATE_ABOUTGAME plus the selected row.
	 */
	public static final byte			STATE_SPLASH		= 0;
	private static final byte			STATE_MENU			= 1;
	public static final byte			STATE_HIGHSCORE		= 2;
	public static final byte			STATE_SETTINGS		= 3;
	public static final byte			STATE_HELP			= 4;
	public static final byte			STATE_ABOUT			= 5;
	public static final byte			STATE_ABOUTGAME		= 6;
	public static final byte			STATE_CONTROLS		= 7;
	public static final byte			STATE_POWERUPS		= 8;

	/**
	 * Selection values on the 6-row menu; on the 5-row menu the FIRE handler adds one, so row 0
	 * maps to MENU_NEWGAME.
	 */
	private static final byte			MENU_OK				= 0;
	private static final byte			MENU_NEWGAME		= 1;
	public static final byte			MENU_HIGHSCORE		= 2;
	public static final byte			MENU_SETTINGS		= 3;
	public static final byte			MENU_HELP			= 4;
	public static final byte			MENU_ABOUT			= 5;

	/**
	 * Loads the images, centres the view, picks the first screen and starts the frame thread. A
	 * failed image load is printed and leaves that image and every one loaded after it null.
	 */
	public MainMenu(FunChessMidlet midlet, boolean canContinue_)
	{
		super(false);
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.canContinue = canContinue_;
		try
		{
			this.menuImage = Image.createImage("/res/menu.png");
			this.splashImage = Image.createImage("/res/splash.png");
			this.backgroundImage = Image.createImage("/res/bg.png");

			this.menuTextImages = new Image[2];
			this.menuTextImages[0] = Image.createImage("/res/menu-text0.png");
			this.menuTextImages[1] = Image.createImage("/res/menu-text1.png");

			this.itemImages = new Image[10];
			this.itemImages[0] = Image.createImage("/res/shield-sprite.png");
			this.itemImages[1] = Image.createImage("/res/points.png");
			this.itemImages[2] = Image.createImage("/res/life.png");
			this.itemImages[3] = Image.createImage("/res/alchohol.png");
			this.itemImages[4] = Image.createImage("/res/bomb.png");
			this.itemImages[5] = Image.createImage("/res/crack.png");
			this.itemImages[6] = Image.createImage("/res/freeze.png");
			this.itemImages[7] = Image.createImage("/res/bishop.png");
			this.itemImages[8] = Image.createImage("/res/castle.png");
			this.itemImages[9] = Image.createImage("/res/queen.png");

			this.zeroImage = Image.createImage("/res/0.png");

			this.studioLogoImage = Image.createImage("/res/logoNext.png");
			this.developerLogoImage = Image.createImage("/res/logonwm.png");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		// Example: a 360x640 screen gives offsetX 60 and offsetY 160.
		this.offsetX = (this.screenWidth - this.viewWidth) >> 1;
		this.offsetY = (this.screenHeight - this.viewHeight) >> 1;

		// A game that can be continued skips the splash screen.
		if(this.canContinue)
			this.state = STATE_MENU;
		// Provisional count; setState(STATE_MENU), called below or when the splash ends, replaces
		// it with 6 or 5.
		this.optionCount = (byte)(this.canContinue ? 5 : 4);

		// When canContinue is false, state is still 0, so this starts the splash and its player.
		this.setState(this.state);
		// paint returns early until this thread field is set.
		this.startThread();
	}

	/**
	 * A thread starts only if none is recorded, so repeated calls never add a second loop.
	 */
	public final void startThread()
	{
		if(this.animationThread == null)
		{
			this.animationThread = new Thread(this);
			this.animationThread.start();
		}
	}

	/**
	 * Switches screen and prepares its data: most branches reset selection, and each branch
	 * replaces menuTexts with the strings that screen's paint code reads by position.
	 */
	public final void setState(int state_)
	{
		this.state = (byte)state_;
		switch(this.state)
		{
			case STATE_SPLASH:
				// Starts midlet player 1 and restarts the splash frame count that run checks.
				this.midlet.startPlayer(1);
				this.splashTicks = 0;
				break;

			case STATE_MENU:
				this.selection = 0;
				
				// 6 rows with continue, 5 without; paint and the touch bands use this count to
				// pick the layout.
				this.optionCount = (byte)(this.canContinue ? 6 : 5);

				MainMenu.menuTexts = new String[2];
				MainMenu.menuTexts[0] = "OK";
				// paint draws the last entry as the right soft-key label.
				MainMenu.menuTexts[MainMenu.menuTexts.length - 1] = "EXIT";
				break;

			case STATE_HIGHSCORE:
				this.selection = 0;

				// paint reads only entry 1 here, as the back label.
				MainMenu.menuTexts = new String[6];
				MainMenu.menuTexts[0] = "";
				MainMenu.menuTexts[1] = "BACK";
				MainMenu.menuTexts[2] = "HIGH SCORES";
				break;

			case STATE_SETTINGS:
				this.selection = 0;

				// Order matters: paint shows entry 3 for a setting of 0 and entry 2 otherwise, and
				// uses entry length-2 as the soft-key label.
				MainMenu.menuTexts = new String[7];
				MainMenu.menuTexts[0] = "SOUND";
				MainMenu.menuTexts[1] = "VIBRATION";
				MainMenu.menuTexts[2] = "ON";
				MainMenu.menuTexts[3] = "OFF";
				MainMenu.menuTexts[4] = "SELECT";
				MainMenu.menuTexts[5] = "BACK";
				MainMenu.menuTexts[MainMenu.menuTexts.length - 1] = "SETTINGS";
				break;

			case STATE_HELP:
				this.selection = 0;

				// Entries 1 to 3 are the selectable rows, in the same order as the offsets that
				// FIRE adds to STATE_ABOUTGAME.
				MainMenu.menuTexts = new String[6];
				MainMenu.menuTexts[0] = "HELP";
				MainMenu.menuTexts[1] = "ABOUT THE GAME";
				MainMenu.menuTexts[2] = "CONTROLS";
				MainMenu.menuTexts[3] = "POWER-UPS";
				MainMenu.menuTexts[4] = "OK";
				MainMenu.menuTexts[MainMenu.menuTexts.length - 1] = "BACK";
				break;

			case STATE_ABOUT:
				MainMenu.menuTexts = new String[6];
				MainMenu.menuTexts[0] = "DEVELOPED BY";
				MainMenu.menuTexts[1] = "Example Games Studio";
				MainMenu.menuTexts[2] = "HELP AND SUPPORT AT: ";
				MainMenu.menuTexts[3] = "www.studio.example";
				MainMenu.menuTexts[4] = "BACK";
				MainMenu.menuTexts[MainMenu.menuTexts.length - 1] = "ABOUT";
				break;

			case STATE_ABOUTGAME:
				this.selection = 0;

				// paint scrolls entry 1 up by 18 pixels for each step of selection.
				MainMenu.menuTexts = new String[3];
				MainMenu.menuTexts[0] = "ABOUT THE GAME";
				MainMenu.menuTexts[1] = "Defend the knight and your territory from the invading pawns.\n\nMove the knight to capture the invading pawns. If the pawns attack the knight, you lose one life.\n\nAs the level increases, apart from the pawns, you also have to save the knight from the cracked squares, bishop, rooks and queens. \n\nIf you attack the pawn with the knight, you gain 5 points. At the sametime, if a pawn reaches your territory, you lose 5 points. Also, if  you capture a  star  with the knight, you gain 10 points. Whereas if  you capture a bishop, a rook or a queen you gain 20 points.";
				MainMenu.menuTexts[MainMenu.menuTexts.length - 1] = "BACK";
				break;

			case STATE_CONTROLS:
				MainMenu.menuTexts = new String[4];
				MainMenu.menuTexts[0] = "CONTROLS";
				MainMenu.menuTexts[1] = "Use LEFT, RIGHT, UP & DOWN arrow keys to select the square.";
				MainMenu.menuTexts[2] = "Press the FIRE key to place the knight in the selected square.";
				MainMenu.menuTexts[MainMenu.menuTexts.length - 1] = "BACK";
				break;

			case STATE_POWERUPS:
				this.selection = 0;

				// Entries 0 to 9 line up with itemImages 0 to 9 on the power-ups page.
				MainMenu.menuTexts = new String[11];
				MainMenu.menuTexts[0] = "SHIELD gives protection from the attack.";
				MainMenu.menuTexts[1] = "STAR increases the points.";
				MainMenu.menuTexts[2] = "HEART gives an additional life.";
				MainMenu.menuTexts[3] = "MAGIC DRINK increases the speed of the knight.";
				MainMenu.menuTexts[4] = "BOMB captures all the enemies within the possible moves.";
				MainMenu.menuTexts[5] = "CRACKED SQUARE will         take away a life";
				MainMenu.menuTexts[6] = "FREEZE immobilises all the pawns for a few second";
				MainMenu.menuTexts[7] = "If you capture the red colour bishop, the knight becomes bishop for a few seconds";
				MainMenu.menuTexts[8] = "If you capture the red colour rook, the knight becomes rook for a few seconds";
				MainMenu.menuTexts[9] = "If you capture the red colour queen, the knight becomes queen for a few seconds";
				MainMenu.menuTexts[MainMenu.menuTexts.length - 1] = "BACK";
				break;
		}
	}

	/**
	 * Maps selection to an action: 0 continues the game, 1 starts a new game at level 1, and 2 to
	 * 5 open the matching screen. Values 6 to 8 reuse the help-page STATE_ constants, so they open
	 * those pages.
	 */
	public final void selectItem()
	{
		switch(this.selection)
		{
			case MENU_OK:
				this.midlet.continueGame();
				break;

			case MENU_NEWGAME:
				this.midlet.newGame(1);
				break;

			case MENU_HIGHSCORE:
				this.setState(MainMenu.STATE_HIGHSCORE);
				break;

			case MENU_SETTINGS:
				this.setState(MainMenu.STATE_SETTINGS);
				break;

			case MENU_HELP:
				this.setState(MainMenu.STATE_HELP);
				break;

			case MENU_ABOUT:
				this.setState(MainMenu.STATE_ABOUT);
				break;

			case STATE_ABOUTGAME:
				this.setState(MainMenu.STATE_ABOUTGAME);
				break;

			case STATE_CONTROLS:
				this.setState(MainMenu.STATE_CONTROLS);
				break;

			case STATE_POWERUPS:
				this.setState(MainMenu.STATE_POWERUPS);
				break;
		}
	}

	/**
	 * Frame loop that runs until animationThread refers to some other thread or to null.
	 * Exceptions in the frame logic and in the sleep are caught, so the loop carries on with the
	 * next frame.
	 */
	public void run()
	{
		Thread thisThread = Thread.currentThread();
		while(thisThread == this.animationThread)
		{
			try
			{
				this.frameStart = System.currentTimeMillis();

				switch(this.state)
				{
					case STATE_SPLASH:
						this.splashTicks++;
						// Leaves after 101 frames, about 3 seconds at the 30 ms pace.
						if(this.splashTicks > 100)
						{
							this.midlet.stopPlayer(0);
							this.setState(MainMenu.STATE_MENU);
							this.splashTicks = 0;
						}
						break;
				}
			}
			catch(Exception e)
			{}
			repaint();
			// serviceRepaints waits until paint has run, so the frame time measured below includes
			// drawing.
			serviceRepaints();
			try
			{
				this.frameTime = System.currentTimeMillis() - this.frameStart;
				// Example: a 12 ms frame sleeps 18 ms; a frame of 30 ms or more does not sleep.
				if(this.frameTime < 30)
					Thread.sleep(30 - this.frameTime);
			}
			catch(Exception e)
			{}
		}
	}

	public void paint(Graphics g)
	{
		// Skips drawing until startThread has run.
		if(this.animationThread == null)
			return;

		g.setColor(0x000000);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		// From here on, all coordinates are in the 240x320 view.
		g.translate(this.offsetX, this.offsetY);

		g.setColor(0x000000);
		g.fillRect(0, 0, this.viewWidth, this.viewHeight);
		switch(this.state)
		{
			case STATE_SPLASH:
				// The first 50 frames show the studio logo on white; after that the splash image
				// is shown 12 px right of centre until run moves on.
				if(this.splashTicks < 50)
				{
					g.setColor(0xffffff);
					g.fillRect(0, 0, this.viewWidth, this.viewHeight);
					g.drawImage(this.studioLogoImage, (this.viewWidth >> 1), (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				}
				else
				{
					g.setColor(0x000000);
					g.fillRect(0, 0, this.viewWidth, this.viewHeight);
					g.drawImage(this.splashImage, (this.viewWidth >> 1) + 12, (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				}
				return;

			case STATE_MENU:
				g.drawImage(this.menuImage, (this.viewWidth >> 1), (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				for(int i = 0; i < this.optionCount; i++)
				{
					if(i == this.selection)
					{
						// Each row shows one 15-px label: the clip is the row, and shifting the
						// strip up by k*15 puts label k there. With 6 rows k is i; with 5 rows k
						// is i+1, which skips the first label, and the rows start at 150 instead
						// of 120. Example: with 5 rows, i=0 draws the strip at 135, so label 1
						// fills 150 to 164.
						g.setClip(10, (this.optionCount == 5 ? 150 : 120) + (i * 30), 122, 15);
						g.drawImage(this.menuTextImages[1], 10, (this.optionCount == 5 ? 150 : 120) + (i * 30) - (this.optionCount == 5 ? i + 1 : i) * 15, Graphics.LEFT | Graphics.TOP);
					}
					else
					{
						g.setClip(10, (this.optionCount == 5 ? 150 : 120) + (i * 30), 122, 15);
						g.drawImage(this.menuTextImages[0], 10, (this.optionCount == 5 ? 150 : 120) + (i * 30) - (this.optionCount == 5 ? i + 1 : i) * 15, Graphics.LEFT | Graphics.TOP);
					}
				}
				g.setClip(0, 0, this.viewWidth, this.viewHeight);
				// The last menuTexts entry, EXIT, drawn at the bottom right.
				this.midlet.drawString(MainMenu.menuTexts[MainMenu.menuTexts.length - 1], g, this.viewWidth - 1, this.viewHeight - 17, 0, 240, 2);
				break;

			case STATE_HIGHSCORE:
				g.drawImage(this.backgroundImage, (this.viewWidth >> 1), (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				// A clip at y 40 over the strip drawn at y 10 shows the label 30 px down, label 2,
				// the same label as menu row 2 (MENU_HIGHSCORE).
				g.setClip((this.viewWidth - this.menuTextImages[0].getWidth()) >> 1, 40, 122, 15);
				g.drawImage(this.menuTextImages[0], (this.viewWidth - this.menuTextImages[0].getWidth()) >> 1, 10, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, this.viewWidth, this.viewHeight);
				// Reads entries 0 to 4 of the midlet's names and score, one row every 32 px.
				for(int i = 0; i <= 4; i++)
				{
					this.midlet.drawString(this.midlet.names[i], g, 50, 75 + (i * 32), 1, 240, 0);
					this.midlet.drawString(this.midlet.score[i] + "", g, 190, 75 + (i * 32), 1, 240, 2);
				}
				this.midlet.drawString(MainMenu.menuTexts[1], g, this.viewWidth - 1, this.viewHeight - 17, 0, 240, 2);
				break;

			case STATE_SETTINGS:
				g.drawImage(this.backgroundImage, (this.viewWidth >> 1), (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				// The strip drawn at 15 behind a clip at 60 shows label 3, the one that matches
				// MENU_SETTINGS.
				g.setClip(((this.viewWidth - this.menuTextImages[0].getWidth()) >> 1) + 15, 60, 122, 15);
				g.drawImage(this.menuTextImages[0], ((this.viewWidth - this.menuTextImages[0].getWidth()) >> 1) + 15, 15, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, this.viewWidth, this.viewHeight);
				// Highlight bar behind the selected row: y 108 for row 0, 148 for row 1.
				g.fillRect(14, 108 + (this.selection * 40), 211, 20);
				this.midlet.drawString(MainMenu.menuTexts[0], g, 50, 110, selection == 1 ? 1 : 0, 240, 0);
				this.midlet.drawString(MainMenu.menuTexts[1], g, 50, 150, selection == 0 ? 1 : 0, 240, 0);
				// Value column: OFF when the setting is 0, ON otherwise.
				this.midlet.drawString(this.midlet.setting[0] == 0 ? MainMenu.menuTexts[3] : MainMenu.menuTexts[2], g, 180, 110, selection == 1 ? 1 : 0, 240, 0);
				this.midlet.drawString(this.midlet.setting[1] == 0 ? MainMenu.menuTexts[3] : MainMenu.menuTexts[2], g, 180, 150, selection == 0 ? 1 : 0, 240, 0);
				this.midlet.drawString(MainMenu.menuTexts[MainMenu.menuTexts.length - 2], g, this.viewWidth, this.viewHeight - 17, 0, 240, 2);
				break;

			case STATE_HELP:
				g.drawImage(this.backgroundImage, (this.viewWidth >> 1), (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				g.setClip(((this.viewWidth - this.menuTextImages[0].getWidth()) >> 1) + 15, 60, 122, 15);
				// The strip drawn at y 0 behind a clip at 60 shows label 4 (MENU_HELP), drawn 20
				// px right of the clip's left edge.
				g.drawImage(this.menuTextImages[0], ((this.viewWidth - this.menuTextImages[0].getWidth()) >> 1) + 35, 0, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, this.viewWidth, this.viewHeight);
				// Rows start at y 97 and are 40 px apart; the pointer handlers test the same bands
				// against their shifted y.
				g.fillRect(14, 97 + (this.selection * 40), 211, 20);
				for(int i = 0; i < 3; i++)
					this.midlet.drawString(MainMenu.menuTexts[1 + i], g, 0, 100 + (i * 40), selection == i ? 0 : 1, 240, 1);
				this.midlet.drawString(MainMenu.menuTexts[MainMenu.menuTexts.length - 1], g, this.viewWidth - 2, this.viewHeight - 17, 0, 240, 2);
				break;

			case STATE_ABOUT:
				g.drawImage(this.backgroundImage, (this.viewWidth >> 1), (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				g.setClip(((this.viewWidth - this.menuTextImages[0].getWidth()) >> 1) + 15, 60, 122, 15);
				// The strip drawn at -15 behind a clip at 60 shows label 5 (MENU_ABOUT).
				g.drawImage(this.menuTextImages[0], ((this.viewWidth - this.menuTextImages[0].getWidth()) >> 1) + 25, -15, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, this.viewWidth, this.viewHeight);
				this.midlet.drawString("Version 1.0", g, 0, 100, 1, 240, 1);

				this.midlet.drawString("Developed by", g, 0, 130, 1, 240, 1);
				g.drawImage(this.developerLogoImage, (this.viewWidth >> 1), (this.viewHeight >> 1) + 40, Graphics.VCENTER | Graphics.HCENTER);
				this.midlet.drawString(MainMenu.menuTexts[4], g, this.viewWidth - 2, this.viewHeight - 17, 0, 240, 2);
				break;

			case STATE_ABOUTGAME:
				g.drawImage(this.backgroundImage, (this.viewWidth >> 1), (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				this.midlet.drawString(MainMenu.menuTexts[0], g, 0, 20, 1, 240, 1);
				// Clips the long text to y 52 to 249; each step of selection moves it up 18 px, so
				// selection 3 starts it at y -2.
				g.setClip(0, 52, 240, 198);
				this.midlet.drawString(MainMenu.menuTexts[1], g, 20, 52 - (this.selection * 18), 1, 200, 1);
				g.setClip(0, 0, this.viewWidth, this.viewHeight);

				// Up and down arrows.
				if(this.selection > 0)
					this.midlet.drawString("{", g, 0, this.viewHeight - 40, 1, 240, 1);
				// The down arrow is hidden at the last step, 14.
				if(this.selection < 14)
					this.midlet.drawString("}", g, 0, this.viewHeight - 30, 1, 240, 1);
				this.midlet.drawString(MainMenu.menuTexts[MainMenu.menuTexts.length - 1], g, this.viewWidth - 2, this.viewHeight - 17, 0, 240, 2);
				break;

			case STATE_CONTROLS:
				g.drawImage(this.backgroundImage, (this.viewWidth >> 1), (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				this.midlet.drawString(MainMenu.menuTexts[0], g, 0, 70, 1, this.viewWidth, 1);
				this.midlet.drawString(MainMenu.menuTexts[1], g, 20, 120, 1, this.viewWidth - 40, 1);
				this.midlet.drawString(MainMenu.menuTexts[2], g, 20, 180, 1, this.viewWidth - 40, 1);
				this.midlet.drawString(MainMenu.menuTexts[MainMenu.menuTexts.length - 1], g, this.viewWidth - 2, this.viewHeight - 17, 0, 240, 2);
				break;

			case STATE_POWERUPS:
				g.drawImage(this.backgroundImage, (this.viewWidth >> 1), (this.viewHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
				// Scroll window from y 60 to 239; item i sits at 60 + (i - selection) * 65, so
				// selection 2 puts item 2 at the top.
				g.setClip(0, 60, this.viewWidth, 180);
				int py = 60 - (this.selection * 65);
				for(int i = 0; i < 10; i++)
				{
					this.midlet.drawString(MainMenu.menuTexts[i], g, 47, py + (i * 65), 1, this.viewWidth - 50, 0);
					// clipRect only narrows the clip, so it is reset to the window before and
					// after each icon, which keeps every icon inside both its cell and the window.
					g.setClip(0, 60, this.viewWidth, 180);
					if(i == 0)
					{
						g.clipRect(20, py + (i * 65) + 4, 21, 30);
						g.drawImage(this.itemImages[0], 20, py + (i * 65) + 4, Graphics.LEFT | Graphics.TOP);
					}
					else if(i == 1)
					{
						g.clipRect(17, py + (i * 65) + 7, 30, 30);
						g.drawImage(this.itemImages[1], 17, py + (i * 65) + 7, Graphics.LEFT | Graphics.TOP);
					}
					else if(i == 2)
					{
						g.clipRect(15, py + (i * 65) + 8, 26, 30);
						// The image is drawn 111 px left of the clip's left edge, so the cell
						// shows the slice that starts 111 px into the image.
						g.drawImage(this.itemImages[2], -70-26, py + (i * 65) + 8, Graphics.LEFT | Graphics.TOP);
					}
					else if(i == 3)
					{
						g.clipRect(20, py + (i * 65) + 7, 30, 30);
						g.drawImage(this.itemImages[3], 20, py + (i * 65) + 7, Graphics.LEFT | Graphics.TOP);
					}
					else if(i == 4)
						{
							g.clipRect(15, py + (i * 65) + 3, 30, 30);
							g.drawImage(this.itemImages[4], 15, py + (i * 65) + 3, Graphics.LEFT | Graphics.TOP);
						}
					else if(i == 5)
					{
						g.clipRect(15, py + (i * 65), 30, 30);
						// Two images share this cell: zeroImage first, then the crack image on top
						// of it.
						g.drawImage(this.zeroImage, 15, py + (i * 65), Graphics.LEFT | Graphics.TOP);
						g.clipRect(15, py + (i * 65), 30, 30);
						g.drawImage(this.itemImages[5], 15, py + (i * 65), Graphics.LEFT | Graphics.TOP);
					}
					else if(i == 6)
					{
						g.clipRect(15, py + (i * 65), 30, 30);
						g.drawImage(this.itemImages[6], 15, py + (i * 65), Graphics.LEFT | Graphics.TOP);
					}
					else if(i == 7)
					{
						g.clipRect(15, py + (i * 65), 30, 30);
						g.drawImage(this.itemImages[7], 15, py + (i * 65), Graphics.LEFT | Graphics.TOP);
					}
					else if(i == 8)
					{
						g.clipRect(15, py + (i * 65), 30, 30);
						g.drawImage(this.itemImages[8], 15, py + (i * 65), Graphics.LEFT | Graphics.TOP);
					}
					else if(i == 9)
					{
						g.clipRect(15, py + (i * 65), 30, 30);
						g.drawImage(this.itemImages[9], 15, py + (i * 65), Graphics.LEFT | Graphics.TOP);
					}
					g.setClip(0, 60, this.viewWidth, 180);
				}
				g.setClip(0, 0, this.viewWidth, this.viewHeight);

				// Up and down arrows.
				if(this.selection > 0)
					this.midlet.drawString("{", g, 0, this.viewHeight - 40, 1, 240, 1);
				// 7 is the last scroll step, where items 7 to 9 are in view.
				if(this.selection < 7)
					this.midlet.drawString("}", g, 0, this.viewHeight - 30, 1, 240, 1);
				this.midlet.drawString(MainMenu.menuTexts[MainMenu.menuTexts.length - 1], g, this.viewWidth - 2, this.viewHeight - 17, 0, 240, 2);
				break;
		}
	}

	/**
	 * Soft keys are checked first and always return, so they never reach the game-action handling
	 * below.
	 */
	public void keyPressed(int keyCode)
	{
		if(Math.abs(keyCode) == softKeyLeft)
		{
			switch(this.state)
			{
				case STATE_SPLASH:
				case STATE_MENU:
					// Acts as FIRE by re-entering this method with the device's FIRE key code.
					this.keyPressed(this.getKeyCode(Canvas.FIRE));
					return;

				case STATE_HIGHSCORE:
					// Runs selectItem with the current selection, which setState left at 0
					// (continue), then starts a new game at the midlet's current level.
					this.selectItem();
					this.midlet.newGame(this.midlet.level);
					return;

				case STATE_SETTINGS:
					// Toggles the highlighted setting; 1 becomes 0, and any other value becomes 1.
					if(this.selection == 0)
						this.midlet.setting[0] = (byte)(this.midlet.setting[0] == 1 ? 0 : 1);
					else
						this.midlet.setting[1] = (byte)(this.midlet.setting[1] == 1 ? 0 : 1);
					return;
			}
			return;
		}
		if(Math.abs(keyCode) == softKeyRight)
		{
			switch(this.state)
			{
				case STATE_SPLASH:
				case STATE_MENU:
					this.midlet.exit();
					return;

				case STATE_HIGHSCORE:
				case STATE_SETTINGS:
				case STATE_HELP:
				case STATE_ABOUT:
					// Settings are passed to midlet.setSettings before leaving that screen.
					if(this.state == MainMenu.STATE_SETTINGS)
					{
						this.midlet.setSettings();
					}

					this.state = MainMenu.STATE_MENU;
					this.selection = 0;
					this.setState(this.state);
					return;

				// Help pages go back to the help list, not to the main menu.
				case STATE_ABOUTGAME:
				case STATE_CONTROLS:
				case STATE_POWERUPS:
					this.state = MainMenu.STATE_HELP;
					this.selection = 0;
					this.setState(this.state);
					return;
			}
			return;
		}
		switch(this.getGameAction(keyCode))
		{
			case Canvas.UP:
				// Menu and help wrap around: on a 6-row menu, UP from 0 gives (0-1+6)%6 = 5;
				// adding the count keeps the dividend non-negative, since Java's % keeps the sign.
				// On settings, UP always goes to row 0. The scroll pages stop at 0 instead of
				// wrapping.
				if(this.state == STATE_MENU)
					this.selection = (byte)((this.selection - 1 + this.optionCount) % this.optionCount);
				else if(this.state == STATE_SETTINGS)
					this.selection = 0;
				else if(this.state == STATE_HELP)
					this.selection = (byte)((this.selection - 1 + 3) % 3);
				else if(this.state == STATE_ABOUTGAME)
					this.selection -= this.selection > 0 ? 1 : 0;
				else if(this.state == STATE_POWERUPS)
					this.selection -= this.selection > 0 ? 1 : 0;
				break;

			case Canvas.LEFT:
				break;

			case Canvas.RIGHT:
				break;

			case Canvas.DOWN:
				// On settings DOWN alternates between the two rows, while the scroll pages stop at
				// their last step, 14 or 7.
				if(this.state == STATE_MENU)
					this.selection = (byte)((this.selection + 1) % this.optionCount);
				else if(this.state == STATE_SETTINGS)
					this.selection = (byte)((this.selection + 1) % 2);
				else if(this.state == STATE_HELP)
					this.selection = (byte)((this.selection + 1) % 3);
				else if(this.state == STATE_ABOUTGAME)
					this.selection += this.selection < 14 ? 1 : 0;
				else if(this.state == STATE_POWERUPS)
					this.selection += this.selection < 7 ? 1 : 0;
				break;

			case Canvas.FIRE:
				if(this.state == STATE_MENU)
				{
					// Without continue, row 0 is new game, so the row is shifted onto the MENU_
					// values: row 0 becomes 1, MENU_NEWGAME.
					if(this.optionCount == 5)
						this.selection++;
					this.selectItem();
				}
				else if(this.state == STATE_HELP)
				{
					// Row 0, 1 or 2 opens STATE_ABOUTGAME, STATE_CONTROLS or STATE_POWERUPS.
					this.state = (byte)(STATE_ABOUTGAME + this.selection);
					this.setState(this.state);
				}
				else if(this.state == STATE_SETTINGS)
				{
					if(this.selection == 0)
						this.midlet.setting[0] = (byte)(this.midlet.setting[0] == 1 ? 0 : 1);
					else
						this.midlet.setting[1] = (byte)(this.midlet.setting[1] == 1 ? 0 : 1);
				}
				break;
		}
	}

	public void keyReleased(int keyCode)
	{}

	public void keyRepeated(int keyCode)
	{}

	/**
	 * Every hit test uses y plus 53. A press highlights the row under the finger, and
	 * pointerReleased then acts on it.
	 */
	public void pointerPressed(int x, int y)
	{
		y += 53;
		switch(this.state)
		{
			case STATE_SPLASH:
				return;

			case STATE_MENU:
				// The bottom-right corner, where EXIT is drawn, exits at once on press.
				if(x > 206 && y > 304)
				{
					this.midlet.exit();
					return;
				}
				if(this.optionCount == 5)
				{
					// 5-row layout: 30-px bands starting at 140. Example: a raw y of 120 becomes
					// 173 and selects (173-140)/30 = 1. A y exactly on a band edge matches no
					// band.
					if(y > 104 && y < 284)
					{
						for(int i = 0; i < 5; i++)
							if(y > 140 + (i * 30) && y < 140 + (i * 30) + 30)
								this.selection = (byte)((y - 140) / 30);
						return;
					}
				}
				else if(this.optionCount == 6)
				{
					// 6-row layout: the same 30-px bands, starting at 110.
					if(y > 104 && y < 300)
					{
						for(int i = 0; i < 6; i++)
							if(y > 110 + (i * 30) && y < 110 + (i * 30) + 30)
								this.selection = (byte)((y - 110) / 30);
						return;
					}
				}
				break;

			case STATE_HIGHSCORE:
				break;

			case STATE_SETTINGS:
				// The bottom-left corner toggles the highlighted setting, just as the left soft
				// key does.
				if(x < 45 && y > 300)
				{
					if(this.selection == 0)
						this.midlet.setting[0] = (byte)(this.midlet.setting[0] == 1 ? 0 : 1);
					else
						this.midlet.setting[1] = (byte)(this.midlet.setting[1] == 1 ? 0 : 1);
					return;
				}

				if(x > 14 && x < 215 && y > 108 && y < 168)
				{
					for(int i = 0; i < 2; i++)
						if(y > 108 + (i * 40) && y < 108 + (i * 40) + 20)
						{
							// Tapping the row that is already highlighted toggles its setting;
							// tapping the other row only highlights it. Example: a raw y of 100
							// becomes 153, which is row 1.
							if(this.selection == (byte)((y - 108) / 40))
								this.midlet.setting[this.selection] = (byte)(this.midlet.setting[this.selection] == 1 ? 0 : 1);
							else
								this.selection = (byte)((y - 108) / 40);
						}
				}
				break;

			case STATE_HELP:
				if(x > 14 && x < 215 && y > 97 && y < 200)
				{
					for(int i = 0; i < 3; i++)
						if(y > 97 + (i * 40) && y < 97 + (i * 40) + 20)
							this.selection = (byte)((y - 97) / 40);
				}
				break;

			case STATE_ABOUT:
				break;

			case STATE_ABOUTGAME:
				// An up zone (y 32 to 56) and a down zone (y 265 to 285) in the x range 190 to
				// 220; each tap moves one step, staying within 0 to 14.
				if(x > 190 && x < 190 + 30)
					if(y > 32 && y < 56)
					{
						// up
						this.selection -= this.selection > 0 ? 1 : 0;

					}
					else if(y > 265 && y < 285)
					{
						// down
						this.selection += this.selection < 14 ? 1 : 0;
					}
				break;

			case STATE_CONTROLS:
				break;

			case STATE_POWERUPS:
				break;
		}
	}

	public void pointerDragged(int x, int y)
	{
		y += 53;
		switch(this.state)
		{
			case STATE_ABOUTGAME:
				if(x > 197 && x < 197 + 10 && y > 52 && y < 52 + 218)
				{
					// The scroll thumb sits at selection*15+53. Each drag event moves one step
					// toward the finger and stops between 0 and 14.
					if(this.selection * 15 + 53 < y)
						this.selection += this.selection < 14 ? 1 : 0;
					else if(this.selection * 15 + 53 > y)
						this.selection -= this.selection > 0 ? 1 : 0;
				}
				break;

			case STATE_POWERUPS:
				break;
		}
	}

	public void pointerReleased(int x, int y)
	{
		y += 53;
		switch(this.state)
		{
			case STATE_SPLASH:
				return;

			case STATE_MENU:
				// A bottom-right release does nothing, because the press has already exited.
				if(x > 206 && y > 304)
					return;
				if(this.optionCount == 5)
				{
					if(y > 104 && y < 284)
					{
						// Fires only if the release lands on the row the press highlighted. A
						// press and release on the same row activate it; sliding to another row
						// does nothing.
						for(int i = 0; i < 5; i++)
							if(y > 140 + (i * 30) && y < 140 + (i * 30) + 30)
								if(this.selection == (byte)((y - 140) / 30))
									this.keyPressed(this.getKeyCode(Canvas.FIRE));
						return;
					}
				}
				else if(this.optionCount == 6)
				{
					if(y > 104 && y < 300)
					{
						for(int i = 0; i < 6; i++)
							if(y > 110 + (i * 30) && y < 110 + (i * 30) + 30)
								if(this.selection == (byte)((y - 110) / 30))
									this.keyPressed(this.getKeyCode(Canvas.FIRE));
						return;
					}
				}
				break;

			case STATE_HIGHSCORE:
			case STATE_SETTINGS:
			case STATE_HELP:
			case STATE_ABOUT:
				// The bottom-right corner holds the back label: it returns to the menu, saving
				// settings first when on the settings screen.
				if(x > 206 && y > 304)
				{
					if(this.state == MainMenu.STATE_SETTINGS)
					{
						this.midlet.setSettings();
					}

					this.state = MainMenu.STATE_MENU;
					this.selection = 0;
					this.setState(this.state);
					return;
				}
				if(this.state == STATE_HELP)
				{
					// A release anywhere in the help list opens the row that the press
					// highlighted.
					if(x > 14 && x < 215 && y > 97 && y < 200)
					{
						this.keyPressed(this.getKeyCode(Canvas.FIRE));
						return;
					}
				}
				break;

			case STATE_ABOUTGAME:
			case STATE_CONTROLS:
			case STATE_POWERUPS:
				// Back from a help page returns to the help list.
				if(x > 206 && y > 304)
				{
					this.state = MainMenu.STATE_HELP;
					this.selection = 0;
					this.setState(this.state);
					return;
				}
				break;
		}
	}

	/**
	 * Recomputes the centring offsets for the new canvas size, as the constructor does.
	 */
	public void sizeChanged(int width, int height)
	{
		this.screenWidth = width;
		this.screenHeight = height;
		this.offsetX = (width - this.viewWidth) >> 1;
		this.offsetY = (height - this.viewHeight) >> 1;
	}

	/**
	 * Clears the image fields so they can be collected, asks for a garbage collection, then pauses
	 * 50 ms.
	 */
	public final void releaseImages()
	{
		this.menuTextImages = null;
		this.splashImage = null;
		this.itemImages = null;
		this.studioLogoImage = null;
		this.developerLogoImage = null;
		this.menuImage = null;
		this.backgroundImage = null;
		
		System.gc();
		try
		{
			Thread.sleep(50);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
