/*
 * Checks the high-score table kept in the MIDlet's score and names arrays, five entries each,
 * highest first. table loads a fixed table from 50 down to 10, and enter then runs sort with
 * points and name set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The high-score table rules behind game over. */
public class ScoreTest
{
	static void table(FunChessMidlet m)
	{
		m.score = new int[] { 50, 40, 30, 20, 10 };
		m.names = new String[] { "A", "B", "C", "D", "E" };
	}

	static void enter(FunChessMidlet m, int points, String name)
	{
		table(m);
		m.points = points;
		m.name = name;
		// sort moves lower entries down one place and drops the fifth.
		m.sort();
	}

	@Test
	public void aNewScoreIsInsertedInOrderAndOnlyAboveTheFifth()
	{
		FunChessMidlet m = Phone.midlet();
		enter(m, 60, "N");
		assertArrayEquals(new int[] { 60, 50, 40, 30, 20 }, m.score);
		assertArrayEquals(new String[] { "N", "A", "B", "C", "D" }, m.names);
		enter(m, 35, "N");
		assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, m.score);
		assertEquals("N", m.names[2]);
		enter(m, 15, "N");
		assertArrayEquals(new int[] { 50, 40, 30, 20, 15 }, m.score);
		assertEquals("N", m.names[4]);
		// A tie with the fifth score, 10, is not entered.
		enter(m, 10, "N");
		assertArrayEquals(new int[] { 50, 40, 30, 20, 10 }, m.score);
		assertEquals("E", m.names[4]);
	}

	@Test
	public void onlyAScoreAboveTheFifthAsksForANameThatMustNotBeEmpty()
	{
		final FunChessMidlet m = Phone.midlet();
		Phone.menu();
		table(m);
		// A score of 10 goes straight back to a new menu, while 11 opens the name box.
		m.verifyScore(10);
		assertNull(m.textbox);
		Phone.await("a new menu", () -> m.disp.getCurrent() == m.menu);
		m.verifyScore(11);
		Phone.await("the name box", () -> m.disp.getCurrent() == m.textbox);
		// OK with an empty name keeps the box open; cancel closes it and leaves the table
		// unchanged.
		m.commandAction(m.ok, m.textbox);
		assertNotNull("an empty name keeps the box", m.textbox);
		m.commandAction(m.cancel, m.textbox);
		Phone.await("the menu", () -> m.disp.getCurrent() == m.menu);
		assertNull(m.textbox);
		assertArrayEquals(new int[] { 50, 40, 30, 20, 10 }, m.score);
	}
}
