/*
 * Drives full games on the emulated phone through Phone's key, tap and paint helpers, then polls
 * the canvas's public fields with Phone.await until each step shows. Each test starts either from
 * the menu or from Phone.play or Phone.knight, which leave a game in play with the knight placed
 * at (3, 3). Phone.arrange pauses the game, clears the board and lets a test place pawns, items or
 * an enemy before play resumes. Setting frozen keeps the pawns still, so taps and keys meet a
 * known board. scoreRecord reads saved records back from the SCORE store to check what the game
 * kept.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** What a player does in a game, played through the running canvas. */
public class GameTest
{
	/**
	 * Opens the SCORE store without creating it, reads record id and closes the store before the
	 * stream is read. Record 1 holds the saved level, and record 2 starts with the top score
	 * followed by its name, as the tests below read them.
	 */
	static DataInputStream scoreRecord(int id) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("SCORE", false);
		byte[] data = rs.getRecord(id);
		rs.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	@Test
	public void newGameShowsTheMapThenTheLevelCardThenPlays()
	{
		final FunChessMidlet m = Phone.midlet();
		Phone.menu();
		Phone.key(Phone.FIRE);
		// The map counts as shown only once the display's current screen is the new canvas and it
		// is in state 4. A new game starts at level 1.
		Phone.await("the map", () -> m.canvas != null && m.disp.getCurrent() == m.canvas && m.canvas.state == 4);
		final FunChessCanvas c = m.canvas;
		assertEquals(1, c.level);
		Phone.paint();
		// The map gives way to the level card, state 6, where the level's quota of pawns to kill
		// is already set.
		Phone.await("the level card", () -> c.state == 6);
		assertEquals(10, c.pawnsToKill);
		Phone.paint();
		Phone.key(Canvas.KEY_NUM5);
		Phone.await("play", () -> c.state == 0);
		Phone.paint();
	}

	@Test
	public void fivePlacesTheKnightAndKeysOrATapMoveItToLegalCells()
	{
		final FunChessCanvas c = Phone.play(1);
		// With the pawns frozen, none of them can step into the cells this test moves through.
		c.frozen = true;
		Phone.key(Canvas.KEY_NUM5);
		// While placing, key 5 puts the knight at the cursor's start (3, 3) and marks that cell
		// 12.
		Phone.await("the knight", () -> c.piece != null && c.board[3][3] == 12);
		Phone.key(Canvas.KEY_NUM6);
		Phone.await("the cursor right", () -> c.cursorCol == 4);
		// (3, 4) is one column from (3, 3), which is not a knight's move, so it is not a legal
		// target.
		assertFalse(c.validTarget);
		Phone.key(Canvas.KEY_NUM2);
		Phone.await("the cursor up", () -> c.cursorRow == 2);
		Phone.key(Canvas.KEY_NUM2);
		// Two presses up reach (1, 4), two rows and one column from (3, 3). That is a knight's
		// move, so the cell becomes a legal target.
		Phone.await("a legal cell", () -> c.cursorRow == 1 && c.validTarget);
		Phone.key(Canvas.KEY_NUM5);
		Phone.await("the move", () -> c.piece.i == 1 && c.piece.j == 4 && c.pieceSelectable);
		assertEquals(12, c.board[1][4]);
		// The move empties the old cell back to 10, while the new cell holds the knight's 12.
		assertEquals(10, c.board[3][3]);
		Phone.paint();
		// Tapping (3, 3), a knight's move back, moves the knight there without stepping the
		// cursor.
		Phone.tapCell(3, 3);
		Phone.await("the move back", () -> c.piece.i == 3 && c.piece.j == 3 && c.pieceSelectable);
	}

	@Test
	public void landingOnAPawnCapturesItAndPawnsStepDownFromTheTop()
	{
		final FunChessCanvas c = Phone.knight(1);
		final Enemy[] pawns = new Enemy[2];
		// Slot 0 stands on the knight's target. Slot 1 waits at row -1 above column 0, off the
		// board.
		Phone.arrange(c, () -> {
			pawns[0] = Phone.pawn(c, 0, 1, 4);
			pawns[1] = Phone.pawn(c, 1, -1, 0);
		});
		Phone.tapCell(1, 4);
		// The capture adds 5 points and takes one from the quota of 10.
		Phone.await("the capture", () -> c.score == 5);
		assertEquals(9, c.pawnsToKill);
		c.frozen = false;
		Phone.await("the waiting pawn to step onto row 1", () -> pawns[1].row == 1);
		assertEquals(11, c.board[1][0]);
	}

	@Test
	public void aRedBishopLetsTheDiagonalKeysMoveTheKnight()
	{
		final FunChessCanvas c = Phone.knight(1);
		Phone.arrange(c, () -> {
			// Item type 7 is placed at (1, 4) and the board cell is set to match, so landing there
			// picks it up.
			c.items[0] = new Effect(c, 7, 1, 4);
			c.board[1][4] = 7;
		});
		Phone.tapCell(1, 4);
		Phone.await("the bishop", () -> c.piece.variant == 2 && c.pieceSelectable);
		Phone.key(Canvas.KEY_NUM9);
		// Key 9 steps the cursor one row down and one column right. (2, 5) is diagonal from (1,
		// 4), so it is legal.
		Phone.await("the cursor down right", () -> c.cursorRow == 2 && c.cursorCol == 5 && c.validTarget);
		Phone.key(Canvas.KEY_NUM9);
		Phone.await("the cursor down right", () -> c.cursorRow == 3 && c.cursorCol == 6);
		Phone.key(Canvas.KEY_NUM5);
		Phone.await("the diagonal move", () -> c.piece.i == 3 && c.piece.j == 6 && c.pieceSelectable);
		// The variant's timer, set when the item was picked up, has counted down by one for this
		// move.
		assertEquals(2, c.powerUpTimers[3]);
	}

	@Test
	public void anEnemyRookInWorldThreeTakesTheKnightAndALife()
	{
		// Level 9 is stage 1 of world 3; the test places the enemy itself.
		final FunChessCanvas c = Phone.knight(9);
		assertEquals(3, c.world);
		// A rook (variant 1) at (1, 3) shares column 3 with the knight at (3, 3).
		Phone.arrange(c, () -> c.enemy = new Piece(c, 1, 3, 1, 0));
		c.frozen = false;
		Phone.await("the attack", () -> c.lives == 4);
		assertNull(c.piece);
		assertTrue(c.placingPiece);
		// After the attack, the cell where the knight stood holds 13.
		assertEquals(13, c.board[3][3]);
	}

	@Test
	public void killingTheQuotaCompletesTheLevelAndSavesTheNext() throws Exception
	{
		// Resetting clears the saved level, so the record read below comes from this game.
		Phone.midlet().resetHighScore();
		final FunChessCanvas c = Phone.knight(1);
		Phone.arrange(c, () -> {
			Phone.pawn(c, 0, 1, 4);
			// A quota of 1 lets the single capture finish the level.
			c.pawnsToKill = 1;
		});
		Phone.tapCell(1, 4);
		Phone.await("the level-complete card", () -> c.state == 3);
		Phone.paint();
		Phone.await("the next map", () -> c.state == 4 && c.level == 2);
		// By the time level 2's map shows, level 2 is already saved as record 1.
		assertEquals(2, scoreRecord(1).readInt());
		// mapPath[1] is the path for level 2. The marker must stop on its last point before the
		// level card shows.
		final short[] end = c.mapPath[1][c.mapPath[1].length - 1];
		Phone.await("the marker to walk the path", () -> c.markerX == end[0] && c.markerY == end[1]);
		Phone.await("the level card", () -> c.state == 6);
		assertEquals(10, c.pawnsToKill);
	}

	@Test
	public void pauseResumesAndTheMenuContinuesThePausedGame()
	{
		final FunChessMidlet m = Phone.midlet();
		final FunChessCanvas c = Phone.knight(1);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the pause", () -> c.state == 1 && !c.running);
		Phone.paint();
		Phone.key(Phone.SOFT_LEFT);
		Phone.await("play", () -> c.state == 0 && c.running);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await("the pause", () -> c.state == 1);
		Phone.key(Phone.SOFT_RIGHT);
		// A second right soft key while paused opens the menu. It has 6 rows here, one more than
		// on a fresh start, and the game loop's thread is dropped.
		Phone.await("the menu", () -> m.menu != null && m.disp.getCurrent() == m.menu && m.menu.state == 1);
		assertEquals(6, m.menu.optionCount);
		assertNull(c.gameThread);
		// Fire on the first row continues the game: the same canvas returns, still paused, with a
		// new loop thread.
		Phone.key(Phone.FIRE);
		Phone.await("the paused game", () -> m.disp.getCurrent() == c && c.gameThread != null);
		assertEquals(1, c.state);
		Phone.key(Phone.SOFT_LEFT);
		Phone.await("play", () -> c.state == 0);
	}

	@Test
	public void gameOverAsksAHighScorerForANameAndSavesIt() throws Exception
	{
		final FunChessMidlet m = Phone.midlet();
		m.resetHighScore();
		final FunChessCanvas c = Phone.knight(5);
		Phone.arrange(c, () -> {
			// A crack (type 9) is placed at (1, 4) and only one life is left, so stepping there
			// ends the game with 100 points.
			c.crack = new Effect(c, 9, 1, 4);
			c.board[1][4] = 9;
			c.lives = 1;
			c.score = 100;
		});
		Phone.tapCell(1, 4);
		Phone.await("game over", () -> c.state == 2);
		Phone.paint();
		Phone.await("the name box", () -> m.textbox != null && m.disp.getCurrent() == m.textbox);
		assertEquals("Enter Your Name", m.textbox.getTitle());
		m.textbox.setString("ANNA");
		// Calls the MIDlet's ok command directly, as an OK press on the box would.
		m.commandAction(m.ok, m.textbox);
		Phone.await("the menu", () -> m.disp.getCurrent() == m.menu);
		assertEquals("ANNA", m.names[0]);
		assertEquals(100, m.score[0]);
		// Record 2 holds the top entry as an int score followed by a UTF name.
		DataInputStream first = scoreRecord(2);
		assertEquals(100, first.readInt());
		assertEquals("ANNA", first.readUTF());
	}
}
