public final class Piece
{
	public FunChessCanvas canvas;
	public int i,j, variant;
	public int level,x,y;
		
	/**
	 * Board cells are 27 pixels square from origin (17, 47); row 1, column 2 gives x 71, y 74.
	 */
	public Piece(FunChessCanvas canvas, int row, int col, int variant, int level)
	{
		this.canvas = canvas;
		
		this.i			= row;
		this.j			= col;
		this.canvas.board[i][j] = 13;
		this.variant  	= variant;
		this.level 		= level;
		
		this.x = 17 + j * 27;
		this.y = 47 + i * 27;		
	}
}
