public final class Enemy
{
	public FunChessCanvas canvas;
	public int stage;
	public int target			= -1;
	public int lastTarget		= -1;
	public int type;	
	public int counter;
	public int health;
	public int state;
	
	
	public Enemy(FunChessCanvas canvas)
	{
		this.canvas = canvas;
		this.target = -1;
		// nextInt can be negative; the remainder lies in -7..7, so abs gives 0..7.
		type = this.canvas.random.nextInt();
		type = Math.abs(type % 8);
		this.stage = 11;
	}
}
