public final class Piece
{
	public FunChessCanvas canvas;
	public int i,j, variant;
	public int state,x,y;
		
	/**
	 * Board cells are 30 pixels square from origin (0, 42), as the canvas draws them; row 1,
	 * column 2 gives x 60, y 72.
	 */
	public Piece(FunChessCanvas canvas, int row, int col, int variant, int state)
	{
		this.canvas = canvas;
		
		this.i			= row;
		this.j			= col;
		this.canvas.board[i][j] = 13;
		this.variant  	= variant;
		this.state 		= state;
		
		this.x = j * 30;
		this.y = 42 + i * 30;		
	}
}
