public final class Effect
{
	public int x, y=0, timer;
	public int frames, step;
	
	/**
	 * The second coordinate goes into timer; y always starts at 0.
	 */
	public Effect(FunChessCanvas canvas, int x1, int y1, int frame)
	{
		x			= x1;
		timer			= y1;
		frames		= frame;
		step		= 0;
	}	
}
