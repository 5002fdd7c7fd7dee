import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class BattleScreen implements SpriteTables {

	public static GameScreen game;

	public static long frameDelta;

	private static int lastTick = 0;

	public static boolean demoMode;

	public static boolean resumedFromSave = false;

	public static boolean exiting = false;

	public static int screenWidth;

	public static int viewHeight;

	public static int screenWidth2;

	public static int screenHeight;

	public static int levelWidth;

	public static int levelHeight;

	public static int levelWidth2;

	public static int groundY;

	public static int keyState;

	public static int unusedCounter = 0;

	public static byte phase = 0;

	public static byte mode = 0;

	private static Image backgroundImage;

	private static int bgOffset;

	private static int bgScrollState;

	private static byte cameraState;

	private static int cameraLimit;

	private static int frameIndex;

	private static int[] levelData;

	private static int hudX;

	private static int hudY;

	private static int hudWidth;

	private static int hudHeight;

	private static short[] enemyFrameTable = { 100, 100, 200, 300,
			300, 400, 400, 500, 600, 700, 800, 900, 900, 900, 1000, 1500 };

	private static final int[] spriteTable = {
			2816, 5888, 2560, 2048, 9, 0, 0, 0,
			2304, 3328, 3328, 2560, 6, 0, 0, 0,
			2048, 5120, 2048, 2560, 6, 0, 0, 0,
			2816, 6400, 2560, 1536, 9, 0, 0, 0,
			1024, 3840, 7168, 3584, 10, 0, 0, 0
	};

	private static final byte[] animTable = {
			0, 0, 0, 0, 14, 14, 14, 14,
			0, 14, 0, 34, 34, 34, 68, 68,
			68, 68, 102, 102, 102, 102, 34
	};

	private static final byte[] frameIndexTable = {
			0, 8, 16, 24, 0, 8, 16, 24,
			32, 32, 40, 12, 24, 36, 0, 12,
			24, 36, 0, 12, 24, 36, 0
	};

	private static final byte[] shotWidth = {
			12, 14, 14, 14, 14, 14, 14, 14,
			14, 17, 18, 34, 34, 34, 34, 34,
			34, 34, 34, 40, 40, 43, 25
	};

	private static final byte[] heightTable = {
			8, 8, 8, 8, 8, 8, 8, 8,
			8, 8, 8, 12, 12, 12, 12, 12,
			12, 12, 12, 12, 12, 12, 12
	};

	private static Image cloudImage;

	private static Image backgroundImage2;

	private static Image effectImage;

	private static Image iconImage;

	private static Sprite playerSprite;

	private static Image ashImage;

	public static Image bannerImage;

	private static Image particleImage;

	private static Image bulletImage;

	private static Image electricImage;

	private static Sprite defaultSprite;

	private static Image effectImage2;

	public static Image[] hudImages;

	private static Image iconImage2;

	private static Image[] images;

	private static Sprite[] enemySprites;

	private static Actor companion;

	private static boolean loaded;

	private static int stageTimer;

	public static char[] numberBuffer;

	private static int[] blockRects;

	private static int[] barriers;

	private static int[] pickupData;

	private static Actor[] players;

	private static Missile[] missiles;

	private static Block[] blockObjects;

	private static Enemy[] enemies2;

	private static Pickup[] pickups;

	private static Burst[] bursts;

	private static Block2[] blocks;

	private static Coin[] coins;

	private static int levelTimer;

	private static byte playerPose;

	private static byte frameBase;

	private static byte cooldown;

	private static boolean reloadNeeded;

	private static boolean paused;

	private static int cameraX;

	private static int cameraY;

	private static int cameraMode;

	private static int cameraTimer;

	private static int backRoom = 8192;

	private static int aheadRoom = 8192;

	private static int leadMarginA = 0;

	private static int leadMarginB = 0;

	private static long startTime;

	private static byte[] shuffleTable = {72, 45,
			17, 90, 79, 89, 13, 16, 78, 11, 84, 93, 35, 15, 55, 68,
			37, 29, 30, 99, 69, 59, 0, 14, 51, 47, 38, 26, 46, 80, 62,
			36, 24, 85, 87, 53, 40, 91, 82, 58, 61, 41, 64, 49, 34, 54,
			8, 70, 31, 4, 75, 10, 32, 2, 63, 42, 27, 74, 39, 88, 7,
			23, 73, 52, 94, 60, 48, 76, 98, 44, 86, 3, 66, 21, 83,
			96, 57, 97, 71, 65, 81, 22, 28, 9, 25, 56, 6, 20, 92,
			18, 33, 77, 12, 1, 19, 50, 67, 95, 43, 5, 100};

	private static int ammo;

	private static Actor player;

	private static Sprite cloudSprite;

	private static byte lives;

	private static int goldAmount;

	private static int nextBonusScore;

	private static byte lastHitIndex;

	private static int comboCount;

	private static int bonusValue;

	private static int bonusTimer;

	private static int chainCount;

	private static int chainTimer;

	private static long lastTapTime;

	private static boolean frozen;

	private static int blinkTimer;

	private static boolean knockedBack = false;

	private static int cursorIndex;

	private static int lastCommand;

	private static boolean firstFrame = true;

	private static int bossX;

	private static int bossY;

	private static int gaugeLevel;

	private static boolean onGround;

	private static boolean bossActive;

	private static int spawnCounter;

	private static Checkpoint[] checkpoints;

	private static int bounceOffset;

	private static int leftHits;

	private static boolean leftDoorOpen;

	private static int hitPoints;

	private static int maxHitPoints;

	private static boolean invulnerable;

	private static int invulnerTimer;

	private static byte animFrame;

	private static int mapX;

	private static int mapY;

	private static int dustLevel;

	private static int ammo2;

	private static int posA;

	private static int bossPhase;

	private static int bossHealth;

	private static int bossTimer;

	private static int dropChance;

	private static boolean flipped;

	private static int leftCooldown;

	private static int groundY2;

	private static byte cachedState;

	private static Particle[] particles;

	private static boolean crashed;

	private static int introTimer;

	private static int outroTimer;

	private static int baseY;

	private static int highScore;

	private static Hazard[] hazards;

	private static boolean hit;

	private static Decoration[] decorations;

	private static int cameraShakeAmount;

	private static int cameraShakeTimer;

	private static boolean active;

	private static Effect2[] effects;

	private static Effect[] effects2;

	/**
	 * Builds every object pool before choosing the start: the demo, a saved record, or a new game
	 * that writes a record at once. Each path leaves phase 7 so the next frame loads the level.
	 */
	public static boolean startGame(GameScreen bootstrap, boolean insterstitial) {
		// Clears all earlier state first; this also sets game to null, so bootstrap must be stored
		// afterwards.
		resetState();
		game = bootstrap;
		players = new Actor[10];
		for (int i = 0; i < 10; i++) {
			players[i] = new Actor();
		}
		missiles = new Missile[16];
		for (int i = 0; i < 16; i++) {
			missiles[i] = new Missile(null);
		}
		blockObjects = new Block[64];
		for (int i = 0; i < 64; i++) {
			blockObjects[i] = new Block(null);
		}
		enemies2 = new Enemy[16];
		for (int i = 0; i < 16; i++) {
			enemies2[i] = new Enemy(null);
		}
		pickups = new Pickup[5];
		for (int i = 0; i < 5; i++) {
			pickups[i] = new Pickup(null);
		}
		hudImages = new Image[5];
		bursts = new Burst[4];
		for (int i = 0; i < 4; i++) {
			bursts[i] = new Burst(null);
		}
		blocks = new Block2[32];
		for (int i = 0; i < 32; i++) {
			blocks[i] = new Block2(null);
		}
		coins = new Coin[8];
		for (int i = 0; i < 8; i++) {
			coins[i] = new Coin(null);
		}
		images = new Image[4];
		enemySprites = new Sprite[4];
		if (numberBuffer == null) {
			numberBuffer = new char[10];
		}
		// The lead margins are the screen size less 32 pixels in fixed point, so the camera
		// scrolls before the player reaches the far edge.
		leadMarginA = screenWidth - 8192;
		leadMarginB = viewHeight - 8192;
		reloadNeeded = true;
		paused = false;
		demoMode = insterstitial;
		resumedFromSave = false;
		if (demoMode) {
			phase = 7;
			frameBase = 0;
		} else if (hasSaveRecord()) {
			loadRecord();
			phase = 7;
			resumedFromSave = true;
		} else {
			frameBase = 0;
			phase = 7;
			saveRecord(true);
		}
		return true;
	}

	/**
	 * Nulls pools and images so they can be collected. Pool sizes here must match the sizes
	 * allocated in startGame.
	 */
	public static void resetState() {
		game = null;
		phase = 0;
		mode = 0;
		lastTick = 0;
		startTime = -1L;
		// Runs before the pools are dropped; resetActors does nothing while players is null.
		resetActors();
		if (missiles != null) {
			for (int i = 0; i < 16; i++) {
				missiles[i] = null;
			}
		}
		missiles = null;
		if (blockObjects != null) {
			for (int i = 0; i < 64; i++) {
				blockObjects[i] = null;
			}
		}
		blockObjects = null;
		if (enemies2 != null) {
			for (int i = 0; i < 16; i++) {
				enemies2[i] = null;
			}
		}
		enemies2 = null;
		if (pickups != null) {
			for (int i = 0; i < 5; i++) {
				pickups[i] = null;
			}
		}
		pickups = null;
		if (bursts != null) {
			for (int i = 0; i < 4; i++) {
				bursts[i] = null;
			}
		}
		bursts = null;
		if (blocks != null) {
			for (int i = 0; i < 32; i++) {
				blocks[i] = null;
			}
		}
		blocks = null;
		if (coins != null) {
			for (int i = 0; i < 8; i++) {
				coins[i] = null;
			}
		}
		coins = null;
		player = null;
		cloudSprite = null;
		lives = 5;
		goldAmount = 0;
		nextBonusScore = 25000;
		lastHitIndex = -1;
		comboCount = 0;
		bonusValue = 0;
		bonusTimer = 0;
		chainCount = 0;
		chainTimer = 0;
		lastTapTime = 0L;
		frozen = true;
		blinkTimer = 0;
		knockedBack = false;
		cursorIndex = 0;
		lastCommand = -1;
		companion = null;
		loaded = false;
		stageTimer = 0;
		numberBuffer = null;
		blockRects = null;
		barriers = null;
		pickupData = null;
		backgroundImage = null;
		bgOffset = 0;
		bgScrollState = 0;
		cameraState = 0;
		cameraLimit = 0;
		frameIndex = 0;
		levelData = null;
		levelTimer = 0;
		playerPose = 1;
		// The per-stage cleanup is chosen by frameBase and runs only while paused; frameBase is
		// cleared after it, so it runs once.
		if (paused) {
			switch (frameBase) {
				case 0 :
					clearEnemies();
					break;
				case 1 :
					clearSegments();
					break;
				case 2 :
					clearHazards();
					break;
				case 3 :
					clearShots();
					break;
				case 4 :
					clearParticles();
					break;
			}
		}
		frameBase = 0;
		cloudImage = null;
		backgroundImage2 = null;
		effectImage = null;
		iconImage = null;
		playerSprite = null;
		ashImage = null;
		bannerImage = null;
		particleImage = null;
		if (hudImages != null) {
			for (int i = 0; i < 5; i++) {
				hudImages[i] = null;
			}
		}
		hudImages = null;
		bulletImage = null;
		electricImage = null;
		defaultSprite = null;
		effectImage2 = null;
		iconImage2 = null;
		if (images != null) {
			images[0] = null;
			images[1] = null;
			images[2] = null;
			images[3] = null;
		}
		images = null;
		if (enemySprites != null) {
			enemySprites[0] = null;
			enemySprites[1] = null;
			enemySprites[2] = null;
			enemySprites[3] = null;
		}
		enemySprites = null;
		cameraY = 0;
		cameraX = 0;
		cameraTimer = 0;
		cameraMode = 0;
		ammo = 16;
		// Asks for collection after all references are dropped, before the next stage loads its
		// images.
		System.gc();
	}

	// Stores the canvas size both in pixels and in 8.8 fixed point.
	public static void setScreenSize(GameCanvas gameCanvas) {
		screenWidth = gameCanvas.getWidth() << 8;
		viewHeight = gameCanvas.getHeight() << 8;
		screenWidth2 = gameCanvas.getWidth();
		screenHeight = gameCanvas.getHeight();
	}

	private static void resetActors() {
		if (players != null) {
			for (int i = 0; i < 10; i++) {
				Actor.setState(players[i], (byte) -2);
				Actor.setTimer(players[i], 0);
				Actor.setFrame(players[i], 0);
				Actor.setIndex(players[i], -1);
				Actor.setBoundW(players[i], 0);
				Actor.setPhase(players[i], (byte) 0);
				Actor.setDirection(players[i],  (byte) 0);
				Actor.setSprite(players[i], null);
				Actor.setSpeed(players[i], 0);
				Actor.setCounter(players[i], 0);
				Actor.setX(players[i], 0);
				Actor.setCooldown(players[i], 0);
				Actor.setHp(players[i], 0);
				Actor.setPower(players[i], 0);
				Actor.setActive(players[i], (byte) 0);
				Actor.setBlink(players[i], (byte) 0);
				Actor.setStance(players[i], (byte) 0);
				// 16384 is 1.0 if scale uses the same 14-bit fraction as its other users; Y and
				// lastHit start at -1, not 0.
				Actor.setScale(players[i], 16384);
				Actor.setTilt(players[i], 0);
				Actor.setShake(players[i], 0);
				Actor.setLayer(players[i], (byte) 0);
				Actor.setFlipped(players[i], false);
				Actor.setTimerB(players[i], 0);
				Actor.setY(players[i], -1);
				Actor.setLastHit(players[i], -1);
			}
		}
	}

	private static void resetBullets() {
		for (int i = 0; i < 16; i++) {
			Missile.setX(missiles[i], 0);
			Missile.setY(missiles[i], 0);
			Missile.setSpeedX(missiles[i], 0);
			Missile.setOwner(missiles[i], (byte) -1);
			Missile.setActive(missiles[i], (byte) 0);
			Missile.setSprite(missiles[i], null);
			Missile.setVisible(missiles[i], (byte) 0);
			Missile.setDamage(missiles[i], 0);
			Missile.setFrame(missiles[i], 0);
			Missile.setTimer(missiles[i], 0);
		}
	}

	private static void resetParticles() {
		for (int i = 0; i < 64; i++) {
			Block.setKind( blockObjects[i], (byte) -1);
			Block.setState( blockObjects[i], (byte) 0);
			Block.setSlot( blockObjects[i], (byte) 0);
			Block.setDelay( blockObjects[i], (byte) 0);
			Block.setLinked( blockObjects[i], (byte) 0);
			Block.setHit( blockObjects[i], (byte) 0);
			Block.setX( blockObjects[i], 0);
			Block.setY( blockObjects[i], 0);
		}
	}

	private static void resetEnemies() {
		for (int i = 0; i < 16; i++) {
			// -1 marks a free slot in every pool reset below.
			Enemy.setAlive(enemies2[i], (byte) -1);
			Enemy.setX(enemies2[i], 0);
			Enemy.setY(enemies2[i], 0);
			Enemy.setHealth(enemies2[i], 0);
			Enemy.setPhase(enemies2[i], 0);
			Enemy.kind(enemies2[i], (byte) 2);
			Enemy.setFiring(enemies2[i], false);
			Enemy.setVisible(enemies2[i], false);
		}
	}

	private static void resetPickups() {
		for (int i = 0; i < 5; i++) {
			Pickup.setActive(pickups[i], (byte) -1);
			Pickup.setType(pickups[i], (byte) 0);
			Pickup.setX(pickups[i], 0);
			Pickup.setY(pickups[i], 0);
			Pickup.setValue(pickups[i], 0);
			Pickup.setTimer(pickups[i], 0);
		}
		if (hudImages != null) {
			for (int i = 0; i < 5; i++) {
				hudImages[i] = null;
			}
		}
	}

	private static void resetPlatforms() {
		for (int i = 0; i < 4; i++) {
			Burst.setActive(bursts[i], (byte) -1);
			Burst.setX(bursts[i], 0);
			Burst.setY(bursts[i], 0);
			Burst.setLife(bursts[i], 0);
			Burst.setSize(bursts[i], 0);
			Burst.setSprite(bursts[i], null);
			Burst.setFrame(bursts[i], (byte) 0);
			Burst.setSpeed(bursts[i], 0);
		}
	}

	private static void resetBlocks() {
		for (int i = 0; i < 32; i++) {
			Block2.setActive(blocks[i], (byte) -1);
			Block2.setX(blocks[i], 0);
			Block2.setY(blocks[i], 0);
			Block2.setWidth(blocks[i], 0);
			Block2.setHeight(blocks[i], 0);
		}
	}

	private static void resetCoins() {
		for (int i = 0; i < 8; i++) {
			Coin.setActive(coins[i], (byte) -1);
			Coin.setX(coins[i], 0);
			Coin.setY(coins[i], 0);
			Coin.setValue(coins[i], 0);
		}
	}

	/**
	 * Returns goldAmount only in phase 6, when the battle is over; -1 means keep running. Phase 0
	 * does nothing and skips rendering.
	 */
	public static int updateFrame() {
		if (phase != 0) {
			if (phase == 4 || phase == 5) {
				updateGame2();
			}
			else if (phase == 6){
				return goldAmount;
			}
			else if (phase == 7) {
				loadLevel();
			}
			else if (phase == 1) {
				// The box layout depends on the kind of the current entry: kinds 10 and 11 place
				// it higher or lower than the default 88.
				int kind = levelData[frameIndex * 4];
				if (kind == 10) {
					hudX = 8;
					hudY = 16;
					hudWidth = screenWidth2 - (hudX << 1);
					hudHeight = screenHeight - hudY - 16;
				}
				else if (kind == 11) {
					hudX = 8;
					hudY = 108;
					hudWidth = screenWidth2 - (hudX << 1);
					hudHeight = screenHeight - hudY - 16;
				}
				else {
					hudX = 8;
					hudY = 88;
					hudWidth = screenWidth2 - (hudX << 1);
					hudHeight = screenHeight - hudY - 16;
				}
				// 0: box opens from its centre line, 1: waits for a key, 2: box closes and the next entry follows
				switch (cameraState) {
					case 0:
						int savedHeight = hudHeight;
						hudY += hudHeight >> 1;
						hudHeight = 1;
						// Grows the opening height by 76800 * frameDelta / 256 fixed-point units;
						// at frameDelta 16 that is 4800, about 18 pixels per call after the shift
						// by 8.
						cameraLimit += 76800L * frameDelta >> 8;
						// A negative start, as set to -32768 when the demo chains into stage 7,
						// delays the opening until the accumulator climbs back to zero; until then
						// the box stays one pixel high.
						if (cameraLimit >= 0) {
						hudHeight = cameraLimit >> 8;
						// The height is capped at twice the room left below the centre line, so
						// the box grows symmetrically about hudY and stops once it fills the space
						// above the 16-pixel bottom margin.
						if (hudHeight > (screenHeight - hudY - 16) << 1) {
							hudHeight = (screenHeight - hudY - 16) << 1;
							cameraState = 1;
							cameraLimit = 0;
						}
						// Moves hudY back up by half the new height so the box stays centred on
						// the line computed above.
						hudY -= hudHeight >> 1;
						break;
						}
						hudHeight = 1;
						hudY += hudHeight >> 1;
						break;
					case 1:
						// Bit 16 of keyState advances the text; it is cleared at once so one press
						// never skips two entries.
						if ((keyState & 16) == 16) {
							keyState &= -17;
							cameraState = 2;
						}
						break;
					case 2:
						savedHeight = hudHeight;
						hudY += hudHeight >> 1;
						hudHeight = 1;
						cameraLimit += 76800L * frameDelta >> 8;
						// Closing subtracts the accumulated amount from the full height saved
						// before hudHeight was forced to 1; the same rate as opening, so a full
						// close takes as long as a full open.
						hudHeight = savedHeight - (cameraLimit >> 8);
						if (hudHeight <= 1) {
							hudHeight = 1;
							cameraState = 0;
							cameraLimit = 0;
							frameIndex++;
							// levelData holds four ints per entry: kind at +0, an icon index at +2
							// and a cutscene index at +3. Stepping past the last group ends the
							// sequence.
							if ((frameIndex * 4) >= levelData.length) {
								cameraState = 0;
								cameraLimit = 0;
								startTime = System.currentTimeMillis();
								if (mode == 6) {
									phase = 6;
								} else {
									// Only in the demo on stage 1 does the sequence chain straight
									// into the stage 7 sequence instead of going to the title
									// phase.
									if (frameBase == 1 && game.demoMode) {
										releaseImages();
										loadStage(7);
										phase = 1;
										mode = 6;
										cameraState = 0;
										// Starts the next opening 128 units of 8.8 fixed point
										// below zero, which holds the box closed for a short pause
										// before it opens.
										cameraLimit = -32768;
									} else {
										mode = 4;
										phase = 3;
									}
									// The Pause command is added only while not exiting, after
									// clearing the old commands, so it appears once per sequence
									// end.
									if (!exiting) {
										game.clearCommands();
										Command command = new Command("Pause", 2, 2);
										game.menuCommands.addElement(command);
										game.addCommand(command);
									}
								}
								// Images and music are released here unless the demo continuation
								// above already reloaded stage 7 images.
								if (frameBase != 1 && !game.demoMode) {
									releaseImages();
									game.stopMusic();
								}
							}
							else {
								// Reload the entry's images only when they differ from the previous entry's
								try {
									// Entry 0 is skipped because it has no previous entry to
									// compare with; -1 in the icon slot means the entry keeps the
									// current images.
									if (frameIndex != 0 && levelData[frameIndex * 4 + 2] != -1)
									{
										// The path strings are compared by reference, so two
										// entries that share the same table element count as equal
										// and skip the reload.
										if (levelData[(frameIndex - 1) * 4 + 2] == -1 || SpriteTables.iconPaths[levelData[(frameIndex - 1) * 4 + 2]] != SpriteTables.iconPaths[levelData[frameIndex * 4 + 2]]) {
											iconImage2 = null;
											// The old image is dropped and collected before the
											// new one is created, so that both are never held at
											// once.
											System.gc();
											iconImage2 = Image.createImage(SpriteTables.iconPaths[levelData[frameIndex * 4 + 2]]);
										}
										if (levelData[(frameIndex - 1) * 4 + 2] == -1 || SpriteTables.cutscenePaths[levelData[(frameIndex - 1) * 4 + 3]] != SpriteTables.cutscenePaths[levelData[frameIndex * 4 + 3]]) {
											backgroundImage = null;
											System.gc();
											backgroundImage = Image.createImage(SpriteTables.cutscenePaths[levelData[frameIndex * 4 + 3]]);
										}
									}
								} catch (Exception e) {}
							}
						}
						hudY -= hudHeight >> 1;
				}
			}
			else if (phase == 8) {
				if (paused) {
					Actor.setSpeed(player, 0);
					phase = 7;
				}
				else {
					int stopX = 0;
					int stopY = 0;
					// Moves up to 90 units per ms in 8.8 fixed point: left on x, down on y. At
					// frameDelta 16 that is 1440 units, about 5.6 pixels.
					int dx = (int) ((-23040L * frameDelta) >> 8);
					int dy = (int) ((23040L * frameDelta) >> 8);
					// Each axis stops independently at bossX or bossY; the phase returns to 7 only
					// once both have arrived.
					if (Actor.getX(player) <= bossX) {
						stopX = 1;
					} else {
						Actor.moveX(player, dx);
					}
					if (Actor.getY(player) >= bossY) {
						stopY = 1;
					} else {
						Actor.moveY(player, dy);
					}
					if (stopX != 0 && stopY != 0) {
						Actor.setSpeed(player, 0);
						phase = 7;
					}
					// The camera follows vertically only when the level is taller than the screen,
					// and is kept within 0 to levelHeight - viewHeight.
					if (groundY > screenHeight) {
						if (Actor.getY(player) < cameraY + aheadRoom) {
							cameraY -= dy;
						}
						if (cameraY < 0)
							cameraY = 0;
						// 8192 is 32 pixels in 8.8 fixed point, the player's size used here for
						// the lead margin.
						if (Actor.getY(player) + 8192 > cameraY + leadMarginB) {
							cameraY += dy;
						}
						if (cameraY > levelHeight - viewHeight)
							cameraY = levelHeight - viewHeight;
					}
					// levelWidth2 is compared in pixels with screenWidth2, while cameraX is
					// clamped in fixed point against levelWidth - screenWidth.
					if (levelWidth2 > screenWidth2) {
						if (dx > 0 && Actor.getX(player) + 8192 > cameraX + leadMarginA) {
							cameraX += dx;
						} else if (dx < 0 && Actor.getX(player) < cameraX + backRoom) {
							cameraX += dx;
						}
						if (cameraX > levelWidth - screenWidth)
							cameraX = levelWidth - screenWidth;
						else if (cameraX < 0)
							cameraX = 0;
					}
				}
			}
			game.render();
			return -1;
		}
		return -1;
	}

	public static void paint2(Graphics grahpics) {
		switch (phase) {
			case 0 :
				if (reloadNeeded)
					game.paintLoading(grahpics);
				break;
			case 1 :
				drawBackground(grahpics);
				break;
			case 3 :
				drawStageTitle(grahpics);
				break;
			case 8 :
				int x = 0;
				int y = 0;
				// On screens larger than 176 by 208 the background is centred horizontally and
				// pinned to the top, with the rest filled black.
				if (screenWidth2 > 176 || screenHeight > 208) {
					grahpics.setClip(0, 0, screenWidth2, screenHeight);
					grahpics.setColor(0);
					grahpics.fillRect(0, 0, screenWidth2, screenHeight);
					if (screenWidth2 > 176) {
						cameraX = ((screenWidth2 - backgroundImage2.getWidth()) >> 1) << 8;
					}
					if (screenHeight > 208) {
						y = 0;
						cameraY = 0;
					}
				}
				grahpics.setClip(0, 0, screenWidth2, screenHeight);
				grahpics.drawImage(backgroundImage2, cameraX >> 8, cameraY >> 8, 20);
				int screenX = (Actor.getX(player) - cameraX) >> 8;
				int screenY = (Actor.getY(player) - cameraY) >> 8;
				// Clips to a 32 by 32 cell and draws the cloud strip shifted 96 pixels left, so
				// only the fourth 32-pixel frame shows.
				grahpics.setClip(screenX, screenY, 32, 32);
				grahpics.drawImage(cloudImage, screenX - 96, screenY, 20);
				BitmapFont.drawIndexed(grahpics, (short)1, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
				break;
			case 4 :
			case 5 :
				// Falls through to the break below; phases 2, 6 and 7 draw nothing.
				paintBattle(grahpics, true);
			case 2 :
			case 6 :
			case 7 :
			default :
				break;
		}
	}
}
