/*
 * Checks game rules on a canvas from Phone.stopped, whose frame loop has been joined, so only the
 * test calls its step methods. Moves go through Phone.land, which calls movePiece frame by frame
 * until the move ends. Pawn turns go through Phone.pawnTick: one advancePawns followed by the 15
 * movePawns frames of a step. Each case sets up the board by hand with the codes Phone uses: 10
 * for a cleared cell, 11 under a pawn and 12 under the piece. It then reads back score, lives,
 * stages, timers and board cells.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The game rules the jobs rest on, stepped by hand on a canvas whose frame loop has stopped. */
public class RulesTest
{
	@Test
	public void eachPieceTypeMovesAlongItsOwnLines() throws Exception
	{
		FunChessCanvas c = Phone.stopped(1, 4, 4);
		// From (4, 4), the cells (2, 5), (5, 6) and (3, 6) are knight's moves, (4, 0) and (1, 4)
		// lie on its row and column, and (2, 2) and (7, 1) lie on its diagonals. The piece's own
		// cell (4, 4) counts as legal for rook, bishop and queen, but not for the knight.
		int[][] cells = { { 2, 5 }, { 5, 6 }, { 4, 4 }, { 4, 0 }, { 1, 4 }, { 2, 2 }, { 7, 1 }, { 3, 6 } };
		// Rows: knight, rook, bishop, queen; columns follow cells.
		boolean[][] legal = {
			{ true, true, false, false, false, false, false, true },
			{ false, false, true, true, true, false, false, false },
			{ false, false, true, false, false, true, true, false },
			{ false, false, true, true, true, true, true, false } };
		for (int type = 0; type <= 3; type++)
			for (int k = 0; k < cells.length; k++)
				assertEquals("type " + type + " to " + cells[k][0] + "," + cells[k][1], legal[type][k],
						c.isValidMove(type, cells[k][0], cells[k][1]));
	}

	@Test
	public void pawnsStepIntoEmptyCellsAndEscapesCostPointsUntilTheTenthEndsTheGame() throws Exception
	{
		// The piece sits at (0, 7), out of reach of every pawn below it.
		FunChessCanvas c = Phone.stopped(1, 0, 7);
		Enemy walker = Phone.pawn(c, 0, 2, 0);
		Enemy blocked = Phone.pawn(c, 1, 2, 3);
		// Slot 2 at (3, 3) has stage 1. The pawn at (2, 3), right above it, stays where it is.
		Phone.pawn(c, 2, 3, 3).stage = 1;
		// A pawn on row 7 escapes on its next step: it is removed with stage 10 and its cell is
		// emptied.
		Enemy escaper = Phone.pawn(c, 3, 7, 5);
		c.score = 7;
		// With 8 escapes already, this tick makes 9 and the next escape is the tenth.
		c.escapedPawns = 8;
		Phone.pawnTick(c);
		assertEquals(3, walker.row);
		assertEquals(11, c.board[3][0]);
		assertEquals(10, c.board[2][0]);
		assertEquals(2, blocked.row);
		assertEquals(0, blocked.stage);
		assertEquals(10, escaper.stage);
		assertEquals(10, c.board[7][5]);
		// An escape costs 5 points: 7 - 5 = 2.
		assertEquals(2, c.score);
		assertEquals(9, c.escapedPawns);
		Phone.pawn(c, 4, 7, 6);
		// Slot 4 on row 7 escapes on this tick as the tenth, which ends the game with state 2.
		Phone.pawnTick(c);
		assertEquals("a score below 5 is kept", 2, c.score);
		assertEquals(2, c.state);
	}

	@Test
	public void aPawnDiagonallyInFrontTakesTheKnightAndALife() throws Exception
	{
		// Runs once with the pawn up and to the left of the knight at (4, 4) (side -1) and once up
		// and to the right (+1).
		for (int side = -1; side <= 1; side += 2)
		{
			FunChessCanvas c = Phone.stopped(1, 4, 4);
			Enemy pawn = Phone.pawn(c, 0, 3, 4 + side);
			// In one tick the pawn moves diagonally onto (4, 4). The knight is taken, placing
			// starts again, and the attack flag is cleared by the end of the step.
			Phone.pawnTick(c);
			assertNull(c.piece);
			assertTrue(c.placingPiece);
			assertEquals(4, c.lives);
			assertEquals(4, pawn.row);
			assertEquals(4, pawn.col);
			assertEquals(11, c.board[4][4]);
			assertFalse(c.pawnAttacking);
		}
	}

	@Test
	public void aPawnSteppingOntoTheKnightIsKilledWithoutPoints() throws Exception
	{
		FunChessCanvas c = Phone.stopped(1, 6, 6);
		Enemy pawn = Phone.pawn(c, 0, 4, 6);
		// The knight moves into (5, 6) only after advancePawns has chosen that step, so the pawn
		// lands on the knight during movePawns.
		c.advancePawns();
		c.board[5][6] = 12;
		c.piece.i = 5;
		for (int frame = 0; frame < 15; frame++)
			c.movePawns();
		assertEquals(10, pawn.stage);
		assertEquals(9, c.pawnsToKill);
		assertEquals(0, c.score);
		assertEquals(12, c.board[5][6]);
	}

	@Test
	public void itemsTakeEffectOnArrivalAndTimersCountMoves() throws Exception
	{
		FunChessCanvas c = Phone.stopped(1, 3, 3);
		// This item in the other slot is never landed on, so it must survive the whole loop.
		Effect elsewhere = c.items[0] = new Effect(c, 0, 7, 7);
		c.board[7][7] = 0;
		int[] expectedVariant = { 1, 2, 3 };
		// Types 3 and 9 have tests of their own below.
		int[] types = { 0, 5, 1, 2, 4, 6, 7, 8 };
		for (int k = 0; k < types.length; k++)
		{
			// Items alternate between (1, 4) and (3, 3), a knight's move apart, so each landing is
			// legal from where the last one left the piece.
			int row = k % 2 == 0 ? 1 : 3, col = k % 2 == 0 ? 4 : 3;
			c.items[1] = new Effect(c, types[k], row, col);
			c.board[row][col] = (byte) types[k];
			int score = c.score, lives = c.lives;
			Phone.land(c, row, col);
			assertNull(c.items[1]);
			switch (types[k])
			{
				// Type 0 gives 10 points, type 5 an extra life, type 1 speed 8 for 5 moves, and
				// type 2 a freeze for 3 moves.
				case 0: assertEquals(score + 10, c.score); break;
				case 5: assertEquals(lives + 1, c.lives); break;
				case 1: assertEquals(8, c.piece.speed); assertEquals(5, c.powerUpTimers[0]); break;
				case 2: assertTrue(c.frozen); assertEquals(3, c.powerUpTimers[1]); break;
				case 4: assertEquals("the shield hides the knight", 10, c.board[row][col]); break;
				// Types 6, 7 and 8 set variants 1, 2 and 3, each timed for 3 moves.
				default: assertEquals(expectedVariant[types[k] - 6], c.piece.variant); assertEquals(3, c.powerUpTimers[3]);
			}
			// While the shield timer runs, the piece's cell reads 10 instead of 12.
			if (types[k] != 4)
				assertEquals(c.powerUpTimers[2] > 0 ? 10 : 12, c.board[row][col]);
		}
		// Drink at move 3, freeze at 4, shield at 5: eight moves in, all have run out.
		assertEquals(6, c.piece.speed);
		assertFalse(c.frozen);
		assertEquals(0, c.powerUpTimers[2]);
		assertEquals(12, c.board[3][3]);
		assertSame("the other slot's item stays", elsewhere, c.items[0]);
	}

	@Test
	public void aBombRemovesPawnsAKnightsMoveAwayEvenBesideTheWaitingRow() throws Exception
	{
		// The knight at (3, 1) lands on the bomb at (1, 0), and a pawn also waits above the board
		// at row -1.
		FunChessCanvas c = Phone.stopped(1, 3, 1);
		// (2, 2) is a knight's move from (1, 0) and is cleared. (2, 1), right below the bomb, is
		// not.
		Enemy near = Phone.pawn(c, 0, 2, 2);
		Enemy beside = Phone.pawn(c, 1, 2, 1);
		Phone.pawn(c, 2, -1, 2);
		c.items[0] = new Effect(c, 3, 1, 0);
		c.board[1][0] = 3;
		Phone.land(c, 1, 0);
		assertEquals(10, near.stage);
		assertEquals(10, c.board[2][2]);
		assertEquals(0, beside.stage);
		assertEquals(12, c.board[1][0]);
		assertTrue(c.pieceSelectable);
	}

	@Test
	public void aCrackTakesALifeAndTheKnight() throws Exception
	{
		// Landing on the crack loses a life, sets the piece's state to 2 and empties the cell.
		FunChessCanvas c = Phone.stopped(5, 3, 3);
		c.crack = new Effect(c, 9, 1, 4);
		c.board[1][4] = 9;
		Phone.land(c, 1, 4);
		assertEquals(4, c.lives);
		assertEquals(2, c.piece.state);
		assertEquals(10, c.board[1][4]);
	}

	/** Starts the enemy's attack as a pawn tick does, and runs its first frame. */
	static boolean calledOff(FunChessCanvas c, int row, int col, int variant)
	{
		// The cell is marked 10 first, so a true result means moveEnemy itself wrote 13 there
		// while dropping the attack.
		c.enemy = new Piece(c, row, col, variant, 0);
		c.enemyAttacking = true;
		c.board[row][col] = 10;
		c.moveEnemy();
		return !c.enemyAttacking && c.board[row][col] == 13;
	}

	@Test
	public void anAdjacentPawnOnTheEnemysLineCallsOffItsAttack() throws Exception
	{
		FunChessCanvas c = Phone.stopped(13, 3, 3);
		// Without pawns, a rook at (1, 3) keeps attacking down column 3. After its first frame it
		// is drawn at x 90, that is column 3 times 30.
		assertFalse(calledOff(c, 1, 3, 1));
		assertEquals("the attack draws on the board grid", 90, c.enemy.x + c.enemyOffsetX);
		// A pawn at (2, 3) sits next to the rook on its line to the knight.
		Phone.pawn(c, 0, 2, 3);
		assertTrue("rook", calledOff(c, 1, 3, 1));
		Phone.pawn(c, 1, 4, 4);
		// (4, 4) lies next to the bishop at (5, 5) on its diagonal toward (3, 3); likewise (2, 4)
		// for a bishop at (1, 5).
		assertTrue("bishop below", calledOff(c, 5, 5, 2));
		Phone.pawn(c, 2, 2, 4);
		assertTrue("bishop above", calledOff(c, 1, 5, 2));
		// From (5, 3) the queen attacks up column 3, where (4, 3) is empty, so the diagonal pawns
		// do not stop it.
		assertFalse("a queen on a column ignores diagonal pawns", calledOff(c, 5, 3, 3));
	}

	@Test
	public void capturingTheEnemyScoresTwenty() throws Exception
	{
		FunChessCanvas c = Phone.stopped(9, 3, 3);
		// A rook at (1, 4), a knight's move from the piece at (3, 3).
		c.enemy = new Piece(c, 1, 4, 1, 0);
		Phone.land(c, 1, 4);
		assertEquals(20, c.score);
		assertEquals(1, c.enemy.state);
		assertEquals(12, c.board[1][4]);
	}

	@Test
	public void levelStartRollsStagesIntoWorldsSavesTheHighestLevelAndEndsAfterTwenty() throws Exception
	{
		FunChessMidlet m = Phone.midlet();
		m.resetHighScore();
		// The canvas sets the MIDlet's level to 8. The freeze and speed boost set next let the
		// test see the level start end them.
		FunChessCanvas c = Phone.stopped(8, 3, 3);
		assertEquals(8, m.level);
		c.frozen = true;
		c.powerUpTimers[1] = 2;
		c.piece.speed = 8;
		c.powerUpTimers[0] = 4;
		// One stage past the last of its world rolls over into world 3, stage 1, which is level 9
		// with a quota of 20.
		c.stage++;
		c.Setstate(4);
		assertFalse("a freeze ends with its level", c.frozen);
		assertEquals(6, c.piece.speed);
		assertEquals(3, c.world);
		assertEquals(1, c.stage);
		assertEquals(9, c.level);
		assertEquals(20, c.pawnsToKill);
		assertEquals(9, GameTest.scoreRecord(1).readInt());
		// A saved level of 15, higher than the one reached, is kept.
		m.level = 15;
		c.Setstate(4);
		assertEquals(15, m.level);
		// World 5 stage 5 goes past the last level. State 5 ends the game, the level resets to 1
		// and is saved, and the top score is cleared.
		c.world = 5;
		c.stage = 5;
		m.score[0] = 90;
		c.Setstate(4);
		assertEquals(5, c.state);
		assertEquals(1, m.level);
		assertEquals(0, m.score[0]);
		assertEquals(1, GameTest.scoreRecord(1).readInt());
	}
}
