package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * This class is an abstract implementation of the lightweight game framework.
 * The following methods are abstract:
 * <ul>
 * <li>initialize - called when the game initializes</li>
 * <li>createScene - called when a new scene needs to be created</li>
 * <li>onPause - called when the game is paused</li>
 * <li>readState - called when a game state is read from a file</li>
 * <li>writeState - called when a game state is written to a file</li>
 * </ul>
 * 
 * The GameMidlet class is singleton and contains the game screen object
 * (<code>scene</code>). By controlling the scene, this class controls the whole
 * game.
 */
public abstract class GameMidlet extends MIDlet implements Runnable, SoundListener
{
	/**
	 * Singleton instance of the game.
	 */
	private static GameMidlet instance;

	/**
	 * The game screen object, which encapsulates the game logic and display.
	 */
	private GameScreen scene;

	/**
	 * Number of frames per second to run at (or -1 if unlimited)
	 */
	private int frameRate;

	/**
	 * Indicates if the timing mechism has been started.
	 */
	private boolean timingStarted;

	/**
	 * Internal frame counter used to calculate how many frames per second we're
	 * getting.
	 */
	private int frameCount;

	/**
	 * String with frames per second.
	 */
	private String fpsText;

	/**
	 * Used by the framerate counter to clock itself.
	 */
	private long fpsWindowStart;

	/**
	 * Is the play time limited?
	 */
	private boolean timeLimited;

	/**
	 * Multiplied by the frame rate, gives the number of frames the game may
	 * run for (If it's -1, we have unlimited time)
	 */
	private int stepFactor;

	/**
	 * The number of frames left until we kill the game (counted down by the
	 * game loop)
	 */
	private int timeLeft;

	/**
	 * The current play mode of the game.
	 */
	private volatile int playMode;

	/**
	 * The total number of update frames until we shut off the game
	 */
	private int totalTime;

	/**
	 * Is sound enabled?
	 */
	private boolean soundEnabled = true;

	/**
	 * Handle to the currently playing sound (if any).
	 */
	private static Object playingSound;

	/**
	 * Array of messages to be displayed in the time lock box.
	 */
	private final String[] messages =
	{ "This demo has a", "timelock and can", "ONLY be used for", "internal evalution", "purposes. It", "must be treated", "as confidential",
			"information." };

	/**
	 * The GameCanvas object, which directly renders the game to display.
	 */
	private static GameCanvas canvas;

	/**
	 * The display of the game.
	 */
	private Display display;

	/**
	 * The pseudorandom number generator.
	 */
	private Random random;

	/**
	 * Lock object when the game is paused.
	 */
	private Object pauseLock;

	/**
	 * Is the game currently paused?
	 */
	private boolean paused;

	/**
	 * The game thread.
	 */
	private Thread gameThread;

	/**
	 * The timer object, which runs the task pacing the game frames.
	 */
	private Timer timer;

	/**
	 * The timer task, which is fired every 1/n seconds, where n is the frame
	 * rate set for this game.
	 */
	private NotifyTask tickTask;

	/**
	 * Lock object on which to wait between each game frame.
	 */
	private Object frameLock;

	/**
	 * Whether to enable the frames per second counter.
	 */
	private boolean fpsEnabled;

	/**
	 * Constructs a game midlet.
	 * 
	 * @param frameRate
	 *            the number of frames per second to run at (or -1 if unlimited)
	 */
	public GameMidlet(final int frameRate)
	{
		// Omit time limitation
		this(frameRate, -1);
	}

	/**
	 * Constructs a game midlet.
	 * 
	 * @param frameRate
	 *            the number of frames per second to run at (or -1 if unlimited)
	 * @param stepFactor
	 *            the amount of time available for the game (or -1 if
	 *            unlimited). The amount of time available in the game is
	 *            <code>frameRate * stepFactor</code> frames.
	 */
	public GameMidlet(final int frameRate, final int stepFactor)
	{
		//Pointer to the midlet will be used for various callbacks
		instance = this;

		// The instance is stored first because the static helpers read it.
		this.frameRate = frameRate;
		this.stepFactor = stepFactor;
		// Are we running the time-limited demo?
		this.timeLimited = (stepFactor > 0);
		// Should the FPS counter be enabled?
		String fps = getAppProperty("FPS");
		// Lowercasing first means any case of "enable" turns the counter on, and a missing
		// property leaves it off.
		this.fpsEnabled = fps != null && fps.toLowerCase().equals("enable");

		// Create a pause lock
		this.pauseLock = new Object();

		// Create canvas
		GameMidlet.canvas = new GameCanvas(this);
		// Create a lock (just a raw object, only use for synchronization)
		this.frameLock = new Object();

		// Create the random number generator
		random = new Random();

		// No sound to play initially
		GameMidlet.playingSound = null;
	}

	/**
	 * Starts the midlet.
	 */
	public synchronized void startApp()
	{
		this.display = Display.getDisplay(this);
		// The display only has no current screen on the first start. A startApp after pauseApp
		// skips this block and leaves paused set, so resuming needs setPaused(false) and then a
		// notify on getPauseLock.
		if (this.display.getCurrent() == null)
		{
			// Mode 0 holds a time-limited game until its mode is changed, and mode 1 runs without
			// a limit. For example, 30 fps times 60 gives 1800 frames, while unlimited gives a
			// negative total.
			this.playMode = this.timeLimited ? 0 : 1;
			// Play time left (frameRate * stepFactor frames)
			this.timeLeft = this.totalTime = this.frameRate * this.stepFactor;
			// Set the main display
			this.display.setCurrent(GameMidlet.canvas);
			// Call initialization method, which must create initial screen
			initialize();

			this.timingStarted = false;
			// The period is 1000 / frameRate whole milliseconds, so 30 fps gives 33 ms, about 30.3
			// fps. Above 1000 fps the period is 0, which Timer rejects. Zero or negative means no
			// timer and no frame wait.
			if (this.frameRate > 0)
			{
				// Enable timer (only if frame rate is bounded)
				this.timer = new Timer();
				// Create a tick task that wakes up the game loop every frame
				this.tickTask = new NotifyTask(this);
				// Hit it!
				this.timer.scheduleAtFixedRate(this.tickTask, 0, 1000 / this.frameRate);
			}
			// Create the play thread
			this.gameThread = new Thread(this);
			this.gameThread.setPriority(Thread.MAX_PRIORITY);
			this.gameThread.start();
		}
	}

	/**
	 * Destroys the midlet.
	 */
	public synchronized void destroyApp(final boolean unconditional) throws MIDletStateChangeException
	{
		// A conditional destroy is refused by throwing, so the MIDlet keeps running.
		if (!unconditional)
		{
			throw new MIDletStateChangeException();
		}

		if (this.tickTask != null)
		{
			this.tickTask.cancel();
		}
		if (this.timer != null)
		{
			this.timer.cancel();
		}
		// Clearing gameThread ends the run loop at its next check.
		this.timer = null;
		this.gameThread = null;

		System.gc();
		notifyDestroyed();
	}

	/**
	 * Pauses the midlet.
	 */
	public synchronized void pauseApp()
	{
		// The flag is set under the same lock the game loop waits on while paused.
		synchronized (this.pauseLock)
		{
			// Set paused flag
			this.paused = true;
			// Invoke pause callback
			onPause(this.paused);
			// Pass this callback to the scene
			if (this.scene != null)
			{
				this.scene.onFocusChange(this.paused);
			}
		}
	}

	/**
	 * This method runs the game loop on a separate thread.
	 */
	public final void run()
	{
		try
		{
			while (this.gameThread != null)
			{
				if (!this.paused)
				{
					// Time limited game-play handling
					switch (this.playMode)
					{
					// The loop spins without waiting or updating until another thread changes the
					// play mode.
					case 0:
						// Not playing yet, keep looping until the play mode changes
						continue;
					// The post-decrement lets exactly timeLeft frames run. Starting from 1800, the
					// check first sees 0 on the 1801st frame and ends the game.
					case 2:
						// We are running a demo, so we keep decreasing the amount of time left
						if (this.timeLeft-- <= 0)
						{
							// Clearing the thread makes the while check end the loop.
							this.gameThread = null;
							notifyDestroyed();
							continue;
						}
						break;
					default:
						break;
					}

					// If this is the first frame, then reset the time counter
					if (!this.timingStarted)
					{
						this.fpsWindowStart = System.currentTimeMillis();
						this.timingStarted = true;
					}
					// Increase frame counter
					this.frameCount++;

					// Record current frame time
					long now = System.currentTimeMillis();
					// Check if one second has passed
					if (now > this.fpsWindowStart + 1000)
					{
						// Update FPS counter
						this.fpsText = this.frameCount + " FPS";
						// Reset the frame count and the counter
						this.frameCount = 0;
						// The text is refreshed after more than a second, for example "28 FPS",
						// and then counting starts again.
						this.fpsWindowStart = now;
					}

					if (this.scene == null)
					{
						// Create initial screen		
						this.scene = createScene();
						// If createScene returns null, the game is over: the MIDlet is destroyed,
						// which stops the timer, and the loop ends.
						if (this.scene == null)
						{
							exitGame();
							break;
						}
						this.scene.setSize(canvas.getWidth(), canvas.getHeight());
						System.gc();
					}
					// When update returns false, the scene has finished. When a frame rate is set,
					// repainting waits for the tick, and serviceRepaints finishes painting before
					// the next update.
					if (this.scene.update())
					{
						try
						{
							if (this.frameRate > 0)
							{
								synchronized (this.frameLock)
								{
									// This blocks until something notifies frameLock. A tick that
									// fires while the loop is not waiting is lost, and missed
									// frames are never caught up.
									this.frameLock.wait();
								}
							}
							canvas.repaint();
							canvas.serviceRepaints();
						}
						catch (InterruptedException e)
						{
						}
					}
					else
					{
						// Clean-up current screen
						this.scene.release();

						// Create next screen
						this.scene = this.scene.nextScreen();
						// A null next screen leaves scene null, so the following frame asks
						// createScene for a new one.
						if (this.scene != null)
						{
							this.scene.setSize(canvas.getWidth(), canvas.getHeight());
							// Indicate that we need a garbage collection
							// since there's going to be work
							System.gc();
						}
					}
				}
				else
				{
					// Wait until the pause lock is notified
					try
					{
						// There is no timeout here: the loop wakes only on a notify on pauseLock,
						// then rechecks paused. paused is read again under the lock, so a resume
						// that came after the check above is not waited for.
						synchronized (this.pauseLock)
						{
							if (this.paused)
							{
								this.pauseLock.wait();
							}
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
			// Just print the stack trace
			e.printStackTrace();
		}
	}

	/**
	 * Loads a game state from a record storage.
	 * 
	 * @param slot
	 *            the slot into which to read the state (also used for the
	 *            filename)
	 */
	public void loadSlot(final int slot)
	{
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try
		{
			// Slot 3 maps to store "f3". A missing store throws instead of being created. saveSlot
			// recreates the store with one record, and the first record of a new store gets id 1.
			rs = RecordStore.openRecordStore("f" + slot, false);
			byte[] buffer = rs.getRecord(1);
			dis = new DataInputStream(bais = new ByteArrayInputStream(buffer));
			// Call the abstract method for reading state
			readState(dis);
		}
		catch (Exception e)
		{
			// This rethrows checked exceptions unchanged. The throw keyword only satisfies the
			// compiler, since sneakyThrow never returns.
			throw GameMidlet.<RuntimeException> sneakyThrow(e);
		}
		finally
		{
			try
			{
				if (bais != null)
				{
					bais.close();
				}
				if (dis != null)
				{
					dis.close();
				}
				if (rs != null)
				{
					rs.closeRecordStore();
				}
				rs = null;
				bais = null;
				dis = null;
			}
			catch (Exception e)
			{
				throw GameMidlet.<RuntimeException> sneakyThrow(e);
			}
		}
	}

	/**
	 * Saves a game state to a record storage.
	 * 
	 * @param slot
	 *            the slot into which to write the state (also used for the
	 *            filename)
	 */
	public void saveSlot(final int slot)
	{
		RecordStore rs = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try
		{
			try
			{
				// The old store is deleted so the new one holds a single record with id 1. If
				// writeState then throws, the store is left with no record and loadSlot fails.
				RecordStore.deleteRecordStore("f" + slot);
			}
			catch (RecordStoreNotFoundException e)
			{
			}
			rs = RecordStore.openRecordStore("f" + slot, true);
			dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			// Call the abstract method for writing state
			writeState(dos);
			byte[] buffer = baos.toByteArray();
			rs.addRecord(buffer, 0, buffer.length);
		}
		catch (Exception e)
		{
			throw GameMidlet.<RuntimeException> sneakyThrow(e);
		}
		finally
		{
			try
			{
				if (baos != null)
				{
					baos.close();
				}
				if (dos != null)
				{
					dos.close();
				}
				if (rs != null)
				{
					rs.closeRecordStore();
				}
				rs = null;
				baos = null;
				dos = null;
			}
			catch (Exception e)
			{
				throw GameMidlet.<RuntimeException> sneakyThrow(e);
			}
		}
	}

	/**
	 * Reads the game state from an input stream.
	 * 
	 * @param dis
	 *            the input stream to read from
	 */
	public abstract void readState(DataInputStream dis);

	/**
	 * Writes the game state to an output stream.
	 * 
	 * @param dos
	 *            the output stream to write to
	 */
	public abstract void writeState(DataOutputStream dos);

	/**
	 * Loads a series of resources from a PAK file. This method can be used to
	 * load the game resources using only a single file.
	 * 
	 * @param pakFileName
	 *            the PAK file name the resources where stored into
	 * @param loadFiles
	 *            the names of the resources to load
	 * @return an array of loaded resources as objects of type Picture, Sound,
	 *         String or byte[]
	 */
	public static final Object[] loadResources(final String pakFileName, final String[] loadFiles)
	{
		DataInputStream dis = null;
		Object[] resources = null;
		try
		{
			int numResources = loadFiles.length;
			resources = new Object[numResources];
			// Clear the resources table
			for (int i = 0; i < numResources; i++)
			{
				resources[i] = null;
			}

			int loaded = 0;
			boolean loadFile = false;
			dis = new DataInputStream(instance.getClass().getResourceAsStream(pakFileName));
			// Reading stops once every requested name has been found. If the file ends first, the
			// EOFException is swallowed and unfound entries stay null. A name requested twice only
			// fills its first slot.
			while (loaded < numResources)
			{
				// Each entry is a two-byte name length, the name bytes, an eight-byte data length
				// and then the data.
				int resourceNameLength = dis.readShort();
				byte[] nameBuffer = new byte[resourceNameLength];
				for (int r = 0; r < resourceNameLength; r++)
				{
					nameBuffer[r] = (byte) dis.read();
				}
				String fileName = new String(nameBuffer);

				// Check if we need to load the file
				loadFile = false;
				for (int r = 0; loadFile == false && r < numResources; r++)
				{
					if (loadFiles[r].equals(fileName))
					{
						// We need to load this resource
						loadFile = true;
						int dataLength = (int) dis.readLong();
						// We found the file we want, so let's read it in
						byte[] buffer = new byte[dataLength];
						resources[r] = buffer;
						int read = 0;
						while (dataLength - read > 0)
						{
							int bytesRead = dis.read(buffer, read, dataLength - read);
							read += bytesRead;
						}
						loaded++;
						// Convert the data into an image, sound or text
						if (fileName.endsWith(".png"))
						{
							// PNGs become Picture, WAV and OTT become Sound, and TXT becomes
							// String. MIDI and any other extension stay byte[].
							resources[r] = Picture.decodeImage((byte[]) resources[r], 0, dataLength);
							buffer = null;
						}
						else
						{
							if (fileName.endsWith(".wav"))
							{
								resources[r] = new Sound(buffer, Sound.FORMAT_WAV);
								((Sound) resources[r]).init(buffer, Sound.FORMAT_WAV);
								buffer = null;
							}
							else
							{
								if (fileName.endsWith(".ott"))
								{
									resources[r] = new Sound(buffer, Sound.FORMAT_TONE);
									((Sound) resources[r]).init(buffer, Sound.FORMAT_TONE);
									((Sound) resources[r]).setSoundListener(instance);
									buffer = null;
								}
								else
								{
									if (fileName.endsWith(".mid"))
									{
										// MIDI resources are kept as raw bytes
									}
									else
									{
										if (fileName.endsWith(".txt"))
										{
											resources[r] = new String((byte[]) resources[r]);
											buffer = null;
										}
									}
								}
							}
						}
					}
				}
				if (loadFile == false)
				{
					// We don't need this file, so skip it
					long dataLength = dis.readLong();
					dis.skipBytes((int) dataLength);
				}
			}
		}
		catch (EOFException e)
		{
			// Do nothing
		}
		catch (Exception e)
		{
			throw GameMidlet.<RuntimeException> sneakyThrow(e);
		}
		finally
		{
			try
			{
				if (dis != null)
				{
					dis.close();
				}
				dis = null;
			}
			catch (Exception e)
			{
			}
			System.gc();
		}
		return resources;
	}

	/**
	 * Generates the next pseudo-random number between [0, limit)
	 * 
	 * @param limit
	 *            the upper limit
	 * @return the pseudorandom number
	 */
	public static final int nextRandom(final int limit)
	{
		// Random.nextInt can be negative, so the unsigned shift clears the sign bit first and the
		// result lands in [0, limit). For example, -6 shifts to 2147483645, and with limit 10 that
		// gives 5. A limit of zero throws ArithmeticException.
		int q = instance.random.nextInt();
		q = (q >>> 1);
		return (q % limit);
	}

	/**
	 * Sets the enabled flag of the sound.
	 * 
	 * @param enabled
	 *            whether sound is enabled
	 */
	public static final void setSoundEnabled(final boolean enabled)
	{
		// Disabling sound ignores later playSound calls but does not stop a sound already playing.
		instance.soundEnabled = enabled;
	}

	/**
	 * Plays a sound.
	 * 
	 * @param soundHandle
	 *            the sound handle to play
	 * @param cycles
	 *            the number of cycles to play (0 for indefinite)
	 */
	public static final void playSound(final Object soundHandle, final int cycles)
	{
		// Check if sound is enabled and if we have something to play
		if (instance.soundEnabled && soundHandle != null)
		{
			// Check if we are playing something
			if (GameMidlet.playingSound != null)
			{
				// Stop whatever we're playing
				((Sound) GameMidlet.playingSound).stop();
			}
			// Play it
			((Sound) soundHandle).play(cycles);
			// Only one sound plays at a time, and the next call stops this one. Handles must be
			// the Sound objects from loadResources.
			GameMidlet.playingSound = soundHandle;
		}
	}

	/**
	 * This method implements the callback interface for sound state changes.
	 * The events are ignored.
	 */
	public final void soundStateChanged(Sound sound, int event)
	{
	}

	/**
	 * Exits the game. Less obtuse way of calling destroyApp(true).
	 */
	public static final void exitGame()
	{
		try
		{
			// destroyApp(true) never throws its state-change exception, so there is nothing here
			// to handle.
			instance.destroyApp(true);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Rethrows the given throwable without it having to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	// ABSTRACT METHODS //
	/**
	 * Called when the game is initialized.
	 */
	public abstract void initialize();

	/**
	 * Called when a new scene needs to be created.
	 * 
	 * @return the next scene to create (null if it's the end)
	 */
	public abstract GameScreen createScene();

	/**
	 * Called when the game is paused.
	 * 
	 * @param paused
	 *            whether the game has been paused
	 */
	public abstract void onPause(final boolean paused);

	// GETTERS AND SETTERS //
	/**
	 * Gets the pause lock.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return the pause lock
	 */
	public static Object getPauseLock(final GameMidlet gameMidlet)
	{
		return gameMidlet.pauseLock;
	}

	/**
	 * Returns whether the game is currently paused.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return true iff the game is paused
	 */
	public static boolean isPaused(final GameMidlet gameMidlet)
	{
		return gameMidlet.paused;
	}

	/**
	 * Sets whether the game is currently paused.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @param paused
	 *            whether the game should be paused
	 */
	public static void setPaused(final GameMidlet gameMidlet, final boolean paused)
	{
		gameMidlet.paused = paused;
	}

	/**
	 * Returns the active scene.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return the active scene
	 */
	public static GameScreen getScene(final GameMidlet gameMidlet)
	{
		return gameMidlet.scene;
	}

	/**
	 * Gets the play mode.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return the play mode
	 */
	public static int getPlayMode(final GameMidlet gameMidlet)
	{
		return gameMidlet.playMode;
	}

	/**
	 * Gets the time lock messages.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return the messages as a string array
	 */
	public static String[] getMessages(final GameMidlet gameMidlet)
	{
		return gameMidlet.messages;
	}

	/**
	 * Returns whether the frames per second counter is enabled.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return true iff the FPS counter is enabled
	 */
	public static boolean isFpsEnabled(final GameMidlet gameMidlet)
	{
		return gameMidlet.fpsEnabled;
	}

	/**
	 * Gets the text describing the number of frames per second last recorded.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return the FPS text
	 */
	public static String getFpsText(final GameMidlet gameMidlet)
	{
		return gameMidlet.fpsText;
	}

	/**
	 * Gets the number of steps left until the game ends.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return the number of steps left
	 */
	public static int getTimeLeft(final GameMidlet gameMidlet)
	{
		return gameMidlet.timeLeft;
	}

	/**
	 * Gets the total number of steps before the game ends.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return the total number of steps
	 */
	public static int getTotalTime(final GameMidlet gameMidlet)
	{
		return gameMidlet.totalTime;
	}

	/**
	 * Sets the play mode.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @param playMode
	 *            the play mode
	 */
	public static void setPlayMode(final GameMidlet gameMidlet, final int playMode)
	{
		gameMidlet.playMode = playMode;
	}

	/**
	 * Gets the frame lock object used for synchronization with the main game loop.
	 * 
	 * @param gameMidlet
	 *            the game midlet
	 * @return the frame lock
	 */
	public static Object getFrameLock(final GameMidlet gameMidlet)
	{
		return gameMidlet.frameLock;
	}
}
