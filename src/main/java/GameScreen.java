/*
 * Runs the game's whole front end on one canvas. A worker thread started by start loads the font,
 * strings, sounds, images and saved settings behind a progress bar. It then loops through splash,
 * title, menus and play, keyed on BattleScreen.appState, and in the menu state (3) screenState
 * picks the sub-screen, with selectedEntry, scrollOffset and the name-entry cursor as its shared
 * selection state. Key callbacks set and clear bits of BattleScreen.keyState, which the loop reads
 * and clears; in menus they also move the selection at once. In play each frame goes to
 * BattleScreen, and a final score it returns opens high-score name entry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen extends GameCanvas implements Runnable, CommandListener, SpriteTables {
	
	private Thread gameThread;
	/**
	 * Off-screen graphics of this GameCanvas, taken once in start; render paints into it and
	 * flushGraphics puts it on the display.
	 */
	private Graphics screenGraphics;
	/**
	 * When true, no sound players are made, nothing is read from or written to either record
	 * store, and screens that would change saved data show text 55 instead of their choices.
	 */
	public boolean demoMode = false;
	/**
	 * Whether BattleScreen reports a stored record; it picks text 20 or 21 for the second
	 * main-menu entry and its marker width. Forced false in demo mode.
	 */
	public boolean saveExists;
	/**
	 * Keeps run's main loop going; set true only after BitmapFont and initGame have both
	 * succeeded.
	 */
	private boolean running;
	/**
	 * True while play waits behind the pause menu. setPaused sets it, and screen 6 uses it to
	 * decide whether fire goes back to the pause menu or to the main menu.
	 */
	public boolean paused;
	/**
	 * While true, waitWhileSuspended holds the worker thread, both at the top of each loop pass
	 * and at each loading step; this class only ever clears it.
	 */
	public boolean suspended;
	/**
	 * While true, paintScreen draws only the loading screen and run's loop skips all state
	 * handling for that pass.
	 */
	private boolean loading;
	/**
	 * Saved preference; playMusic does nothing while it is false, and demo mode forces it false.
	 */
	public boolean musicOn;
	/**
	 * Second saved preference; this class only stores, restores and defaults it to false.
	 */
	public boolean extraOption;
	private Mid midlet;
	/**
	 * Time in ms at which the current frame began; updateFrameTime measures from it, so each state
	 * branch in run sets it at the start of its frame.
	 */
	public long frameStartTime;
	private String pendingText;
	/**
	 * Every Command this class has added to the canvas, so clearCommands can remove them all; each
	 * addCommand here is paired with an addElement.
	 */
	public Vector menuCommands;
	/**
	 * Loading-bar fill from 0 to 25600; paintLoading maps it onto the 64-px bar image.
	 */
	public int loadProgress;
	private Image loadBarImage;
	/**
	 * The four MIDI players for ui.mid, ingame.mid, clear.mid and gameover.mid. Each is made in
	 * initGame and is null when the media API or the resource is unavailable, which every method
	 * here checks.
	 */
	public Player uiPlayer;
	public Player ingamePlayer;
	public Player clearPlayer;
	public Player gameOverPlayer;
	/**
	 * Player last started by playMusic; stopMusic sets it back to null.
	 */
	public Player currentPlayer;
	/**
	 * Menu sub-screen while appState is 3: 0 main menu, 2 score table, 4 settings, 5 and 6
	 * scrolling texts, 7 pause menu, 8 settings opened from pause, 9 and 10 yes/no confirmations,
	 * 11 demo notice, 12 name entry, 13 and 14 the table after entry.
	 */
	private byte screenState;
	/**
	 * Highlighted row of the current menu; on the yes/no screens 0 is the left choice, which
	 * confirms, and 1 the right one.
	 */
	private byte selectedEntry;
	/**
	 * Vertical offset of screens 5 and 6, kept between minus the text height and 0; paintScreen
	 * changes it by one pixel per painted frame while up or down is held.
	 */
	private int scrollOffset;
	/**
	 * Name-entry grid cursor, column and row; keyPressed keeps it on cells that exist, including
	 * the word keys on the last two rows.
	 */
	private int cursorCol;
	private int cursorRow;
	/**
	 * Slots 0 to 2 (splash, title, logo) are loaded by loadAssets and dropped by unloadAssets;
	 * slot 3, the menu marker, and slot 4, the star strip, are loaded only in start.
	 */
	private Image[] images = null;
	/**
	 * Two uses: during the splash it holds the wall-clock start of the 3 s wait; on the title it
	 * restarts at 0 and sums frameDelta to time the blinking prompt.
	 */
	private long stateTimer;
	public Random random;
	/**
	 * The 32 menu-background stars, allocated once by loadAssets and given fresh places and layers
	 * on each call.
	 */
	private Star[] stars;
	/**
	 * Ten rows, highest score first; rebuilt by each loadAssets and dropped by unloadAssets and
	 * reset, so it exists only while the menus are up.
	 */
	private HighScore[] highScores;
	/**
	 * Name being typed: 16 chars filled from slot 0, unused slots 0; slot 15 is never written by
	 * name entry, so it stays 0.
	 */
	private char[] nameBuffer;
	private int pendingScore;
	/**
	 * Rank the pending score will take; 10 means it placed nowhere.
	 */
	private byte insertIndex;
	private boolean newHighScore;
	
	/**
	 * Runs reset(false) so every field starts released; a full reset is not possible here because
	 * it calls midlet.quit() and midlet is only set by start.
	 */
	GameScreen(boolean suppressKeys) {
		super(suppressKeys);
		this.reset(false);
	}
	
	/**
	 * Rebuilds all loaded state behind the loading bar: reset, preferences, command list, the four
	 * players, then the menu assets, advancing and repainting the bar after each stage. Failures
	 * only null the affected resource or show an alert, so it returns true.
	 */
	public boolean initGame() {
		// initGame makes eight advanceLoad calls, so seven steps reach 25599 and the clamp in
		// advanceLoad holds the eighth at 25600.
		int loadStep = 6553600 / 1792; // a seventh of the full bar per step
		this.reset(false);
		this.loadLoadBar();
		this.loading = true;
		// appState 11 has no branch of its own, but loading is true, so paintScreen draws only the
		// loading screen.
		BattleScreen.appState = 11;
		this.advanceLoad(loadStep);
		this.loading = true;
		// Drops any fire press made during loading so the loop does not act on it once the first
		// screen shows.
		BattleScreen.keyState &= -17; // ~0x10
		this.loadPrefs();
		this.advanceLoad(loadStep);
		this.running = false;
		this.paused = false;
		this.suspended = false;
		if (!BattleScreen.exiting) {
			this.menuCommands = new Vector<Command>(5);
		}
		this.pendingText = new String();
		this.screenState = 0;
		this.selectedEntry = 0;
		this.scrollOffset = 0;
		this.currentPlayer = null;

		// This advances loading to next part
		this.advanceLoad(loadStep);
		
		if (!this.demoMode) {
			if (this.ingamePlayer == null) {
				try {
					// Class.forName throws when the host lacks the media API, and the catch then
					// leaves the player null; demo mode never creates any of the four.
					Class.forName("javax.microedition.media.PlayerListener");
					this.ingamePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/ingame.mid"), "audio/midi");
	                this.ingamePlayer.realize();
	                this.ingamePlayer.prefetch();
				} catch (Exception e) {
					this.ingamePlayer = null;
				}
			}
		}
		
		this.advanceLoad(loadStep);
		
		if (!this.demoMode) {
			if (this.uiPlayer == null) {
				try {
					Class.forName("javax.microedition.media.PlayerListener");
					this.uiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/ui.mid"), "audio/midi");
		            this.uiPlayer.realize();
		            this.uiPlayer.prefetch();
				} catch (Exception e) {
					this.uiPlayer = null;
				}
			}
		}
		
		this.advanceLoad(loadStep);
		
		if (!this.demoMode) {
			if (this.clearPlayer == null) {
				try {
					Class.forName("javax.microedition.media.PlayerListener");
					this.clearPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/clear.mid"), "audio/midi");
	                this.clearPlayer.realize();
	                this.clearPlayer.prefetch();
				} catch (Exception e) {
					this.clearPlayer = null;
				}
			}
		}
		
		this.advanceLoad(loadStep);
		
		if (!this.demoMode) {
			if (this.gameOverPlayer == null) {
				try {
					Class.forName("javax.microedition.media.PlayerListener");
					this.gameOverPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/gameover.mid"), "audio/midi");
	                this.gameOverPlayer.realize();
	                this.gameOverPlayer.prefetch();
				} catch (Exception e) {
					this.gameOverPlayer = null;
				}
			}
		}
		
		this.advanceLoad(loadStep);
		// The menu images, stars and score table come last; unloadLoadBar then clears loading so
		// paintScreen leaves the loading screen.
		this.loadAssets();
		this.advanceLoad(loadStep);
		this.unloadLoadBar();
		this.loading = false;
		
		return true;
	}
	
	/**
	 * Releases everything this screen holds: score table, players (stopped and closed), stars,
	 * images 0 to 2 and commands, and resets BattleScreen. With full it also resets the font,
	 * drops images 3 and 4 and calls midlet.quit(), so full is only valid after start. loading
	 * stays true meanwhile so a paint from a key callback draws only the loading screen.
	 */
	public void reset(boolean full) {
		this.loading = true;
		if (this.highScores != null) {
			for(int i = 0; i < 10; ++i) {
				this.highScores[i].name = null;
				this.highScores[i] = null;
			}
		}

		this.highScores = null;
		this.nameBuffer = null;
		this.newHighScore = false;
		// Each player below is stopped and closed inside its own try, so one failing player does
		// not keep the others from being released.
		this.stopMusic();
		if (this.ingamePlayer != null) {
			try {
				this.ingamePlayer.stop();
				this.ingamePlayer.close();
			} catch (Exception e) {
			}
		}

		this.ingamePlayer = null;
		if (this.uiPlayer != null) {
			try {
				this.uiPlayer.stop();
				this.uiPlayer.close();
			} catch (Exception e) {
			}
		}

		this.uiPlayer = null;
		if (this.clearPlayer != null) {
			try {
				this.clearPlayer.stop();
				this.clearPlayer.close();
			} catch (Exception e) {
			}
		}

		this.clearPlayer = null;
		if (this.gameOverPlayer != null) {
			try {
				this.gameOverPlayer.stop();
				this.gameOverPlayer.close();
			} catch (Exception e) {
			}
		}

		this.gameOverPlayer = null;
		BattleScreen.resetState();
		this.random = null;
		if (this.stars != null) {
			for(int i = 0; i < 32; ++i) {
				this.stars[i] = null;
			}
		}

		this.stars = null;
		this.loadBarImage = null;
		this.running = false;
		this.paused = false;
		this.suspended = false;
		this.unloadAssets();
		this.stopAudio();
		this.frameStartTime = 0L;
		this.clearCommands();
		this.menuCommands = null;
		this.pendingText = null;
		if (full) {
			BitmapFont.reset();
			if (this.images != null) {
				for(int i = 0; i < 5; ++i) {
					this.images[i] = null;
				}
			}

			this.images = null;
			this.midlet.quit();
		}

		System.gc();
		this.loading = false;
	}
	
	/**
	 * Ends a frame: sleeps until at least 20 ms have passed since frameStartTime, then turns the
	 * elapsed time, capped at 500 ms, into BattleScreen.frameDelta in units of 256000/65536 =
	 * 3.90625 ms. Example: a 20 ms frame gives (20 << 16) / 256000 = 5; the 500 ms cap gives 128.
	 */
	public void updateFrameTime() {
		// A frame under 4 ms gives a frameDelta of 0, so on a fast host time would stand still:
		// each frame is held to at least 20 ms.
		long wait = 20L - (System.currentTimeMillis() - this.frameStartTime);
		if (wait > 0L) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
		long elapsed = System.currentTimeMillis() - this.frameStartTime;
		// The cap keeps one long stall, such as a blocked thread, from moving the game by a huge
		// step in a single frame.
		if (elapsed > 500L) {
			elapsed = 500L;
		}

		if (elapsed != 0L) {
			BattleScreen.frameDelta = ((elapsed << 16) / 256000L);
		} else {
			BattleScreen.frameDelta = 0L;
		}
	}
	
	/**
	 * Removes every command this class added and empties the list; does nothing while exiting or
	 * before initGame has made the list.
	 */
	public void clearCommands() {
		if (!BattleScreen.exiting) {
			if (this.menuCommands != null ) {
				for(int i = 0; i < this.menuCommands.size(); ++i) {
					this.removeCommand((Command)this.menuCommands.elementAt(i));
				}
				this.menuCommands.removeAllElements();
			}
		}
	}
	
	/**
	 * Starts a load phase with an empty bar; if the image fails, paintLoading draws nothing at all
	 * because it needs loadBarImage.
	 */
	public void loadLoadBar() {
		this.loading = true;
		this.loadProgress = 0;

		try {
			this.loadBarImage = Image.createImage("/loadbar.png");
		} catch (Exception e) {
			this.showError(e.toString());
		}
	}
	
	public void unloadLoadBar() {
		this.loadBarImage = null;
		System.gc();
		this.loading = false;
	}
	
	/**
	 * Called between load stages on the worker thread: waits out a suspension, adds amount with a
	 * cap of 25600, and repaints so the bar grows.
	 */
	public void advanceLoad(int amount) {
		this.waitWhileSuspended();
		this.loadProgress += amount;
		if (this.loadProgress > 25600) {
			this.loadProgress = 25600;
		}
		this.render();
	}
	
	public void paintLoading(Graphics g) {
		if (this.loadBarImage != null) {
			g.setClip(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
			if (this.loadProgress > 0) {
				// The clip width reveals the 64-px bar in proportion: loadProgress*256/25600 runs
				// 0 to 256, and *16384 >> 16 quarters that to 0 to 64. Example: 12800 gives 128,
				// then 32 px, half the bar.
				g.setClip(0, 0, BattleScreen.screenWidthPx / 2 - 32 + (this.loadProgress * 256 / 25600 * 16384 >> 16), BattleScreen.screenHeight);
				g.drawImage(this.loadBarImage, BattleScreen.screenWidthPx / 2 - 32, BattleScreen.screenHeight / 2 - 16, Graphics.TOP | Graphics.LEFT);
			}

			BitmapFont.drawIndexed(g, (short)0, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 - 16 + 33, (byte)2);
		}
	}
	
	/**
	 * Brings up what the menus need. images 0 to 2 and the score table are made anew each call;
	 * random and the 32 stars are created only the first time, but each star gets a fresh place
	 * and layer on every call. The table is filled with defaults, 1000 down to 100, then
	 * overwritten from the store.
	 */
	private void loadAssets() {
		try {
			this.images[0] = Image.createImage("/splash.png");
			this.images[1] = Image.createImage("/TitleScreen.png");
			this.images[2] = Image.createImage("/cloudlogo.png");
		} catch (Exception e) {
			this.images = null;
			this.showError(e.toString());
		}
		if (this.random == null) {
			this.random = new Random(System.currentTimeMillis());
		}

		if (this.stars == null) {
			this.stars = new Star[32];

			for(int i = 0; i < 32; ++i) {
				this.stars[i] = new Star(this, null);
			}
		}

		for(int i = 0; i < 32; ++i) {
			// nextInt() % n lies between -(n-1) and n-1, so adding n = screenWidthPx/2 puts x
			// between 1 and 2n-1, spread across the width.
			this.stars[i].posX = this.random.nextInt() % (BattleScreen.screenWidthPx / 2);
			this.stars[i].posX += BattleScreen.screenWidthPx / 2;
			// % binds before <<, so y is a random pixel row between -(screenHeight-1) and
			// screenHeight-1 scaled to 1/256 px, then moved up by viewHeight + 2048 (8 px).
			this.stars[i].posY = this.random.nextInt() % BattleScreen.screenHeight << 8;
			this.stars[i].posY -= BattleScreen.viewHeight + 2048;
			// The remainder can be negative, so it is negated to give layer 0, 1 or 2.
			this.stars[i].speed = this.random.nextInt() % 3;
			if (this.stars[i].speed < 0) {
				this.stars[i].speed = -this.stars[i].speed;
			}
		}

		this.highScores = new HighScore[10];

		for(int i = 0; i < 10; ++i) {
			this.highScores[i] = new HighScore(this, null);
			this.highScores[i].score = (10 - i) * 100;
			this.highScores[i].name = new char[16];
			// Every default row gets the same fixed name in slots 0 to 14 and a 0 in slot 15.
			this.highScores[i].name[0] = 78;
			this.highScores[i].name[1] = 79;
			this.highScores[i].name[2] = 86;
			this.highScores[i].name[3] = 65;
			this.highScores[i].name[4] = 32;
			this.highScores[i].name[5] = 83;
			this.highScores[i].name[6] = 84;
			this.highScores[i].name[7] = 85;
			this.highScores[i].name[8] = 68;
			this.highScores[i].name[9] = 73;
			this.highScores[i].name[10] = 79;
			this.highScores[i].name[11] = 32;
			this.highScores[i].name[12] = 32;
			this.highScores[i].name[13] = 32;
			this.highScores[i].name[14] = 32;
			this.highScores[i].name[15] = 0;
		}

		// Replaces the defaults with the stored table; with an empty store it writes these
		// defaults instead.
		this.loadHighScores();

		try {
			// A missing HUD image is ignored here; the score tables draw their digits from it.
			BattleScreen.hudImage = Image.createImage("/hud.png");
		} catch (Exception e) {
		}

		// The digit buffer lives in BattleScreen and is made only once.
		if (BattleScreen.numberBuffer == null) {
			BattleScreen.numberBuffer = new char[10];
		}

		if (this.demoMode) {
			this.saveExists = false;
		} else {
			this.saveExists = BattleScreen.recordExists();
		}
	}
	
	/**
	 * Frees what loadAssets made, before play starts or during teardown: images 0 to 2, commands
	 * and the score table. Images 3 and 4 stay because only start loads them; the menu music is
	 * stopped but its player kept for the next menu.
	 */
	private void unloadAssets() {
		if (this.images != null) {
			this.images[0] = null;
			this.images[1] = null;
			this.images[2] = null;
		}

		this.clearCommands();
		if (this.highScores != null) {
			for(int i = 0; i < 10; ++i) {
				this.highScores[i].name = null;
				this.highScores[i] = null;
			}
		}

		this.highScores = null;
		this.nameBuffer = null;
		this.newHighScore = false;
		if (this.uiPlayer != null) {
			try {
				this.uiPlayer.stop();
			} catch (Exception e) {
			}
		}

		System.gc();
	}
	
	/**
	 * appState 6 is the in-game state that run and paintScreen hand over to BattleScreen.
	 */
	public void startPlay(boolean quickPlay) {
		BattleScreen.appState = 6;
		this.clearCommands();
		// quickPlay is true from main-menu entry 0 and false from entry 1.
		BattleScreen.startGame(this, quickPlay);
		this.render();
	}
	
	/**
	 * Ends a game's resources as well as its sound: resets BattleScreen, removes commands and
	 * stops the in-game, clear and game-over players, leaving them open for reuse. The menu player
	 * is left as it is.
	 */
	public void stopAudio() {
		BattleScreen.resetState();
		this.clearCommands();
		if (this.ingamePlayer != null) {
			try {
				this.ingamePlayer.stop();
			} catch (Exception e) {
			}
		}

		if (this.clearPlayer != null) {
			try {
				this.clearPlayer.stop();
			} catch (Exception e) {
			}
		}

		if (this.gameOverPlayer != null) {
			try {
				this.gameOverPlayer.stop();
			} catch (Exception e) {
			}
		}

		System.gc();
	}
	
	/**
	 * Shows the splash; run switches to the title once 3000 ms have passed since stateTimer.
	 */
	private void showSplash() {
		BattleScreen.appState = 1;
		this.clearCommands();
		this.stateTimer = System.currentTimeMillis();
		this.render();
	}
	
	/**
	 * Enters the title with a single Quit command; stateTimer restarts at 0 because here it sums
	 * frameDelta for the blinking prompt.
	 */
	public void showTitleScreen() {
		this.clearCommands();
		if (!BattleScreen.exiting) {
			Command command = new Command("Quit", Command.BACK, 1);
			this.menuCommands.addElement(command);
			this.addCommand(command);
		}

		BattleScreen.appState = 2;
		this.screenState = 0;
		this.selectedEntry = 0;
		this.stateTimer = 0L;
		this.render();
	}
	
	/**
	 * Finds the first rank whose score is no more than this score, so a tie places above the older
	 * entry. With no such rank, insertIndex stays 10, newHighScore stays false and the main menu
	 * opens.
	 */
	private void beginScoreEntry(int score) {
		int index;
		boolean newHigh = false;
		
		for(index = 0; index < 10; ++index) {
			if (score >= this.highScores[index].score) {
				newHigh = true;
				break;
			}
		}

		this.clearCommands();
		this.pendingScore = score;
		this.insertIndex = (byte)index;
		// A fresh name of all 0 slots, so the name-entry length search starts at 0.
		this.nameBuffer = new char[16];

		for(index = 0; index < 16; ++index) {
			this.nameBuffer[index] = 0;
		}

		// appState 3 with screenState 0 is the main menu; a placing score switches to name entry
		// (12) with the cursor on the first key.
		BattleScreen.appState = 3;
		this.screenState = 0;
		if (newHigh ) {
			this.newHighScore = true;
			this.screenState = 12;
			this.cursorCol = 0;
			this.cursorRow = 0;
			this.selectedEntry = 0;
		}

		this.render();
	}
	
	/**
	 * Enters the menu state with a single Back command. Screen 7, the pause menu, is entered
	 * without menu music here; the Pause command starts it afterwards.
	 */
	public void showMenus() {
		BattleScreen.appState = 3;
		if (this.screenState != 7) {
			this.playMusic(this.uiPlayer);
		}

		this.clearCommands();
		if (!BattleScreen.exiting) {
			Command command = new Command("Back", Command.BACK, 1);
			this.menuCommands.addElement(command);
			this.addCommand(command);
		}

		this.render();
	}
	
	/**
	 * Entry point from the MIDlet: makes this canvas current in full-screen mode, reads the screen
	 * size, loads the marker and star images into slots 3 and 4, and starts run on a thread of
	 * maximum priority. Returns true.
	 */
	public boolean start(Mid midlet) {
		this.midlet = midlet;
		BattleScreen.appState = 1;
		this.setFullScreenMode(true);
		BattleScreen.exiting = false;
		this.setCommandListener(this);
		Display.getDisplay(this.midlet).setCurrent(this);
		BattleScreen.setScreenSize(this);
		this.screenGraphics = this.getGraphics();
		this.images = new Image[5];
		
		try {
			this.images[3] = Image.createImage("/icon.png");
			this.images[4] = Image.createImage("/tstar16.png");
		} catch (Exception e) {
			this.images = null;
			this.showError(e.toString());
		}

		this.gameThread = new Thread(this);
		this.gameThread.setPriority(Thread.MAX_PRIORITY);
		this.gameThread.start();
		
		return true;
	}
	
	/**
	 * state true asks to pause, false to resume. frameStartTime is set first so the final
	 * updateFrameTime measures only this call, not the time spent paused. In play, pausing in
	 * phases 3, 4, 5, 7 or 8 opens the pause menu; resuming in those phases returns to play with
	 * in-game music and one Pause command, and resuming in phase 1 restarts the game-over music.
	 */
	public void setPaused(boolean state) {
		this.frameStartTime = System.currentTimeMillis();
		// The host's resume leaves a game that waits behind the pause menu paused.
		this.paused = state || BattleScreen.appState == 3 && BattleScreen.phase != 0;
		this.stopMusic();
		if (BattleScreen.appState == 6) {
			if (this.paused) {
				if (BattleScreen.phase == 3 || BattleScreen.phase == 4 || BattleScreen.phase == 5 || BattleScreen.phase == 7 || BattleScreen.phase == 8) {
					Command resumeCommand;
					int i;
					
					for(i = 0; i < this.menuCommands.size(); ++i) {
						Command command = (Command)this.menuCommands.elementAt(i);
						if (command.getLabel() == "Pause") {
							this.removeCommand(command);
							this.menuCommands.removeElementAt(i);
							break;
						}
					}

					resumeCommand = new Command("Resume", Command.SCREEN, 1);
					this.menuCommands.addElement(resumeCommand);
					this.addCommand(resumeCommand);
					this.screenState = 7;
					this.selectedEntry = 0;
					// After clearCommands and showMenus the canvas holds just the Back command.
					this.clearCommands();
					// loadAssets restores the table, star positions and images 0 to 2 that
					// unloadAssets dropped when play began; showMenus then starts no music for
					// screen 7.
					this.loadAssets();
					this.showMenus();
					BattleScreen.appState = 3;
				}
			} else {
				Command pauseCommand;
				int i;
				if (BattleScreen.phase != 3 && BattleScreen.phase != 4 && BattleScreen.phase != 5 && BattleScreen.phase != 7 && BattleScreen.phase != 8) {
					if (BattleScreen.phase == 1) {
						this.playMusic(this.gameOverPlayer);
					}
				} else {
					for(i = 0; i < this.menuCommands.size(); ++i) {
						Command command = (Command)this.menuCommands.elementAt(i);
						if (command.getLabel() == "Resume") {
							this.removeCommand(command);
							this.menuCommands.removeElementAt(i);
							break;
						}
					}

					pauseCommand = new Command("Pause", Command.SCREEN, 1);
					this.menuCommands.addElement(pauseCommand);
					this.addCommand(pauseCommand);
					this.playMusic(this.ingamePlayer);
					BattleScreen.appState = 6;
					// As at every return to appState 6, menu resources are freed before play
					// continues.
					this.unloadAssets();
					this.clearCommands();
					// The only command left in play is a BACK-type Pause.
					if (!BattleScreen.exiting) {
						Command backPause = new Command("Pause", Command.BACK, 2);
						this.menuCommands.addElement(backPause);
						this.addCommand(backPause);
					}
				}
			}
		} else if (BattleScreen.appState >= 3) {
			// In the menu states 3 to 5 a resume restarts the menu music.
			if (BattleScreen.appState < 6) {
				if (!this.paused) {
					this.playMusic(this.uiPlayer);
				}
			}
		}

		this.render();
		this.updateFrameTime();
	}
	
	/**
	 * A full reset, which ends with midlet.quit().
	 */
	public void exitGame() {
		this.reset(true);
	}
	
	/**
	 * Blocks the calling thread until suspended is false, checking once a second.
	 */
	private void waitWhileSuspended() {
		while (this.suspended) {
			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Worker-thread body: loads the font and strings, runs initGame, shows the splash and then
	 * loops while running is true. Each pass waits out a suspension, skips its work while loading,
	 * and handles the current appState: 1 times the splash, 2 polls fire on the title, 3 animates
	 * stars and acts on fire in the menus, 6 runs one game frame. Nothing runs if loadResources or
	 * initGame returns false.
	 */
	public void run() {
		this.loading = true;
		if (BitmapFont.loadResources(this)) {
			BattleScreen.appState = 11;
			BattleScreen.keyState &= -17; // ~0x10
			BitmapFont.loadStrings(this);
			if (this.initGame()) {
				this.showSplash();
				this.loading = false;
				this.running = true;
				
				while (this.running) {
					this.waitWhileSuspended();
					if (!this.loading) {
						if (BattleScreen.appState == 1) {
							// A fire press during the splash is discarded so it does not count on
							// the title screen.
							BattleScreen.keyState &= -17; // ~0x10
							// stateTimer holds the wall-clock start here; after 3000 ms the title
							// appears and the pass starts over.
							if (System.currentTimeMillis() - this.stateTimer > 3000L) {
								this.showTitleScreen();
								continue;
							}
						} else if (BattleScreen.appState == 2) {
							this.frameStartTime = System.currentTimeMillis();
							if ((BattleScreen.keyState & 16) == 16) {
								BattleScreen.keyState &= -17; // ~0x10
								this.showMenus();
							}

							this.render();
							this.updateFrameTime();
							// frameDelta sums into stateTimer; 128 units are 500 ms, so
							// paintScreen shows the prompt for the first half of each second and
							// hides it for the second.
							this.stateTimer += BattleScreen.frameDelta;
						} else if (BattleScreen.appState == 3) {
							this.frameStartTime = System.currentTimeMillis();
							// fall steps of the three star layers, nearest layer fastest
							int fastStep = (int)(BattleScreen.frameDelta * 8192L >> 8);
							int mediumStep = (int)(BattleScreen.frameDelta * 4096L >> 8);
							int slowStep = (int)(BattleScreen.frameDelta * 2048L >> 8);
							// Example: a 20 ms frame gives frameDelta 5 and steps of 160, 80 and
							// 40 in 1/256 px, that is 0.625, 0.3125 and 0.156 px per frame. A star
							// that passes viewHeight restarts above the top at -48, -34 or -24 px
							// by layer, at a new random x.
							if (this.random != null && this.stars != null) {
								for(int i = 0; i < 32; ++i) {
									if (this.stars[i] != null) {
										if (this.stars[i].speed == 0) {
											this.stars[i].posY += fastStep;
											if (this.stars[i].posY > BattleScreen.viewHeight) {
												this.stars[i].posY = -12288;
												this.stars[i].posX = this.random.nextInt() % (BattleScreen.screenWidthPx / 2);
												this.stars[i].posX += BattleScreen.screenWidthPx / 2;
											}
										} else if (this.stars[i].speed == 1) {
											this.stars[i].posY += mediumStep;
											if (this.stars[i].posY > BattleScreen.viewHeight) {
												this.stars[i].posY = -8704;
												this.stars[i].posX = this.random.nextInt() % (BattleScreen.screenWidthPx / 2);
												this.stars[i].posX += BattleScreen.screenWidthPx / 2;
											}
										} else {
											this.stars[i].posY += slowStep;
											if (this.stars[i].posY > BattleScreen.viewHeight) {
												this.stars[i].posY = -6144;
												this.stars[i].posX = this.random.nextInt() % (BattleScreen.screenWidthPx / 2);
												this.stars[i].posX += BattleScreen.screenWidthPx / 2;
											}
										}
									}
								}
							}
							
							// Fire acts once per press: its bit is cleared before the current
							// screen's action runs.
							if ((BattleScreen.keyState & 16) == 16) {
								BattleScreen.keyState &= -17; // ~0x10
								switch(this.screenState) {
									case 0:
										switch(this.selectedEntry) {
											// Main-menu entries: 0 quick play, 1 startPlay(false)
											// or the demo notice, 2 score table, 3 settings, 4
											// scrolling screen 6 with the five pickup images, 5
											// scrolling screen 5.
											case 0:
												// unloadAssets before startPlay frees the menu
												// resources for the game.
												this.unloadAssets();
												this.startPlay(true);
												break;
											case 1:
												if (this.demoMode) {
													this.screenState = 11;
													this.selectedEntry = 0;
													break;
												}
												this.unloadAssets();
												this.startPlay(false);
												break;
											case 2:
												this.screenState = 2;
												this.selectedEntry = 0;
												break;
											case 3:
												this.screenState = 4;
												this.selectedEntry = 0;
												break;
											case 4:
												this.screenState = 6;
												this.scrollOffset = 0;
												// Screen 6 gets the five pickup images; they stay
												// until screen 6 is closed with no paused game
												// behind it.
												BattleScreen.pickupImages = new Image[5];

												try {
													BattleScreen.pickupImages[0] = Image.createImage("/pupshoes.png");
													BattleScreen.pickupImages[1] = Image.createImage("/pupspeed.png");
													BattleScreen.pickupImages[2] = Image.createImage("/puprapid.png");
													BattleScreen.pickupImages[3] = Image.createImage("/pupdist.png");
													BattleScreen.pickupImages[4] = Image.createImage("/icon.png");
												} catch (Exception e) {
													this.images = null;
													this.showError(e.toString());
												}
												break;
											case 5:
												this.screenState = 5;
												this.scrollOffset = 0;
												break;
											default:
												break;
										}
										break;
									case 2:
										this.screenState = 0;
										this.selectedEntry = 0;
										break;
									// Settings, from the main menu (4) or from the pause menu (8):
									// 0 toggles music outside demo mode, 1 and 2 open the two
									// confirmations, 3 returns to where the settings came from.
									// Preferences are saved after any of these.
									case 4:
									case 8:
										if (this.selectedEntry == 0) {
											if (!this.demoMode) {
												this.musicOn = !this.musicOn;
												if (this.musicOn) {
													this.playMusic(this.uiPlayer);
												} else {
													this.stopMusic();
												}
											}
										} else if (this.selectedEntry == 1) {
											this.screenState = 9;
											this.selectedEntry = 0;
										} else if (this.selectedEntry == 2) {
											this.screenState = 10;
											this.selectedEntry = 0;
										} else if (this.selectedEntry == 3) {
											if (this.screenState == 8) {
												this.screenState = 7;
												this.selectedEntry = 0;
											} else {
												this.screenState = 0;
												this.selectedEntry = 0;
											}
										}

										this.savePrefs();
										break;
									case 5:
										this.screenState = 0;
										this.selectedEntry = 0;
										this.scrollOffset = 0;
										break;
									case 6:
										// From the pause menu the images are kept for pause entry
										// 1 to reuse; from the main menu they are released.
										if (this.paused) {
											this.screenState = 7;
											this.selectedEntry = 0;
										} else {
											this.screenState = 0;
											this.selectedEntry = 0;
											BattleScreen.pickupImages[0] = null;
											BattleScreen.pickupImages[1] = null;
											BattleScreen.pickupImages[2] = null;
											BattleScreen.pickupImages[3] = null;
											BattleScreen.pickupImages[4] = null;
											BattleScreen.pickupImages = null;
											System.gc();
										}

										this.scrollOffset = 0;
										break;
									case 7:
										// Pause menu: 0 resumes, 1 opens screen 6, 2 opens
										// settings (8), 3 quits to the title.
										switch(this.selectedEntry) {
											case 0:
												// Back in play with in-game music and a BACK-type
												// Pause command, matching setPaused's resume path.
												BattleScreen.keyState &= -17; // ~0x10
												this.unloadAssets();
												this.playMusic(this.ingamePlayer);
												BattleScreen.appState = 6;
												this.paused = false;
												this.clearCommands();
												if (!BattleScreen.exiting) {
													Command command = new Command("Pause", Command.BACK, 2);
													this.menuCommands.addElement(command);
													this.addCommand(command);
												}
												break;
											case 1:
												this.screenState = 6;
												this.selectedEntry = 0;
												this.scrollOffset = 0;
												// If the images were released all five are loaded
												// again; otherwise only null slots are refilled.
												if (BattleScreen.pickupImages == null) {
													BattleScreen.pickupImages = new Image[5];

													try {
														BattleScreen.pickupImages[0] = Image.createImage("/pupshoes.png");
														BattleScreen.pickupImages[1] = Image.createImage("/pupspeed.png");
														BattleScreen.pickupImages[2] = Image.createImage("/puprapid.png");
														BattleScreen.pickupImages[3] = Image.createImage("/pupdist.png");
														BattleScreen.pickupImages[4] = Image.createImage("/icon.png");
													} catch (Exception e) {
														this.images = null;
														this.showError(e.toString());
													}

													break;
												}

												try {
													if (BattleScreen.pickupImages[0] == null) {
														BattleScreen.pickupImages[0] = Image.createImage("/pupshoes.png");
													}

													if (BattleScreen.pickupImages[1] == null) {
														BattleScreen.pickupImages[1] = Image.createImage("/pupspeed.png");
													}

													if (BattleScreen.pickupImages[2] == null) {
														BattleScreen.pickupImages[2] = Image.createImage("/puprapid.png");
													}

													if (BattleScreen.pickupImages[3] == null) {
														BattleScreen.pickupImages[3] = Image.createImage("/pupdist.png");
													}

													if (BattleScreen.pickupImages[4] == null) {
														BattleScreen.pickupImages[4] = Image.createImage("/icon.png");
													}
												} catch (Exception e) {
													this.images = null;
													this.showError(e.toString());
												}

												break;
											case 2:
												this.screenState = 8;
												this.selectedEntry = 0;
												break;
											case 3:
												// Quit to title: loading is raised while the game is
												// torn down (stopAudio) and the menu state rebuilt
												// (loadAssets), so any paint meanwhile goes to
												// paintLoading.
												this.stopMusic();
												this.loading = true;
												this.clearCommands();
												this.stopAudio();
												this.loadAssets();
												this.showTitleScreen();
												this.screenState = 0;
												this.selectedEntry = 0;
												this.paused = false;
												this.loading = false;
												break;
											default:
												break;
										}
										break;
									case 9:
										// Yes (entry 0) deletes the stored record outside demo
										// mode; either answer refreshes saveExists and goes to
										// screen 4.
										if (!this.demoMode) {
											if (this.selectedEntry == 0) {
												BattleScreen.deleteRecord();
											}
										}

										if (this.demoMode) {
											this.saveExists = false;
										} else {
											this.saveExists = BattleScreen.recordExists();
										}

										this.screenState = 4;
										this.selectedEntry = 0;
										break;
									case 10:
										// Yes restores and saves the default table outside demo
										// mode; either answer goes to screen 4.
										if (!this.demoMode) {
											if (this.selectedEntry == 0) {
												this.resetHighScores();
											}
										}

										this.screenState = 4;
										this.selectedEntry = 0;
										break;
									case 11:
										this.screenState = 0;
										this.selectedEntry = 0;
										break;
									// Name entry. The grid cell index is row * cols + col, where
									// cols = (screenWidthPx - 24) / 12. Cell 54 deletes a letter,
									// 60 adds a space, 64 confirms, and any other cell adds a
									// character.
									case 12: {
										int hasRoom = 0;

										int length;
										// length is the first 0 slot. The last slot stays 0 as the
										// name's end, so at most 15 characters are typed.
										for(length = 0; length < 16; ++length) {
											if (this.nameBuffer[length] == 0) {
												hasRoom = 1;
												break;
											}
										}

										if (hasRoom != 0) {
											// Worked example on a 176-px screen: cols = 152 / 12 =
											// 12 and the last key row is 684 / 152 = 4, so cell 54
											// is row 4, column 6, just after the last key, and
											// cell 60 is row 5, column 0.
											if (this.cursorRow * ((BattleScreen.screenWidthPx - 24) / 12) + this.cursorCol != 54) {
												if (this.cursorRow * ((BattleScreen.screenWidthPx - 24) / 12) + this.cursorCol == 60) {
													if (length < 15) {
														this.nameBuffer[length] = 32;
													}
												} else if (this.cursorRow * ((BattleScreen.screenWidthPx - 24) / 12) + this.cursorCol == 64) {
													if (!this.demoMode) {
														// Confirm: rows below insertIndex move down one
														// place, dropping the old rank 9, then the new name
														// and score fill insertIndex. Example, insertIndex
														// 7: rank 9 takes rank 8's row, 8 takes 7's, and 7
														// gets the new entry.
														for(int rank = 9; rank > this.insertIndex; --rank) {
															this.highScores[rank].score = this.highScores[rank - 1].score;

															for(int i = 0; i < 16; ++i) {
																this.highScores[rank].name[i] = this.highScores[rank - 1].name[i];
															}
														}

														for(int i = 0; i < 16; ++i) {
															this.highScores[this.insertIndex].name[i] = this.nameBuffer[i];
														}

														this.highScores[this.insertIndex].score = this.pendingScore;
													}

													if (this.demoMode) {
														this.screenState = 14;
													} else {
														// Saved then reloaded so the table shown is what the
														// store now holds; screen 13 shows it with the new
														// row marked.
														this.saveHighScores();
														this.loadHighScores();
														this.screenState = 13;
													}

													this.selectedEntry = 0;
												} else if (length < 15) {
													// grid cells map to consecutive characters starting at '!'
													char picked = (char)(this.cursorRow * ((BattleScreen.screenWidthPx - 24) / 12) + this.cursorCol + 33 + this.cursorRow);
													// Example at 176 px: row 1, column 0 gives 12 + 0 +
													// 33 + 1 = 46, the fourteenth key drawn; adding
													// cursorRow makes up for each drawn row holding cols
													// + 1 keys.
													this.nameBuffer[length] = picked;
												}
											} else if (length - 1 >= 0) {
												// Delete clears the last typed character; on an
												// empty name length is 0 and nothing changes.
												this.nameBuffer[length - 1] = 0;
											}
										} else if (this.cursorRow * ((BattleScreen.screenWidthPx - 24) / 12) + this.cursorCol == 54 && length - 1 >= 0) {
											this.nameBuffer[length - 1] = 0;
										}
										break;
									}
									case 13:
									case 14:
										// The cursor is reset for the next entry before returning
										// to the title.
										this.cursorCol = 0;
										this.cursorRow = 0;
										this.showTitleScreen();
										break;
									default:
										break;
								}
							}

							this.render();
							this.updateFrameTime();
						} else if (BattleScreen.appState != 7 && BattleScreen.appState != 10 && BattleScreen.appState != 8 && BattleScreen.appState == 6) {
							this.frameStartTime = System.currentTimeMillis();
							// updateFrame returns -1 while the game goes on; any other value is
							// the final score, which tears the game down, reloads the menu state
							// and opens score entry.
							int score = BattleScreen.updateFrame();
							if (score != -1) {
								this.stopAudio();
								this.loadAssets();
								this.beginScoreEntry(score);
								continue;
							}

							// Only in phases 1, 4 and 5 does this loop pace the frame; in other
							// phases it neither sleeps nor updates frameDelta here.
							if (BattleScreen.phase == 4 || BattleScreen.phase == 1 || BattleScreen.phase == 5) {
								this.updateFrameTime();
							}
						}
					}

					// Gives other threads, such as the one delivering key events, a chance to run
					// between passes.
					Thread.yield();
				}
			}
		}
	}
	
	/**
	 * Paints the whole screen into the off-screen buffer and shows it; called from the worker
	 * thread and from key callbacks.
	 */
	public void render() {
		this.paintScreen();
		this.flushGraphics();
	}
	
	/**
	 * Draws the current state: the loading screen whenever loading is set, otherwise by appState,
	 * 1 splash on white, 2 title, 3 the screenState sub-screen over the stars, 6 BattleScreen's
	 * frame, anything else plain white. Screens 5 and 6 also move scrollOffset here, so their
	 * scroll speed follows the paint rate.
	 */
	public void paintScreen() {
        Graphics g = this.screenGraphics;
        if (this.loading) {
            this.paintLoading(g);
            return;
        }

        switch(BattleScreen.appState) {
            case 1: {
                g.setClip(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                g.setColor(16777215);
                g.fillRect(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                // Subtraction binds before the shift, so this is (width - imageWidth) / 2,
                // centring the image.
                int imageX = BattleScreen.screenWidthPx - this.images[0].getWidth() >> 1;
                int imageY = BattleScreen.screenHeight - this.images[0].getHeight() >> 1;
                g.drawImage(this.images[0], imageX, imageY, 0);
                break;
            }
            case 2: {
                g.setClip(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                int imageX = BattleScreen.screenWidthPx - this.images[1].getWidth() >> 1;
                g.drawImage(this.images[1], imageX, 0, Graphics.LEFT | Graphics.TOP);
                if (this.stateTimer % 256L < 128L) {
                    BitmapFont.drawIndexed(g, (short)7, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 32 - 16, (byte)2);
                }

                BitmapFont.drawIndexed(g, (short)48, 0, BattleScreen.screenHeight - 8, (byte)0);
                break;
            }
            case 3: {
                int markerOffset = 0;
                int markerY = 0;
                g.setClip(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                this.paintStars(g);
                int markerX;
                switch(this.screenState) {
                    case 0:
                        g.setClip(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                        g.drawImage(this.images[2], BattleScreen.screenWidthPx - this.images[2].getWidth() >> 1, 0, Graphics.LEFT | Graphics.TOP);
                        BitmapFont.drawIndexed(g, (short)8, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 - 12 - 12, (byte)2);
                        if (this.saveExists) {
                            BitmapFont.drawIndexed(g, (short)20, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 - 12, (byte)2);
                        } else {
                            BitmapFont.drawIndexed(g, (short)21, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 - 12, (byte)2);
                        }

                        BitmapFont.drawIndexed(g, (short)9, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2, (byte)2);
                        BitmapFont.drawIndexed(g, (short)10, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 + 12, (byte)2);
                        BitmapFont.drawIndexed(g, (short)50, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 + 24, (byte)2);
                        BitmapFont.drawIndexed(g, (short)11, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 + 36, (byte)2);
                        BitmapFont.drawIndexed(g, (short)52, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 24, (byte)2);
                        // For centred entries markerOffset is half the text width plus 20, so the
                        // marker (image 3) sits 20 px left of the text's left edge and 4 px
                        // higher.
                        switch(this.selectedEntry) {
                            case 0:
                                markerOffset = (BitmapFont.getWidthFrom((short)8, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 - 12 - 12;
                                break;
                            case 1:
                                if (this.saveExists) {
                                    markerOffset = (BitmapFont.getWidthFrom((short)20, 0) >> 1) + 20;
                                } else {
                                    markerOffset = (BitmapFont.getWidthFrom((short)21, 0) >> 1) + 20;
                                }

                                markerY = BattleScreen.screenHeight / 2 - 12;
                                break;
                            case 2:
                                markerOffset = (BitmapFont.getWidthFrom((short)9, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2;
                                break;
                            case 3:
                                markerOffset = (BitmapFont.getWidthFrom((short)10, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 + 12;
                                break;
                            case 4:
                                markerOffset = (BitmapFont.getWidthFrom((short)50, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 + 24;
                                break;
                            case 5:
                                markerOffset = (BitmapFont.getWidthFrom((short)11, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 + 36;
                                break;
                            default:
                                break;
                        }

                        markerX = BattleScreen.screenWidthPx / 2 - markerOffset;
                        g.setClip(markerX, markerY - 4, this.images[3].getWidth(), this.images[3].getHeight());
                        g.drawImage(this.images[3], markerX, markerY - 4, Graphics.LEFT | Graphics.TOP);
                        BitmapFont.drawIndexed(g, (short)16, 0, BattleScreen.screenHeight - 8, (byte)0);
                        break;
                    default:
                        break;
                    case 2:
                        BitmapFont.drawIndexed(g, (short)9, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        BitmapFont.drawIndexed(g, (short)53, BattleScreen.screenWidthPx / 2, 8 + 12, (byte)2);
                        if (this.demoMode) {
                            BitmapFont.drawIndexed(g, (short)55, BattleScreen.screenWidthPx / 2, 8 + 12 + 12, (byte)2);
                        }

                        // Each row r sits at y 64 + 12r: rank in two HUD digits at x 0 and 8, name
                        // at x 24, score right-aligned to the screen edge.
                        if (this.highScores != null) {
                            for(int rank = 0; rank < 10; ++rank) {
                                // Ranks 1 to 9 get a leading '0' so every rank fills two cells;
                                // rank 3 is drawn as 0 then 3.
                                BitmapFont.formatInt(rank + 1, BattleScreen.numberBuffer);
                                if (rank + 1 < 10) {
                                    BattleScreen.numberBuffer[1] = BattleScreen.numberBuffer[0];
                                    BattleScreen.numberBuffer[0] = 48;
                                }

                                int rowY = 64 + rank * 12;
                                // Digit glyphs start 3 cells into the HUD strip, so '0' is
                                // drawn from x offset -24.
                                int digit = BattleScreen.numberBuffer[0] - 48 + 3;
                                int digitX = 0;
                                g.setClip(digitX, rowY, 8, 8);
                                // The 8×8 clip shows one cell of the HUD strip: drawing the strip
                                // at digitX - 8·digit brings cell digit under the clip.
                                g.drawImage(BattleScreen.hudImage, digitX - (digit << 3), rowY, Graphics.TOP | Graphics.LEFT);
                                digit = BattleScreen.numberBuffer[1] - 48 + 3;
                                digitX += 8;
                                g.setClip(digitX, rowY, 8, 8);
                                g.drawImage(BattleScreen.hudImage, digitX - (digit << 3), rowY, Graphics.TOP | Graphics.LEFT);
                                BitmapFont.drawText(g, this.highScores[rank].name, 24, rowY, (byte)0);
                                BitmapFont.formatInt(this.highScores[rank].score, BattleScreen.numberBuffer);
                                digitX = BattleScreen.screenWidthPx;
                                int pos = 9;

                                // step down from the buffer end past the first terminator
                                do {
                                    digit = BattleScreen.numberBuffer[pos--];
                                } while(digit != 0);

                                // Slots below 45, a 0 terminator for one, give a negative cell and
                                // are skipped without moving digitX; the rest are drawn right to
                                // left, so the last digit touches the right edge. Example: 700
                                // puts 0, 0, 7 at x W-8, W-16, W-24.
                                for(; pos >= 0; --pos) {
                                    digit = BattleScreen.numberBuffer[pos] - 48 + 3;
                                    if (digit >= 0) {
                                        digitX -= 8;
                                        g.setClip(digitX, rowY, 8, 8);
                                        g.drawImage(BattleScreen.hudImage, digitX - (digit << 3), rowY, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }
                        }

                        BitmapFont.drawIndexed(g, (short)3, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 8, (byte)2);
                        break;
                    case 4:
                        BitmapFont.drawIndexed(g, (short)10, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        // Entry 0's label (12) is drawn in mode 1, its value (14 or 15) 12 px
                        // right of centre, and its marker offset below uses the full label width,
                        // not half.
                        BitmapFont.drawIndexed(g, (short)12, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 - 12, (byte)1);
                        BitmapFont.drawIndexed(g, (short)22, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2, (byte)2);
                        BitmapFont.drawIndexed(g, (short)56, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 + 12, (byte)2);
                        BitmapFont.drawIndexed(g, (short)16, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 + 24, (byte)2);
                        if (this.musicOn) {
                            BitmapFont.drawIndexed(g, (short)14, BattleScreen.screenWidthPx / 2 + 12, BattleScreen.screenHeight / 2 - 12, (byte)0);
                        } else {
                            BitmapFont.drawIndexed(g, (short)15, BattleScreen.screenWidthPx / 2 + 12, BattleScreen.screenHeight / 2 - 12, (byte)0);
                        }

                        switch(this.selectedEntry) {
                            case 0:
                                markerOffset = BitmapFont.getWidthFrom((short)12, 0) + 20;
                                markerY = BattleScreen.screenHeight / 2 - 12;
                                break;
                            case 1:
                                markerOffset = (BitmapFont.getWidthFrom((short)22, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2;
                                break;
                            case 2:
                                markerOffset = (BitmapFont.getWidthFrom((short)56, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 + 12;
                                break;
                            case 3:
                                markerOffset = (BitmapFont.getWidthFrom((short)16, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 + 24;
                                break;
                            default:
                                break;
                        }

                        markerX = BattleScreen.screenWidthPx / 2 - markerOffset;
                        g.setClip(markerX, markerY - 4, this.images[3].getWidth(), this.images[3].getHeight());
                        g.drawImage(this.images[3], markerX, markerY - 4, Graphics.LEFT | Graphics.TOP);
                        BitmapFont.drawIndexed(g, (short)16, 0, BattleScreen.screenHeight - 8, (byte)0);
                        break;
                    case 5: {
                        int textHeight = BitmapFont.getHeight((short)25);
                        // Text 25 scrolls one pixel per paint while down (bit 8) or up (bit 4) is
                        // held, between 0 and minus its height; '<' shows once it has scrolled.
                        if ((BattleScreen.keyState & 8) == 8) {
                            --this.scrollOffset;
                            if (this.scrollOffset < -textHeight) {
                                this.scrollOffset = -textHeight;
                            }
                        } else if ((BattleScreen.keyState & 4) == 4) {
                            ++this.scrollOffset;
                            if (this.scrollOffset > 0) {
                                this.scrollOffset = 0;
                            }
                        }

                        BitmapFont.drawIndexed(g, (short)11, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        BitmapFont.drawClippedIndexed(g, (short)25, 4, 24 + this.scrollOffset, (byte)0, 24, BattleScreen.screenHeight - 24);
                        if (this.scrollOffset != 0) {
                            BitmapFont.drawChar(g, '<', BattleScreen.screenWidthPx - 20, BattleScreen.screenHeight - 14, (byte)0);
                        }

                        BitmapFont.drawChar(g, '>', BattleScreen.screenWidthPx - 12, BattleScreen.screenHeight - 14, (byte)0);
                        BitmapFont.drawIndexed(g, (short)3, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 8, (byte)2);
                        break;
                    }
                    case 6: {
                        int textHeight = BitmapFont.getHeight((short)51);
                        // Same scrolling rules as screen 5, for text 51.
                        if ((BattleScreen.keyState & 8) == 8) {
                            --this.scrollOffset;
                            if (this.scrollOffset < -textHeight) {
                                this.scrollOffset = -textHeight;
                            }
                        } else if ((BattleScreen.keyState & 4) == 4) {
                            ++this.scrollOffset;
                            if (this.scrollOffset > 0) {
                                this.scrollOffset = 0;
                            }
                        }

                        BitmapFont.drawIndexed(g, (short)50, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        BitmapFont.drawClippedIndexed(g, (short)51, 4, 24 + this.scrollOffset, (byte)0, 24, BattleScreen.screenHeight - 24);
                        if (this.scrollOffset != 0) {
                            BitmapFont.drawChar(g, '<', BattleScreen.screenWidthPx - 20, BattleScreen.screenHeight - 14, (byte)0);
                        }

                        BitmapFont.drawChar(g, '>', BattleScreen.screenWidthPx - 12, BattleScreen.screenHeight - 14, (byte)0);
                        BitmapFont.drawIndexed(g, (short)3, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 8, (byte)2);
                        break;
                    }
                    case 7:
                        BitmapFont.drawIndexed(g, (short)6, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        BitmapFont.drawIndexed(g, (short)26, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 - 12, (byte)2);
                        BitmapFont.drawIndexed(g, (short)50, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2, (byte)2);
                        BitmapFont.drawIndexed(g, (short)10, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 + 12, (byte)2);
                        BitmapFont.drawIndexed(g, (short)27, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 + 24, (byte)2);
                        switch(this.selectedEntry) {
                            case 0:
                                markerOffset = (BitmapFont.getWidthFrom((short)26, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 - 12;
                                break;
                            case 1:
                                markerOffset = (BitmapFont.getWidthFrom((short)50, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2;
                                break;
                            case 2:
                                markerOffset = (BitmapFont.getWidthFrom((short)10, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 + 12;
                                break;
                            case 3:
                                markerOffset = (BitmapFont.getWidthFrom((short)27, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 + 24;
                                break;
                            default:
                                break;
                        }

                        markerX = BattleScreen.screenWidthPx / 2 - markerOffset;
                        g.setClip(markerX, markerY - 4, this.images[3].getWidth(), this.images[3].getHeight());
                        g.drawImage(this.images[3], markerX, markerY - 4, Graphics.LEFT | Graphics.TOP);
                        BitmapFont.drawIndexed(g, (short)26, 0, BattleScreen.screenHeight - 8, (byte)0);
                        break;
                    case 8:
                        BitmapFont.drawIndexed(g, (short)10, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        BitmapFont.drawIndexed(g, (short)12, BattleScreen.screenWidthPx / 2 - (BitmapFont.getWidthFrom((short)12, 0) + BitmapFont.getWidthFrom((short)15, 0) + 40 >> 1), BattleScreen.screenHeight / 2, (byte)0);
                        BitmapFont.drawIndexed(g, (short)16, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2 + 12, (byte)2);
                        if (this.musicOn) {
                            BitmapFont.drawIndexed(g, (short)14, BattleScreen.screenWidthPx / 2 + (BitmapFont.getWidthFrom((short)12, 0) >> 1) + 20, BattleScreen.screenHeight / 2, (byte)0);
                        } else {
                            BitmapFont.drawIndexed(g, (short)15, BattleScreen.screenWidthPx / 2 + (BitmapFont.getWidthFrom((short)12, 0) >> 1) + 20, BattleScreen.screenHeight / 2, (byte)0);
                        }

                        // Only entries 0 and 3 exist here; keyPressed moves between them directly.
                        switch(this.selectedEntry) {
                            case 0:
                                markerOffset = BattleScreen.screenWidthPx / 2 - (BitmapFont.getWidthFrom((short)12, 0) + BitmapFont.getWidthFrom((short)15, 0) + 40 >> 1) + 24;
                                markerY = BattleScreen.screenHeight / 2;
                                break;
                            case 3:
                                markerOffset = (BitmapFont.getWidthFrom((short)16, 0) >> 1) + 20;
                                markerY = BattleScreen.screenHeight / 2 + 12;
                                break;
                            default:
                                break;
                        }

                        markerX = BattleScreen.screenWidthPx / 2 - markerOffset;
                        g.setClip(markerX, markerY - 4, this.images[3].getWidth(), this.images[3].getHeight());
                        g.drawImage(this.images[3], markerX, markerY - 4, Graphics.LEFT | Graphics.TOP);
                        BitmapFont.drawIndexed(g, (short)16, 0, BattleScreen.screenHeight - 8, (byte)0);
                        break;
                    case 9:
                        BitmapFont.drawIndexed(g, (short)22, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        if (this.demoMode) {
                            BitmapFont.drawIndexed(g, (short)55, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2, (byte)2);
                            BitmapFont.drawIndexed(g, (short)3, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 8, (byte)2);
                        } else {
                            // Example: widths 24 and 16 give choiceOffset 32, so yes (18) starts
                            // at W/2-32 with its marker at W/2-48, and no (19) starts at W/2+16
                            // with its marker at W/2; each marker sits 16 px left of its choice.
                            int yesWidth = BitmapFont.getWidthFrom((short)18, 0);
                            int noWidth = BitmapFont.getWidthFrom((short)19, 0);
                            int choiceOffset = yesWidth < noWidth ? yesWidth : noWidth;
                            choiceOffset = choiceOffset + 8 + 8;
                            BitmapFont.drawIndexed(g, (short)23, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2, (byte)2);
                            BitmapFont.drawIndexed(g, (short)18, BattleScreen.screenWidthPx / 2 - choiceOffset, BattleScreen.screenHeight / 2 + 24, (byte)0);
                            BitmapFont.drawIndexed(g, (short)19, BattleScreen.screenWidthPx / 2 + 8 + 8, BattleScreen.screenHeight / 2 + 24, (byte)0);
                            switch(this.selectedEntry) {
                                case 0:
                                    markerOffset = choiceOffset + 8 + 8;
                                    markerY = BattleScreen.screenHeight / 2 + 24;
                                    break;
                                case 1:
                                    markerOffset = 0;
                                    markerY = BattleScreen.screenHeight / 2 + 24;
                                    break;
                                default:
                                    break;
                            }

                            markerX = BattleScreen.screenWidthPx / 2 - markerOffset;
                            g.setClip(markerX, markerY - 4, this.images[3].getWidth(), this.images[3].getHeight());
                            g.drawImage(this.images[3], markerX, markerY - 4, Graphics.LEFT | Graphics.TOP);
                            BitmapFont.drawIndexed(g, (short)16, 0, BattleScreen.screenHeight - 8, (byte)0);
                        }
                        break;
                    case 10:
                        BitmapFont.drawIndexed(g, (short)56, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        if (this.demoMode) {
                            BitmapFont.drawIndexed(g, (short)55, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2, (byte)2);
                            BitmapFont.drawIndexed(g, (short)3, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 8, (byte)2);
                        } else {
                            // Laid out as on screen 9.
                            int yesWidth = BitmapFont.getWidthFrom((short)18, 0);
                            int noWidth = BitmapFont.getWidthFrom((short)19, 0);
                            int choiceOffset = yesWidth < noWidth ? yesWidth : noWidth;
                            choiceOffset = choiceOffset + 8 + 8;
                            BitmapFont.drawIndexed(g, (short)23, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2, (byte)2);
                            BitmapFont.drawIndexed(g, (short)18, BattleScreen.screenWidthPx / 2 - choiceOffset, BattleScreen.screenHeight / 2 + 24, (byte)0);
                            BitmapFont.drawIndexed(g, (short)19, BattleScreen.screenWidthPx / 2 + 8 + 8, BattleScreen.screenHeight / 2 + 24, (byte)0);
                            switch(this.selectedEntry) {
                                case 0:
                                    markerOffset = choiceOffset + 8 + 8;
                                    markerY = BattleScreen.screenHeight / 2 + 24;
                                    break;
                                case 1:
                                    markerOffset = 0;
                                    markerY = BattleScreen.screenHeight / 2 + 24;
                                    break;
                                default:
                                    break;
                            }

                            markerX = BattleScreen.screenWidthPx / 2 - markerOffset;
                            g.setClip(markerX, markerY - 4, this.images[3].getWidth(), this.images[3].getHeight());
                            g.drawImage(this.images[3], markerX, markerY - 4, Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    case 11:
                        BitmapFont.drawIndexed(g, (short)21, BattleScreen.screenWidthPx / 2, 0, (byte)2);
                        BitmapFont.drawIndexed(g, (short)55, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2, (byte)2);
                        BitmapFont.drawIndexed(g, (short)3, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 8, (byte)2);
                        break;
                    case 12: {
                        if (this.screenState == 12) {
                            BitmapFont.drawIndexed(g, (short)57, BattleScreen.screenWidthPx / 2, 0, (byte)2);
                            BitmapFont.drawIndexed(g, (short)62, BattleScreen.screenWidthPx / 2, 16, (byte)2);
                        } else {
                            BitmapFont.drawIndexed(g, (short)62, BattleScreen.screenWidthPx / 2, 0, (byte)2);
                        }

                        // The name's 15 visible slots sit 8 px apart from W/2 - 64; from the first
                        // 0 onward underscores fill the rest.
                        int nameX = BattleScreen.screenWidthPx / 2 - 64;

                        for(int i = 0; i < 15; ++i) {
                            if (this.nameBuffer[i] != 0) {
                                BitmapFont.drawChar(g, this.nameBuffer[i], nameX + i * 8, 76, (byte)2);
                            } else {
                                for(int rest = i; rest < 15; ++rest) {
                                    BitmapFont.drawChar(g, '_', nameX + rest * 8, 76, (byte)2);
                                }
                                break;
                            }
                        }

                        int keyY = 112;
                        int keyX = 12;

                        // The 58 keys from '!' on are laid out 12 px apart from x 12, y 112,
                        // wrapping once x passes W - 12, which gives cols + 1 keys per row; text
                        // 59 follows the last key, and texts 58 and 60 start the next row.
                        for(int i = 0; i < 58; ++i) {
                            BitmapFont.drawChar(g, (char)(i + 33), keyX, keyY, (byte)0);
                            keyX += 12;
                            if (keyX > BattleScreen.screenWidthPx - 12) {
                                keyX = 12;
                                keyY += 12;
                            }
                        }

                        BitmapFont.drawIndexed(g, (short)59, keyX, keyY, (byte)0);
                        keyX = 12;
                        keyY += 12;
                        BitmapFont.drawIndexed(g, (short)58, keyX, keyY, (byte)0);
                        BitmapFont.drawIndexed(g, (short)60, keyX + BitmapFont.getWidthFrom((short)58, 0) + 12, keyY, (byte)0);
                        g.setClip(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                        g.setColor(16711680);
                        int cursorX = 12 + this.cursorCol * 12;
                        int cursorY = 112 + this.cursorRow * 12;
                        // On a word key the cursor box takes that text's width: text 59 on the
                        // last key row, text 58 at column 0 of the row below, text 60 at the
                        // column after it; elsewhere it is a 12-px square.
                        boolean plainCell = true;
                        if (this.cursorCol == (BattleScreen.screenWidthPx - 24 - 12 - BitmapFont.getWidthFrom((short)59, 0)) / 12) {
                            // 684 is 57 * 12, so 684 / (screenWidthPx - 24) is the grid row of the
                            // last character key; the word keys sit on that row and the one below.
                            if (this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24)) {
                                g.drawRect(cursorX - 2, cursorY - 2, BitmapFont.getWidthFrom((short)59, 0) + 2, 12);
                                plainCell = false;
                            }
                        } else if (this.cursorCol == 0) {
                            if (this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24) + 1) {
                                g.drawRect(cursorX - 2, cursorY - 2, BitmapFont.getWidthFrom((short)58, 0) + 2, 12);
                                plainCell = false;
                            }
                        } else if (this.cursorCol == (BitmapFont.getWidthFrom((short)58, 0) + 12) / 12 + 1 && this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24) + 1) {
                            g.drawRect(cursorX - 2, cursorY - 2, BitmapFont.getWidthFrom((short)60, 0) + 2, 12);
                            plainCell = false;
                        }

                        if (plainCell) {
                            g.drawRect(cursorX - 2, cursorY - 2, 12, 12);
                        }
                        break;
                    }
                    case 13:
                        BitmapFont.drawIndexed(g, (short)9, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        BitmapFont.drawIndexed(g, (short)53, BattleScreen.screenWidthPx / 2, 8 + 12, (byte)2);
                        if (this.demoMode) {
                            BitmapFont.drawIndexed(g, (short)55, BattleScreen.screenWidthPx / 2, 8 + 12 + 12, (byte)2);
                        }

                        if (this.highScores != null) {
                            for(int rank = 0; rank < 10; ++rank) {
                                BitmapFont.formatInt(rank + 1, BattleScreen.numberBuffer);
                                if (rank + 1 < 10) {
                                    BattleScreen.numberBuffer[1] = BattleScreen.numberBuffer[0];
                                    BattleScreen.numberBuffer[0] = 48;
                                }

                                // The new entry's row gets a bright green outline and a darker
                                // green fill before its text is drawn over it.
                                if (rank == this.insertIndex) {
                                    g.setClip(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                                    g.setColor(65280);
                                    g.drawRect(0, 64 + rank * 12 - 2, BattleScreen.screenWidthPx - 2, 12);
                                    g.setColor(43520);
                                    g.fillRect(1, 64 + rank * 12 - 2 + 1, BattleScreen.screenWidthPx - 3, 11);
                                }

                                int rowY = 64 + rank * 12;
                                int digit = BattleScreen.numberBuffer[0] - 48 + 3;
                                int digitX = 0;
                                g.setClip(digitX, rowY, 8, 8);
                                g.drawImage(BattleScreen.hudImage, digitX - (digit << 3), rowY, Graphics.TOP | Graphics.LEFT);
                                digit = BattleScreen.numberBuffer[1] - 48 + 3;
                                digitX += 8;
                                g.setClip(digitX, rowY, 8, 8);
                                g.drawImage(BattleScreen.hudImage, digitX - (digit << 3), rowY, Graphics.TOP | Graphics.LEFT);
                                BitmapFont.drawText(g, this.highScores[rank].name, 24, rowY, (byte)0);
                                BitmapFont.formatInt(this.highScores[rank].score, BattleScreen.numberBuffer);
                                digitX = BattleScreen.screenWidthPx;
                                int pos = 9;

                                // step down from the buffer end past the first terminator
                                do {
                                    digit = BattleScreen.numberBuffer[pos--];
                                } while(digit != 0);

                                for(; pos >= 0; --pos) {
                                    digit = BattleScreen.numberBuffer[pos] - 48 + 3;
                                    if (digit >= 0) {
                                        digitX -= 8;
                                        g.setClip(digitX, rowY, 8, 8);
                                        g.drawImage(BattleScreen.hudImage, digitX - (digit << 3), rowY, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }
                        }

                        BitmapFont.drawIndexed(g, (short)3, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 8, (byte)2);
                        break;
                    case 14:
                        BitmapFont.drawIndexed(g, (short)9, BattleScreen.screenWidthPx / 2, 8, (byte)2);
                        BitmapFont.drawIndexed(g, (short)53, BattleScreen.screenWidthPx / 2, 8 + 12, (byte)2);
                        BitmapFont.drawIndexed(g, (short)55, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight / 2, (byte)2);
                        BitmapFont.drawIndexed(g, (short)3, BattleScreen.screenWidthPx / 2, BattleScreen.screenHeight - 8, (byte)2);
                        break;
                }
                break;
            }
            case 6:
                BattleScreen.paintFrame(g);
                break;
            // Any other appState, 11 included, is plain white.
            case 4:
            case 5:
            default:
                g.setClip(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                g.setColor(16777215);
                g.fillRect(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
        }

    }
	
	/**
	 * Draws the layers back to front, 2, 1, then 0, so the fastest stars are on top. Image 4 is a
	 * strip of three 16-px frames: drawing it 16·layer px to the left under a 16×16 clip shows the
	 * frame for that layer.
	 */
	private void paintStars(Graphics g) {
        int i;
        if (this.stars != null) {
            for(i = 0; i < 32; ++i) {
                if (this.stars[i] != null && this.stars[i].speed == 2) {
                    g.setClip(this.stars[i].posX, this.stars[i].posY >> 8, 16, 16);
                    g.drawImage(this.images[4], this.stars[i].posX - 32, this.stars[i].posY >> 8, Graphics.LEFT | Graphics.TOP);
                }
            }

            for(i = 0; i < 32; ++i) {
                if (this.stars[i] != null && this.stars[i].speed == 1) {
                    g.setClip(this.stars[i].posX, this.stars[i].posY >> 8, 16, 16);
                    g.drawImage(this.images[4], this.stars[i].posX - 16, this.stars[i].posY >> 8, Graphics.LEFT | Graphics.TOP);
                }
            }

            for(i = 0; i < 32; ++i) {
                if (this.stars[i] != null && this.stars[i].speed == 0) {
                    g.setClip(this.stars[i].posX, this.stars[i].posY >> 8, 16, 16);
                    g.drawImage(this.images[4], this.stars[i].posX, this.stars[i].posY >> 8, Graphics.LEFT | Graphics.TOP);
                }
            }

        }
    }
	
	/**
	 * Maps keys to keyState bits, 1 left, 2 right, 4 up, 8 down, 16 fire, 32 GAME_B, also taking
	 * 2, 4, 6, 8 and 5 or # as directions and fire, * as up and 0 as GAME_B. On the title any key
	 * opens the menus. In menus the selection or name cursor moves here at once, and in name entry
	 * the direction bit is cleared again so the loop never sees it.
	 */
	public void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (BattleScreen.appState == 2) {
            BattleScreen.keyState &= -17; // ~0x10
            this.showMenus();
        } else {
            if (action == GameCanvas.UP || keyCode == GameCanvas.KEY_NUM2 || keyCode == GameCanvas.KEY_STAR) {
                BattleScreen.keyState |= 4;
                if (BattleScreen.appState == 3) {
                    // Above row 0 the cursor wraps to the bottom row, which has only column 0 and
                    // column K = (w58 + 12) / 12 + 1: columns under 4 snap to 0, others to K.
                    // Entering the last key row clamps the column to the one text 59 is
                    // highlighted at.
                    if (this.screenState == 12) {
                        --this.cursorRow;
                        if (this.cursorRow < 0) {
                            this.cursorRow = 684 / (BattleScreen.screenWidthPx - 24) + 1;
                            if (this.cursorCol < 4) {
                                this.cursorCol = 0;
                            } else {
                                this.cursorCol = (BitmapFont.getWidthFrom((short)58, 0) + 12) / 12 + 1;
                            }
                        } else if (this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24) && this.cursorCol > (BattleScreen.screenWidthPx - 24 - 12 - BitmapFont.getWidthFrom((short)59, 0)) / 12) {
                            this.cursorCol = (BattleScreen.screenWidthPx - 24 - 12 - BitmapFont.getWidthFrom((short)59, 0)) / 12;
                        }

                        BattleScreen.keyState &= -5; // ~0x04
                    } else if (this.screenState != 5 && this.screenState != 6 && this.screenState != 9 && this.screenState != 10) {
                        // Screen 8 has only entries 0 and 3, so up picks 0 and down picks 3.
                        if (this.screenState == 8) {
                            this.selectedEntry = 0;
                        } else {
                            --this.selectedEntry;
                            // Wrap-around: 0 goes to 5 on the main menu and to 3 on the settings
                            // and pause menus.
                            if (this.selectedEntry < 0) {
                                switch(this.screenState) {
                                    case 0:
                                        this.selectedEntry = 5;
                                        break;
                                    case 4:
                                        this.selectedEntry = 3;
                                        break;
                                    case 7:
                                        this.selectedEntry = 3;
                                }
                            }
                        }
                    }
                }
            } else if (action != GameCanvas.DOWN && keyCode != GameCanvas.KEY_NUM8) {
                if (action == GameCanvas.LEFT || keyCode == GameCanvas.KEY_NUM4) {
                    BattleScreen.keyState |= 1;
                    if (BattleScreen.appState == 3) {
                        // On the yes/no screens left and right pick 0 and 1 without wrapping.
                        if (this.screenState != 9 && this.screenState != 10) {
                            if (this.screenState == 12) {
                                --this.cursorCol;
                                // On the bottom row left toggles between column 0 and K;
                                // elsewhere, moving left of column 0 wraps to the row's last
                                // column, the text-59 column on the last key row.
                                if (this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24) + 1) {
                                    if (this.cursorCol < 0) {
                                        this.cursorCol = (BitmapFont.getWidthFrom((short)58, 0) + 12) / 12 + 1;
                                    } else if (this.cursorCol <= (BitmapFont.getWidthFrom((short)58, 0) + 12) / 12 + 1) {
                                        this.cursorCol = 0;
                                    }
                                } else if (this.cursorCol < 0) {
                                    if (this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24) + 0) {
                                        this.cursorCol = (BattleScreen.screenWidthPx - 24 - 12 - BitmapFont.getWidthFrom((short)59, 0)) / 12;
                                    } else {
                                        this.cursorCol = (BattleScreen.screenWidthPx - 24) / 12;
                                    }
                                }

                                BattleScreen.keyState &= -2;
                            }
                        } else {
                            --this.selectedEntry;
                            if (this.selectedEntry < 0) {
                                this.selectedEntry = 0;
                            }
                        }
                    }
                } else if (action == GameCanvas.RIGHT || keyCode == GameCanvas.KEY_NUM6) {
                    BattleScreen.keyState |= 2;
                    if (BattleScreen.appState == 3) {
                        if (this.screenState != 9 && this.screenState != 10) {
                            if (this.screenState == 12) {
                                ++this.cursorCol;
                                // Past the last column right wraps to 0; on the last key row it
                                // wraps once the column reaches (w59 + 12) / 12 + 1, and on the
                                // bottom row it toggles between column 0 and K.
                                if (this.cursorCol > (BattleScreen.screenWidthPx - 24) / 12) {
                                    this.cursorCol = 0;
                                } else if (this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24) + 0) {
                                    if (this.cursorCol >= (BitmapFont.getWidthFrom((short)59, 0) + 12) / 12 + 1) {
                                        this.cursorCol = 0;
                                    }
                                } else if (this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24) + 1) {
                                    if (this.cursorCol < (BitmapFont.getWidthFrom((short)58, 0) + 12) / 12 + 1) {
                                        this.cursorCol = (BitmapFont.getWidthFrom((short)58, 0) + 12) / 12 + 1;
                                    } else if (this.cursorCol >= (BitmapFont.getWidthFrom((short)58, 0) + 12) / 12 + 1) {
                                        this.cursorCol = 0;
                                    }
                                }

                                BattleScreen.keyState &= -3;
                            }
                        } else {
                            ++this.selectedEntry;
                            if (this.selectedEntry > 1) {
                                this.selectedEntry = 1;
                            }
                        }
                    }
                } else if (action != GameCanvas.FIRE && keyCode != GameCanvas.KEY_POUND && keyCode != GameCanvas.KEY_NUM5) {
                    if (action == GameCanvas.GAME_B || keyCode == GameCanvas.KEY_NUM0) {
                        BattleScreen.keyState |= 32;
                    }
                } else {
                    BattleScreen.keyState |= 0x10;
                    if (BattleScreen.appState == 2) {
                        if ((BattleScreen.keyState & 16) == 16) {
                            BattleScreen.keyState &= -17; // ~0x10
                            this.showMenus();
                        }

                        this.render();
                    }
                }
            } else {
                BattleScreen.keyState |= 8;
                if (BattleScreen.appState == 3) {
                    if (this.screenState == 8) {
                        this.selectedEntry = 3;
                    } else if (this.screenState == 12) {
                        ++this.cursorRow;
                        if (this.cursorRow > 684 / (BattleScreen.screenWidthPx - 24) + 1) {
                            this.cursorRow = 0;
                        } else if (this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24) + 0) {
                            if (this.cursorCol > (BattleScreen.screenWidthPx - 24 - 12 - BitmapFont.getWidthFrom((short)59, 0)) / 12) {
                                this.cursorCol = (BattleScreen.screenWidthPx - 24 - 12 - BitmapFont.getWidthFrom((short)59, 0)) / 12;
                            }
                        } else if (this.cursorRow == 684 / (BattleScreen.screenWidthPx - 24) + 1) {
                            if (this.cursorCol < 4) {
                                this.cursorCol = 0;
                            } else {
                                this.cursorCol = (BitmapFont.getWidthFrom((short)58, 0) + 12) / 12 + 1;
                            }
                        }

                        BattleScreen.keyState &= -9; // ~0x08
                    } else {
                        // lastItem is where down wraps back to 0: 5 on the main menu, 3 on the
                        // settings and pause menus, 0 for single-entry screens.
                        byte lastItem;
                        switch(this.screenState) {
                            case 0:
                                lastItem = 5;
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            default:
                                lastItem = 0;
                                break;
                            case 4:
                                lastItem = 3;
                                break;
                            case 7:
                                lastItem = 3;
                                break;
                            case 8:
                                lastItem = 3;
                                this.selectedEntry = 1;
                        }

                        if (this.screenState != 5 && this.screenState != 6 && this.screenState != 9 && this.screenState != 10) {
                            ++this.selectedEntry;
                            if (this.selectedEntry > lastItem) {
                                this.selectedEntry = 0;
                            }
                        }
                    }
                }
            }

        }
    }
	
	/**
	 * On screens 5 and 6 up and down stay set through repeats, so a held key keeps scrolling;
	 * elsewhere a repeat clears them, and a repeat of fire or GAME_B clears that bit, so holding
	 * acts once. Left and right are set again on each repeat.
	 */
	public void keyRepeated(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == GameCanvas.UP || keyCode == GameCanvas.KEY_NUM2 || keyCode == GameCanvas.KEY_STAR) {
            if (this.screenState != 5 && this.screenState != 6) {
                BattleScreen.keyState &= -5; // ~0x04
            }
        } else if (action != GameCanvas.DOWN && keyCode != GameCanvas.KEY_NUM8) {
            if (action == GameCanvas.LEFT || keyCode == GameCanvas.KEY_NUM4) {
                BattleScreen.keyState |= 1;
            } else if (action == GameCanvas.RIGHT || keyCode == GameCanvas.KEY_NUM6) {
                BattleScreen.keyState |= 2;
            } else if (action != GameCanvas.FIRE && keyCode != GameCanvas.KEY_POUND && keyCode != GameCanvas.KEY_NUM5) {
                if (action == GameCanvas.GAME_B || keyCode == GameCanvas.KEY_NUM0) {
                    BattleScreen.keyState &= -33; // ~0x20
                }
            } else {
                BattleScreen.keyState &= -17; // ~0x10
            }
        } else if (this.screenState != 5 && this.screenState != 6) {
            BattleScreen.keyState &= -9; // ~0x08
        }

    }
	
	/**
	 * Clears the bit that keyPressed set for the released key.
	 */
	public void keyReleased(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == GameCanvas.UP || keyCode == GameCanvas.KEY_NUM2 || keyCode == GameCanvas.KEY_STAR) {
            BattleScreen.keyState &= -5; // ~0x04
        } else if (action != GameCanvas.DOWN && keyCode != GameCanvas.KEY_NUM8) {
            if (action == GameCanvas.LEFT || keyCode == GameCanvas.KEY_NUM4) {
                BattleScreen.keyState &= -2;
            } else if (action == GameCanvas.RIGHT || keyCode == GameCanvas.KEY_NUM6) {
                BattleScreen.keyState &= -3;
            } else if (action != GameCanvas.FIRE && keyCode != GameCanvas.KEY_POUND && keyCode != GameCanvas.KEY_NUM5) {
                if (action == GameCanvas.GAME_B || keyCode == GameCanvas.KEY_NUM0) {
                    BattleScreen.keyState &= -33; // ~0x20
                }
            } else {
                BattleScreen.keyState &= -17; // ~0x10
            }
        } else {
            BattleScreen.keyState &= -9; // ~0x08
        }

    }
	
	/**
	 * Dispatches soft commands by label and does nothing while exiting; any other command goes to
	 * BattleScreen.onCommand.
	 */
	public void commandAction(Command c, Displayable d) {
        int wasInGame;
        if (!BattleScreen.exiting) {
            if (c.getLabel() == "Back") {
                if (BattleScreen.appState == 3) {
                    // Back: from the main menu to the title, from pause settings (8) to the pause
                    // menu, from the pause menu (7) back into play, from any other menu screen to
                    // the main menu.
                    if (this.screenState == 0) {
                        this.showTitleScreen();
                    } else if (this.screenState == 8) {
                        this.screenState = 7;
                        this.selectedEntry = 0;
                    } else if (this.screenState == 7) {
                        // appState is set to 6 before setPaused(false) so that call takes its
                        // in-play resume path.
                        BattleScreen.appState = 6;
                        this.setPaused(false);
                        this.unloadAssets();
                        BattleScreen.appState = 6;
                        this.clearCommands();
                        if (!BattleScreen.exiting) {
                            Command pauseCommand = new Command("Pause", Command.BACK, 2);
                            this.menuCommands.addElement(pauseCommand);
                            this.addCommand(pauseCommand);
                        }
                    } else {
                        this.setFullScreenMode(true);
                        this.screenState = 0;
                        this.selectedEntry = 0;
                    }
                }
            } else if (c.getLabel() == "Quit") {
                // Quit: during play it returns to the menus and ends the game; on the title it
                // exits the application.
                if (BattleScreen.appState == 6) {
                    this.loadAssets();
                    this.showMenus();
                    this.stopAudio();
                } else if (BattleScreen.appState == 2) {
                    this.exitGame();
                }
            } else if (c.getLabel() == "Pause") {
                wasInGame = 0;
                // appState is read before setPaused, which can switch it to 3; menu music starts
                // only when the pause came from play.
                if (BattleScreen.appState == 6) {
                    wasInGame = 1;
                }

                this.setPaused(true);
                if (wasInGame != 0) {
                    this.playMusic(this.uiPlayer);
                }
            } else {
                BattleScreen.onCommand(c, d);
            }
        }

    }
	
	/**
	 * Starts one player after stopping all four, when music is on. Every player except clearPlayer
	 * loops without end (loop count -1); clear.mid plays once. A media failure is swallowed,
	 * leaving currentPlayer null as stopMusic set it.
	 */
	public void playMusic(Player player) {
        if (this.musicOn) {
            if (player != null) {
                this.stopMusic();

                try {
                    Class.forName("javax.microedition.media.PlayerListener");
                    if (player != this.clearPlayer) {
                        player.setLoopCount(-1);
                    }

                    player.start();
                    this.currentPlayer = player;
                } catch (Exception e) {
                }

            }
        }
    }
	
	/**
	 * Stops each of the four players that is in the STARTED state; stopped players stay open and
	 * can be started again.
	 */
	public void stopMusic() {
        this.currentPlayer = null;

        try {
            Class.forName("javax.microedition.media.PlayerListener");
            if (this.uiPlayer != null && this.uiPlayer.getState() == Player.STARTED) {
                this.uiPlayer.stop();
            }

            if (this.ingamePlayer != null && this.ingamePlayer.getState() == Player.STARTED) {
                this.ingamePlayer.stop();
            }

            if (this.clearPlayer != null && this.clearPlayer.getState() == Player.STARTED) {
                this.clearPlayer.stop();
            }

            if (this.gameOverPlayer != null && this.gameOverPlayer.getState() == Player.STARTED) {
                this.gameOverPlayer.stop();
            }
        } catch (Exception e) {
        }

    }
	
	/**
	 * Writes two booleans, musicOn then extraOption, as the 2-byte record 1 of the preferences
	 * store, adding the record when the store is empty. In demo mode it only turns music off. The
	 * store is closed in finally even if writing the record fails.
	 */
	private void savePrefs() {
        if (this.demoMode) {
            this.musicOn = false;
        } else {
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                byte[] data = null;
                RecordStore store = RecordStore.openRecordStore("MCPrefsF", true);

                try {
                    dataStream.writeBoolean(this.musicOn);
                    dataStream.writeBoolean(this.extraOption);
                    data = byteStream.toByteArray();
                    dataStream.close();
                    byteStream.close();
                    byteStream = null;
                    dataStream = null;
                    System.gc();
                } catch (IOException e) {
                    this.showError(e.toString());
                }

                try {
                    if (data != null) {
                        if (store.getNumRecords() <= 0) {
                            store.addRecord(data, 0, data.length);
                        } else {
                            store.setRecord(1, data, 0, data.length);
                        }
                    }
                } finally {
                    store.closeRecordStore();
                }
                byteStream = null;
                dataStream = null;
                store = null;
                System.gc();
            } catch (RecordStoreException e) {
                this.showError(e.toString());
            }

        }
    }
	
	/**
	 * Reads the two booleans back in the same order; an empty store gets defaults, music on and
	 * extraOption off, which are saved at once. Demo mode only turns music off.
	 */
	private void loadPrefs() {
        if (this.demoMode) {
            this.musicOn = false;
        } else {
            try {
                RecordStore store = RecordStore.openRecordStore("MCPrefsF", true);
                if (store.getNumRecords() == 0) {
                    this.musicOn = true;
                    this.extraOption = false;
                    // savePrefs opens the store again; a host that does not count nested opens
                    // closes it there, so it is closed first.
                    store.closeRecordStore();
                    this.savePrefs();
                    return;
                } else {
                    try {
                        byte[] record = store.getRecord(1);
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        this.musicOn = dataStream.readBoolean();
                        this.extraOption = dataStream.readBoolean();
                        byteStream.close();
                        dataStream.close();
                        byteStream = null;
                        dataStream = null;
                        record = null;
                        System.gc();
                    } catch (IOException e) {
                        this.showError(e.toString());
                    }
                }

                store.closeRecordStore();
                store = null;
            } catch (RecordStoreException e) {
                this.showError(e.toString());
            }

        }
    }
	
	/**
	 * Stores the table as record 1 of the high-score store: per row an int score then 16 chars, 4
	 * + 32 = 36 bytes, 360 bytes for ten rows. Demo mode writes nothing.
	 */
	private void saveHighScores() {
        if (!this.demoMode) {
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                byte[] data = null;
                RecordStore store = RecordStore.openRecordStore("MCHSF", true);

                try {
                    if (this.highScores != null) {
                        for(int rank = 0; rank < 10; ++rank) {
                            dataStream.writeInt(this.highScores[rank].score);

                            for(int i = 0; i < 16; ++i) {
                                dataStream.writeChar(this.highScores[rank].name[i]);
                            }
                        }
                    }

                    data = byteStream.toByteArray();
                    dataStream.close();
                    byteStream.close();
                    byteStream = null;
                    dataStream = null;
                    System.gc();
                } catch (IOException e) {
                    this.showError(e.toString());
                }

                try {
                    if (data != null) {
                        if (store.getNumRecords() <= 0) {
                            store.addRecord(data, 0, data.length);
                        } else {
                            store.setRecord(1, data, 0, data.length);
                        }
                    }
                } finally {
                    store.closeRecordStore();
                }
                byteStream = null;
                dataStream = null;
                store = null;
                System.gc();
            } catch (RecordStoreException e) {
                this.showError(e.toString());
            }

        }
    }
	
	/**
	 * Reads the table in the layout saveHighScores writes, into the rows loadAssets made; an empty
	 * store gets the current table written instead. Read and store errors are ignored, so on
	 * failure rows keep defaults or partly read values.
	 */
	private void loadHighScores() {
        if (!this.demoMode) {
            try {
                RecordStore store = RecordStore.openRecordStore("MCHSF", true);
                if (store.getNumRecords() == 0) {
                    this.saveHighScores();
                } else {
                    try {
                        byte[] record = store.getRecord(1);
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        if (this.highScores != null) {
                            for(int rank = 0; rank < 10; ++rank) {
                                this.highScores[rank].score = dataStream.readInt();

                                for(int i = 0; i < 16; ++i) {
                                    this.highScores[rank].name[i] = dataStream.readChar();
                                }
                            }
                        }

                        byteStream.close();
                        dataStream.close();
                        byteStream = null;
                        dataStream = null;
                        record = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }

                store.closeRecordStore();
                store = null;
            } catch (RecordStoreException e) {
            }

        }
    }
	
	/**
	 * Restores the default table, 1000 down to 100 with the fixed name, in place and saves it; the
	 * rows must already exist.
	 */
	private void resetHighScores() {
        for(int i = 0; i < 10; ++i) {
            this.highScores[i].score = (10 - i) * 100;
            this.highScores[i].name[0] = 78;
            this.highScores[i].name[1] = 79;
            this.highScores[i].name[2] = 86;
            this.highScores[i].name[3] = 65;
            this.highScores[i].name[4] = 32;
            this.highScores[i].name[5] = 83;
            this.highScores[i].name[6] = 84;
            this.highScores[i].name[7] = 85;
            this.highScores[i].name[8] = 68;
            this.highScores[i].name[9] = 73;
            this.highScores[i].name[10] = 79;
            this.highScores[i].name[11] = 32;
            this.highScores[i].name[12] = 32;
            this.highScores[i].name[13] = 32;
            this.highScores[i].name[14] = 32;
            this.highScores[i].name[15] = 0;
        }

        this.saveHighScores();
    }
	
	/**
	 * Shows text in a modal alarm alert over the current screen, which returns when dismissed.
	 * Nothing shows before start sets the midlet, or while an alert is current, as
	 * Display.setCurrent(Alert, Displayable) does not accept an Alert as the screen to return to.
	 */
	public void showError(String text) {
        if (this.midlet != null) {
            Alert alert = new Alert("Error", text, null, AlertType.ALARM);
            Display display = Display.getDisplay(this.midlet);
            if (display != null) {
                Displayable current = display.getCurrent();
                if (current != null && !(current instanceof Alert)) {
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert, current);
                }
            }

        }
    }
}
