/**
 * Holds one enemy's state: it starts with row -1, stage 11 and a random column from 0 to 7.
 */
public final class Enemy
{
	public FunChessCanvas canvas;
	public int stage;
	public int row			= -1;
	public int blastFrame		= -1;
	public int col;	
	public int counter;
	public int offsetX;
	public int offsetY;
	
	
	public Enemy(FunChessCanvas canvas)
	{
		this.canvas = canvas;
		this.row = -1;
		col = this.canvas.random.nextInt();
		col = Math.abs(col % 8);
		this.stage = 11;
	}
}
