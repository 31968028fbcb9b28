/*
 * Drives the main menu of the running MIDlet with keys and taps, following its state from the
 * splash through the high scores, settings, help and about pages and back. open presses DOWN row
 * times, presses fire, waits for the given state, then paints once so that a failure in paint
 * shows up. Tap coordinates are raw screen points; the comments give the shifted y that the menu
 * compares against. Several tests also check what the menu writes to the SCORE and SETTING record
 * stores and what it releases when the MIDlet exits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** What a player does in the menus, driven through the running menu. */
public class MenuTest
{
	/**
	 * Counts on Phone.menu leaving row 0 selected; each DOWN press moves the selection one row.
	 */
	static MainMenu open(int row, final int state)
	{
		final MainMenu menu = Phone.menu();
		for (int i = 0; i < row; i++)
			Phone.key(Phone.DOWN);
		Phone.await("row " + row, () -> menu.selection == row);
		Phone.key(Phone.FIRE);
		Phone.await("state " + state, () -> menu.state == state);
		Phone.paint();
		return menu;
	}

	@Test
	public void startShowsTheSplashThenAfterAboutHundredFramesTheMenu() throws Exception
	{
		// The clock starts before the MIDlet does, so the check below measures the whole splash,
		// at least 3 seconds.
		long start = System.currentTimeMillis();
		final FunChessMidlet m = Phone.start();
		// State 0 is the splash; the menu, state 1, follows it without any key press.
		assertEquals(0, m.menu.state);
		Phone.await("the menu after the splash", () -> m.disp.getCurrent() == m.menu && m.menu.state == 1);
		assertTrue(System.currentTimeMillis() - start >= 3000);
		// With no game to continue, the menu has 5 rows.
		assertEquals(5, m.menu.optionCount);
		Phone.paint();
		RecordStore scores = RecordStore.openRecordStore("SCORE", false);
		// A first start fills the SCORE store with 6 records and the SETTING store with 1.
		assertEquals(6, scores.getNumRecords());
		scores.closeRecordStore();
		RecordStore settings = RecordStore.openRecordStore("SETTING", false);
		assertEquals(1, settings.getNumRecords());
		settings.closeRecordStore();
	}

	@Test
	public void menuRowsWrapOpenByKeyAndTapAndExitReleasesTheScreens()
	{
		FunChessMidlet m = Phone.midlet();
		final MainMenu menu = Phone.menu();
		Phone.key(Phone.UP);
		// UP from row 0 wraps to the last row, 4, and DOWN from there wraps back to 0.
		Phone.await("the last row", () -> menu.selection == 4);
		Phone.key(Phone.DOWN);
		Phone.await("the first row again", () -> menu.selection == 0);
		Phone.key(Phone.DOWN);
		Phone.await("row 1", () -> menu.selection == 1);
		// The left soft key opens the selected row just as fire does; row 1 is the high scores.
		Phone.key(Phone.SOFT_LEFT);
		Phone.await("the high scores", () -> menu.state == MainMenu.STATE_HIGHSCORE);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the menu", () -> menu.state == 1);
		// Row 2 (settings) lies at shifted y 200..230, raw y 147..177.
		Phone.tap(100, 160);
		Phone.await("the settings", () -> menu.state == MainMenu.STATE_SETTINGS);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the menu", () -> menu.state == 1);
		// A tap at (230, 300), near the lower right corner, acts as the right soft key: on the
		// menu it exits, and on a page it goes back.
		Phone.tap(230, 300);
		Phone.await("the MIDlet to exit", () -> MIDletBridge.getCurrentMIDlet() != m);
		// Exiting drops the menu, its image and its animation thread.
		assertNull(m.menu);
		assertNull(menu.menuImage);
		assertNull(menu.animationThread);
	}

	@Test
	public void highScoresGoBackByKeyOrTapAndTheLeftSoftKeyPlaysTheSavedLevel()
	{
		final FunChessMidlet m = Phone.midlet();
		MainMenu menu = open(1, MainMenu.STATE_HIGHSCORE);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the menu", () -> menu.state == 1);
		open(1, MainMenu.STATE_HIGHSCORE);
		Phone.tap(230, 300);
		Phone.await("the menu", () -> m.menu.state == 1);
		// A game started at level 1 is paused, and a second right soft key leaves it paused behind
		// the menu.
		final FunChessCanvas paused = Phone.play(1);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the pause", () -> paused.state == 1);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the menu", () -> m.menu != null && m.menu.state == 1);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		// With a paused game, the menu's extra row comes first, so the high scores move down to
		// row 2.
		Phone.await("row 2", () -> m.menu.selection == 2);
		Phone.key(Phone.FIRE);
		Phone.await("the high scores", () -> m.menu.state == MainMenu.STATE_HIGHSCORE);
		// On the high-score page, the left soft key starts a new game at the MIDlet's level, set
		// here to 2. That game replaces the paused canvas.
		m.level = 2;
		Phone.key(Phone.SOFT_LEFT);
		Phone.await("a game at level 2", () -> m.canvas != paused && m.disp.getCurrent() == m.canvas && m.canvas.level == 2);
		assertNull("the paused game's loop ends", paused.gameThread);
	}

	@Test
	public void settingsToggleAndBackSavesThemForTheNextStart() throws Exception
	{
		final FunChessMidlet m = Phone.midlet();
		// Both settings start on, so each toggle below turns one of them off.
		m.setting = new byte[] { 1, 1 };
		final MainMenu menu = open(2, MainMenu.STATE_SETTINGS);
		// Fire on row 0 toggles sound, which is index 0 of setting.
		Phone.key(Phone.FIRE);
		Phone.await("sound off", () -> m.setting[0] == 0);
		Phone.key(Phone.DOWN);
		Phone.await("the vibration row", () -> menu.selection == 1);
		// The left soft key also toggles the selected row, here vibration, index 1.
		Phone.key(Phone.SOFT_LEFT);
		Phone.await("vibration off", () -> m.setting[1] == 0);
		// A tap on the selected row toggles it: row 1 lies at shifted y 148..168.
		Phone.tap(100, 105);
		Phone.await("vibration on", () -> m.setting[1] == 1);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the menu", () -> menu.state == 1);
		m.setting = new byte[] { 1, 1 };
		// Going back saved the settings. getSettings overwrites the array with the stored values:
		// sound off, vibration on.
		m.getSettings();
		assertArrayEquals(new byte[] { 0, 1 }, m.setting);
		m.mp1 = null;
		// With sound off, startPlayer leaves mp1 unset; once sound is on, it creates one.
		m.startPlayer(1);
		assertNull(m.mp1);
		m.setting[0] = 1;
		m.startPlayer(1);
		assertNotNull(m.mp1);
	}

	@Test(timeout = 120000)
	public void helpOpensItsThreePagesAndBackReturnsToHelpThenTheMenu()
	{
		final MainMenu menu = open(3, MainMenu.STATE_HELP);
		for (int row = 0; row < 3; row++)
		{
			// The help rows map in order onto consecutive states, starting at STATE_ABOUTGAME.
			final int page = MainMenu.STATE_ABOUTGAME + row;
			Phone.key(Phone.FIRE);
			Phone.await("help page " + page, () -> menu.state == page);
			Phone.paint();
			// The controls page is left out of the scroll check; on the other pages DOWN moves the
			// selection to 1.
			if (page != MainMenu.STATE_CONTROLS)
			{
				Phone.key(Phone.DOWN);
				Phone.await("a scroll step", () -> menu.selection == 1);
			}
			Phone.key(Phone.SOFT_RIGHT);
			Phone.await("help", () -> menu.state == MainMenu.STATE_HELP);
			// Back on help, the selection is row 0 again, so row + 1 presses reach the next row.
			// After the third page the selection wraps to 0.
			for (int i = 0; i <= row; i++)
				Phone.key(Phone.DOWN);
			Phone.await("the next help row", () -> menu.selection == (page - MainMenu.STATE_ABOUTGAME + 1) % 3);
		}
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the menu", () -> menu.state == 1);
		// A word wider than the wrap width takes a line of its own.
		Phone.midlet().drawString("POWER-UPS", Image.createImage(240, 320).getGraphics(), 20, 0, 1, 20, 0);
	}

	@Test
	public void aboutShowsTheDeveloperAndBackReturns()
	{
		final MainMenu menu = open(4, MainMenu.STATE_ABOUT);
		// menuTexts[0] holds the about page's heading.
		assertEquals("DEVELOPED BY", MainMenu.menuTexts[0]);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the menu", () -> menu.state == 1);
	}
}
