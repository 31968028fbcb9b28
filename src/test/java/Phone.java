import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs FunChessMidlet in MicroEmulator's headless 240x320 phone, as the emulator
 * starts it, sends the device's key and pointer events and waits on the game's own fields.
 */
public final class Phone
{
	public static final int FIRE = -5, UP = -1, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** The running MIDlet; a new one, with empty record stores, once the last has exited. */
	public static synchronized FunChessMidlet midlet()
	{
		if (!(MIDletBridge.getCurrentMIDlet() instanceof FunChessMidlet))
			start();
		return (FunChessMidlet) MIDletBridge.getCurrentMIDlet();
	}

	public static synchronized FunChessMidlet start()
	{
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "FunChessMidlet" });
		return (FunChessMidlet) MIDletBridge.getCurrentMIDlet();
	}

	public static void await(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	public static void sleep(long ms)
	{
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	private static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static void key(int keyCode)
	{
		display().keyPressed(keyCode);
	}

	public static void tap(int x, int y)
	{
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
	}

	/** Paints the current screen off-screen, so that an exception in paint fails the test. */
	public static void paint()
	{
		Object current = midlet().disp.getCurrent();
		javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
		if (current instanceof MainMenu)
			((MainMenu) current).paint(g);
		else if (current instanceof FunChessCanvas)
			((FunChessCanvas) current).paint(g);
	}

	/** Stops and drops any game, as at a fresh start, and shows the main menu without CONTINUE. */
	public static MainMenu menu()
	{
		final FunChessMidlet m = midlet();
		if (m.canvas != null)
			m.canvas.gameThread = null;
		m.canvas = null;
		if (m.menu != null)
			m.menu.animationThread = null;
		m.mainMenu(false);
		await("the menu", () -> m.disp.getCurrent() == m.menu && m.menu.state == 1);
		return m.menu;
	}

	/** Starts a game at level from the menu, waits through the map and the level card into play. */
	public static FunChessCanvas play(int level)
	{
		final FunChessMidlet m = midlet();
		menu();
		m.newGame(level);
		final FunChessCanvas c = m.canvas;
		await("the level card", () -> m.disp.getCurrent() == c && c.state == 6);
		key(53);
		// Entering play queues one fire press of its own; the next key waits until it is used.
		await("play", () -> c.state == 0 && c.action == 0);
		return c;
	}

	/** Places the knight with 5 at the starting cursor (3, 3) and freezes the pawns. */
	public static FunChessCanvas knight(int level)
	{
		final FunChessCanvas c = play(level);
		c.frozen = true;
		key(53);
		await("the knight", () -> c.piece != null && c.board[3][3] == 12);
		return c;
	}

	/** Pauses with the right soft key, empties the board but for the piece, and lets set up arrange it. */
	public static void arrange(final FunChessCanvas c, Runnable setUp)
	{
		key(SOFT_RIGHT);
		await("the pause", () -> c.state == 1);
		clear(c);
		if (c.piece != null)
			c.board[c.piece.i][c.piece.j] = 12;
		setUp.run();
		key(SOFT_LEFT);
		await("play", () -> c.state == 0);
	}

	public static void clear(FunChessCanvas c)
	{
		for (int row = 0; row <= 8; row++)
			for (int col = 0; col <= 7; col++)
				c.board[row][col] = 10;
		for (int i = 0; i <= 9; i++)
		{
			c.pawns[i].stage = 11;
			c.pawns[i].row = -1;
			c.pawns[i].col = -1;
		}
		c.items[0] = c.items[1] = c.crack = null;
		c.enemy = null;
	}

	/** Puts an idle pawn on the board as advancePawns and movePawns leave one. */
	public static Enemy pawn(FunChessCanvas c, int slot, int row, int col)
	{
		Enemy pawn = c.pawns[slot];
		pawn.stage = 0;
		pawn.row = row;
		pawn.col = col;
		if (row >= 0)
			c.board[row][col] = 11;
		return pawn;
	}

	/** Taps a board cell: touch y is shifted by 53 and rows start at 42. */
	public static void tapCell(int row, int col)
	{
		tap(col * 30 + 15, row * 30 + 4);
	}

	/** A canvas at level whose frame loop has stopped, its board empty, for stepping rules by hand. */
	public static FunChessCanvas stopped(int level, int row, int col) throws InterruptedException
	{
		FunChessCanvas c = new FunChessCanvas(midlet(), level);
		Thread loop = c.gameThread;
		c.gameThread = null;
		loop.join();
		clear(c);
		c.state = 0;
		c.piece = new Obstacle(c, row, col, 0, 0, 6);
		c.placingPiece = false;
		c.pieceSelectable = true;
		return c;
	}

	/** Moves the stopped canvas's piece to (row, col) as a fire press on a legal cell does. */
	public static void land(FunChessCanvas c, int row, int col)
	{
		c.cursorRow = row;
		c.cursorCol = col;
		c.board[c.piece.i][c.piece.j] = 10;
		c.pieceMoving = true;
		for (int frame = 0; frame < 100 && c.pieceMoving; frame++)
			c.movePiece();
	}

	/** One pawn tick on the stopped canvas: the advance, then the 15 frames of the step. */
	public static void pawnTick(FunChessCanvas c)
	{
		c.advancePawns();
		for (int frame = 0; frame < 15; frame++)
			c.movePawns();
		c.pawnsMoving = false;
	}
}
