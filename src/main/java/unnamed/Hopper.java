package unnamed;

/**
 * A tile on a grid that can fall, blink and bounce away.
 */
public class Hopper
{
	/**
	 * State 0 is resting, 1 is falling, 2 is blinking and 3 is bouncing. Positions are in pixels.
	 */
	private int state;
	private int cellWidth, cellHeight;
	private int columns, rows;
	private int x, y;
	private int spriteIndex;
	private int blinkCounter;
	private int velocityX;
	private int velocityY;

	public Hopper(int cellWidth, int cellHeight)
	{
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.state = 0;
	}

	public void setup(int x, int y, int spriteIndex, int columns, int rows)
	{
		this.x = x;
		this.y = y;
		this.spriteIndex = spriteIndex;
		this.columns = columns;
		this.rows = rows;
		this.state = 0;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void bounce()
	{
		state = 3;
		// Horizontal speed falls in [-5, 4] and upward speed in [-5, 0].
		velocityX = GameMidlet.nextRandom(10) - 5;
		velocityY = -GameMidlet.nextRandom(6);
	}

	public void startBlink()
	{
		state = 2;
		blinkCounter = 0;
	}

	public boolean isAtCell(int cellX, int cellY)
	{
		if (x == cellX * cellWidth && y == cellY * cellHeight)
		{
			return true;
		}
		return false;
	}

	public boolean isIdle()
	{
		if (state == 0)
		{
			return true;
		}
		return false;
	}

	public boolean update(int[] lattice)
	{
		switch (state)
		{
		case 0: // Resting: start falling if the cell below is empty
			if (y < (rows - 1) * cellHeight)
			{
				// The lattice is stored row by row at index row * columns + column, and a negative
				// value marks an empty cell. For example, with 16-pixel cells, 8 columns and the
				// tile at x 48, y 32, the cell below is 3 * 8 + 3 = 27.
				if (lattice[(y / cellHeight + 1) * columns + x / cellWidth] < 0)
				{
					state = 1;
					velocityX = 0;
					velocityY = 1;
					// The tile frees its own cell before falling, and the recursive call applies
					// the first fall step in this same frame.
					lattice[(y / cellHeight) * columns + x / cellWidth] = -1;
					update(lattice);
				}
			}
			break;
		case 1: // Falling down
			y += velocityY;
			// A tile whose step has carried it into a cell taken since its last check goes back up
			// on top of the taken cells, where the check below lands it.
			while (lattice[(y / cellHeight) * columns + x / cellWidth] >= 0)
			{
				y = (y / cellHeight - 1) * cellHeight;
			}
			// A step of at most one cell lets the check below see every cell the tile enters.
			velocityY = Math.min(velocityY + 2, cellHeight);
			if (y < (rows - 1) * cellHeight)
			{
				if (lattice[(y / cellHeight + 1) * columns + x / cellWidth] >= 0)
				{
					// The tile snaps to the top of its cell before claiming it.
					y = (y / cellHeight) * cellHeight;
					state = 0;
					velocityX = 0;
					velocityY = 0;
					lattice[(y / cellHeight) * columns + x / cellWidth] = spriteIndex;
				}
			}
			else
			{
				y = (rows - 1) * cellHeight;
				state = 0;
				velocityX = 0;
				velocityY = 0;
				lattice[(y / cellHeight) * columns + x / cellWidth] = spriteIndex;
			}
			break;
		case 2: // Blink
			blinkCounter++;
			if (blinkCounter == 5)
			{
				blinkCounter = 0;
				state = 0;
			}
			break;
		case 3: // Bounce
			x += velocityX;
			y += velocityY;

			velocityY += 2;
			// Returning true signals that the tile has left the grid. Resting also returns true.
			if (x < -cellWidth || x > columns * cellWidth || y > rows * cellHeight)
			{
				return true;
			}
			break;
		}

		if (state == 0)
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	public void draw(ScreenGraphics g, Picture[] images, int offsetX)
	{
		g.drawImage(images[spriteIndex], x + offsetX, y);
		if (state == 2)
		{
			// Odd counts draw the white overlay, so the tile flashes across its five frames.
			if ((blinkCounter & 1) == 1)
			{
				g.setRgbColor(255, 255, 255);
				g.fillRect(x + offsetX, y, cellWidth, cellHeight);
			}
		}
	}
}
