public final class Effect
{
	public int type, age=0, row;
	public int col, step;
	
	/**
	 * The age always starts at 0.
	 */
	public Effect(FunChessCanvas canvas, int type, int row, int col)
	{
		this.type		= type;
		this.row		= row;
		this.col		= col;
		step		= 0;
	}	
}
