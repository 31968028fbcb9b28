/**
 * Records an obstacle's cell, state, variant and speed, and marks that board cell with 12 at
 * construction.
 */
public final class Obstacle
{
	public FunChessCanvas canvas;
	public int i,j,state,variant,speed;
	
		
	public Obstacle(FunChessCanvas canvas, int row, int col, int variant, int state, int speed )
	{
		this.canvas = canvas;
			
		this.i = row;
		this.j = col;
		
		this.state  = state;
		this.variant  = variant;
		
		this.canvas.board[i][j] = 12;
		
		this.speed = speed;
			
	}


}
