public final class Obstacle
{
	public FunChessCanvas canvas;
	public int i,j,level,variant,points;
	
		
	/**
	 * Marks its cell with 12, overwriting any earlier marker there.
	 */
	public Obstacle(FunChessCanvas canvas, int row, int col, int variant, int level, int points )
	{
		this.canvas = canvas;
			
		this.i = row;
		this.j = col;
		
		this.level  = level;
		this.variant  = variant;
		
		this.canvas.board[i][j] = 12;
		
		this.points = points;
			
	}


}
