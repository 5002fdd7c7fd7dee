import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BattleScreen implements SpriteTables {

	public static GameScreen game;

	/** Time step of the current frame. */
	public static long frameDelta;

	private static int lastTick = 0;

	public static boolean quickPlay;

	public static boolean resumedFromSave = false;

	public static boolean exiting = false;

	public static int screenWidth;

	public static int viewHeight;

	public static int screenWidthPx;

	public static int screenHeight;

	public static int levelWidth;

	public static int levelHeight;

	public static int levelWidthPx;

	public static int levelHeightPx;

	public static int keyState;

	public static int appState = 0;

	public static byte phase = 0;

	public static byte nextPhase = 0;

	private static Image stageScreenImage;

	private static int bgOffset;

	private static int bgScrollState;

	private static byte boxState;

	private static int boxGrowth;

	private static int frameIndex;

	private static int[] stageFrames;

	private static int boxX;

	private static int boxY;

	private static int boxWidth;

	private static int boxHeight;

	private static short[] bonusItemScores = { 100, 100, 200, 300,
			300, 400, 400, 500, 600, 700, 800, 900, 900, 900, 1000, 1500 };

	private static final byte[] popupImageX = {
			0, 0, 0, 0, 14, 14, 14, 14,
			0, 14, 0, 34, 34, 34, 68, 68,
			68, 68, 102, 102, 102, 102, 34
	};

	private static final byte[] popupImageY = {
			0, 8, 16, 24, 0, 8, 16, 24,
			32, 32, 40, 12, 24, 36, 0, 12,
			24, 36, 0, 12, 24, 36, 0
	};

	private static final byte[] popupWidth = {
			12, 14, 14, 14, 14, 14, 14, 14,
			14, 17, 18, 34, 34, 34, 34, 34,
			34, 34, 34, 40, 40, 43, 25
	};

	private static final byte[] popupHeight = {
			8, 8, 8, 8, 8, 8, 8, 8,
			8, 8, 8, 12, 12, 12, 12, 12,
			12, 12, 12, 12, 12, 12, 12
	};

	private static Image cloudImage;

	private static Image worldBackgroundImage;

	private static Image platformsImage;

	private static Image bubbleImage;

	private static Sprite bubbleSprite;

	private static Image ashImage;

	public static Image hudImage;

	private static Image bonusItemImage;

	private static Image ghostImage;

	private static Image electricImage;

	private static Sprite electricSprite;

	private static Image pointsImage;

	public static Image[] pickupImages;

	private static Image stageIconImage;

	private static Image[] images;

	private static Sprite[] enemySprites;

	private static Actor ghost;

	private static boolean ghostChasing;

	private static int stageTimer;

	public static char[] numberBuffer;

	// block rectangles, 7 ints per block: [1] x, [2] y, [3] width, [4] height
	private static int[] blockRects;

	private static int[] barriers;

	private static int[] sceneryRects;

	private static Actor[] actors;

	private static Missile[] missiles;

	private static Block[] steeringBlocks;

	private static Enemy[] bonusItems;

	private static Pickup[] pickups;

	private static Burst[] bursts;

	private static Block2[] blockEffects;

	private static Coin[] scorePopups;

	// offset of the next level's data in levels.bin
	private static int levelOffset;

	private static byte levelNumber;

	private static byte world;

	private static byte enemiesLeft;

	private static boolean reloadNeeded;

	private static boolean bossLevel;

	private static int cameraX;

	private static int cameraY;

	private static int shakeX;

	private static int shakeY;

	private static int backRoom = 8192;

	private static int aheadRoom = 8192;

	private static int leadMarginX = 0;

	private static int leadMarginY = 0;

	private static long startTime;

	private static byte[] shuffleTable = {72, 45,
			17, 90, 79, 89, 13, 16, 78, 11, 84, 93, 35, 15, 55, 68,
			37, 29, 30, 99, 69, 59, 0, 14, 51, 47, 38, 26, 46, 80, 62,
			36, 24, 85, 87, 53, 40, 91, 82, 58, 61, 41, 64, 49, 34, 54,
			8, 70, 31, 4, 75, 10, 32, 2, 63, 42, 27, 74, 39, 88, 7,
			23, 73, 52, 94, 60, 48, 76, 98, 44, 86, 3, 66, 21, 83,
			96, 57, 97, 71, 65, 81, 22, 28, 9, 25, 56, 6, 20, 92,
			18, 33, 77, 12, 1, 19, 50, 67, 95, 43, 5, 100};

	private static int bossHitsLeft;

	private static Actor player;

	private static Sprite cloudSprite;

	private static byte lives;

	private static int totalScore;

	private static int nextBonusScore;

	private static byte ridingBubbleIndex;

	private static int runSpeedBonus;

	private static int bubbleRateBonus;

	private static int longBubbleRange;

	private static int bubbleSpeedBonus;

	private static int dropTapCount;

	private static long lastTapTime;

	private static boolean frozen;

	private static int blinkTimer;

	private static boolean knockedBack = false;

	private static int knockBackTimer;

	private static int lastCommand;

	private static boolean firstFrame = true;

	private static int playerStartX;

	private static int playerStartY;

	private static int gaugeLevel;

	private static boolean beachBossHurt;

	private static boolean beachBossDefeated;

	private static int beachBossStartY;

	private static Checkpoint[] checkpoints;

	private static int bounceOffset;

	private static int leftDoorHits;

	private static boolean leftDoorHurt;

	private static int leftDoorHurtTimer;

	private static int rightDoorHits;

	private static boolean rightDoorHurt;

	private static int rightDoorHurtTimer;

	private static byte orbAttackStep;

	private static int orbX;

	private static int orbY;

	private static int orbSpread;

	private static int ringAngle0;

	private static int ringAngle1;

	private static int ringAngle2;

	private static int ringTurns0;

	private static int ringTurns1;

	private static int ringTurns2;

	private static boolean orbHurt;

	private static int orbHurtTimer;

	private static int forestBossStartY;

	private static byte pushDirection;

	private static Particle[] particles;

	private static boolean snowBossHurt;

	private static int snowBossRestY;

	private static int columnX;

	private static int columnBaseY;

	private static int columnHeight;

	private static Hazard[] hazards;

	private static boolean prehistoricBossHurt;

	private static Decoration[] decorations;

	private static int mineVolleys;

	private static int lavaBossTopY;

	private static boolean lavaBossHurt;

	private static Effect2[] mines;

	private static Effect[] bossShots;

	/**
	 * Builds every object pool before choosing the start: quick play, a saved record, or a new game
	 * that writes a record at once. Each path leaves phase 7 so the next frame loads the level.
	 */
	public static boolean startGame(GameScreen bootstrap, boolean quickStart) {
		// Clears all earlier state first; this also sets game to null, so bootstrap must be stored
		// afterwards.
		resetState();
		game = bootstrap;
		actors = new Actor[10];
		for (int i = 0; i < 10; i++) {
			actors[i] = new Actor();
		}
		missiles = new Missile[16];
		for (int i = 0; i < 16; i++) {
			missiles[i] = new Missile(null);
		}
		steeringBlocks = new Block[64];
		for (int i = 0; i < 64; i++) {
			steeringBlocks[i] = new Block(null);
		}
		bonusItems = new Enemy[16];
		for (int i = 0; i < 16; i++) {
			bonusItems[i] = new Enemy(null);
		}
		pickups = new Pickup[5];
		for (int i = 0; i < 5; i++) {
			pickups[i] = new Pickup(null);
		}
		pickupImages = new Image[5];
		bursts = new Burst[4];
		for (int i = 0; i < 4; i++) {
			bursts[i] = new Burst(null);
		}
		blockEffects = new Block2[32];
		for (int i = 0; i < 32; i++) {
			blockEffects[i] = new Block2(null);
		}
		scorePopups = new Coin[8];
		for (int i = 0; i < 8; i++) {
			scorePopups[i] = new Coin(null);
		}
		images = new Image[4];
		enemySprites = new Sprite[4];
		if (numberBuffer == null) {
			numberBuffer = new char[10];
		}
		// The lead margins are the screen size less 32 pixels in fixed point, so the camera
		// scrolls before the player reaches the far edge.
		leadMarginX = screenWidth - 8192;
		leadMarginY = viewHeight - 8192;
		reloadNeeded = true;
		bossLevel = false;
		quickPlay = quickStart;
		resumedFromSave = false;
		if (quickPlay) {
			phase = 7;
			world = 0;
		} else if (recordExists()) {
			loadRecord();
			phase = 7;
			resumedFromSave = true;
		} else {
			world = 0;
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
		nextPhase = 0;
		lastTick = 0;
		startTime = -1L;
		// Runs before the pools are dropped; resetActors does nothing while actors is null.
		resetActors();
		if (missiles != null) {
			for (int i = 0; i < 16; i++) {
				missiles[i] = null;
			}
		}
		missiles = null;
		if (steeringBlocks != null) {
			for (int i = 0; i < 64; i++) {
				steeringBlocks[i] = null;
			}
		}
		steeringBlocks = null;
		if (bonusItems != null) {
			for (int i = 0; i < 16; i++) {
				bonusItems[i] = null;
			}
		}
		bonusItems = null;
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
		if (blockEffects != null) {
			for (int i = 0; i < 32; i++) {
				blockEffects[i] = null;
			}
		}
		blockEffects = null;
		if (scorePopups != null) {
			for (int i = 0; i < 8; i++) {
				scorePopups[i] = null;
			}
		}
		scorePopups = null;
		player = null;
		cloudSprite = null;
		lives = 5;
		totalScore = 0;
		nextBonusScore = 25000;
		ridingBubbleIndex = -1;
		runSpeedBonus = 0;
		bubbleRateBonus = 0;
		longBubbleRange = 0;
		bubbleSpeedBonus = 0;
		dropTapCount = 0;
		lastTapTime = 0L;
		frozen = true;
		blinkTimer = 0;
		knockedBack = false;
		knockBackTimer = 0;
		lastCommand = -1;
		ghost = null;
		ghostChasing = false;
		stageTimer = 0;
		numberBuffer = null;
		blockRects = null;
		barriers = null;
		sceneryRects = null;
		stageScreenImage = null;
		bgOffset = 0;
		bgScrollState = 0;
		boxState = 0;
		boxGrowth = 0;
		frameIndex = 0;
		stageFrames = null;
		levelOffset = 0;
		levelNumber = 1;
		// The per-stage cleanup is chosen by world and runs only on a boss level; world is
		// cleared after it, so it runs once.
		if (bossLevel) {
			switch (world) {
				case 0 :
					clearBeachBoss();
					break;
				case 1 :
					clearForestBoss();
					break;
				case 2 :
					clearSnowBoss();
					break;
				case 3 :
					clearPrehistoricBoss();
					break;
				case 4 :
					clearLavaBoss();
					break;
			}
		}
		world = 0;
		cloudImage = null;
		worldBackgroundImage = null;
		platformsImage = null;
		bubbleImage = null;
		bubbleSprite = null;
		ashImage = null;
		hudImage = null;
		bonusItemImage = null;
		if (pickupImages != null) {
			for (int i = 0; i < 5; i++) {
				pickupImages[i] = null;
			}
		}
		pickupImages = null;
		ghostImage = null;
		electricImage = null;
		electricSprite = null;
		pointsImage = null;
		stageIconImage = null;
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
		shakeY = 0;
		shakeX = 0;
		bossHitsLeft = 16;
		// Asks for collection after all references are dropped, before the next stage loads its
		// images.
		System.gc();
	}

	// Stores the canvas size both in pixels and in 8.8 fixed point.
	public static void setScreenSize(GameCanvas gameCanvas) {
		screenWidth = gameCanvas.getWidth() << 8;
		viewHeight = gameCanvas.getHeight() << 8;
		screenWidthPx = gameCanvas.getWidth();
		screenHeight = gameCanvas.getHeight();
	}

	private static void resetActors() {
		if (actors != null) {
			for (int i = 0; i < 10; i++) {
				Actor.setType(actors[i], (byte) -2);
				Actor.setX(actors[i], 0);
				Actor.setY(actors[i], 0);
				Actor.setStoredValue(actors[i], -1);
				Actor.setTimer(actors[i], 0);
				Actor.setAnimation(actors[i], (byte) 0);
				Actor.setFrameIndex(actors[i],  (byte) 0);
				Actor.setSpriteData(actors[i], null);
				Actor.setFrame(actors[i], 0);
				Actor.setAnimTime(actors[i], 0);
				Actor.setHitWidth(actors[i], 0);
				Actor.setHitHeight(actors[i], 0);
				Actor.setHitOffsetX(actors[i], 0);
				Actor.setHitOffsetY(actors[i], 0);
				Actor.setFacing(actors[i], (byte) 0);
				Actor.setLastFacing(actors[i], (byte) 0);
				Actor.setState(actors[i], (byte) 0);
				// As in a fresh Actor, fallDistance starts at 16384, and storedValue, platform and
				// blockIndex start at -1, not 0.
				Actor.setFallDistance(actors[i], 16384);
				Actor.setOriginY(actors[i], 0);
				Actor.setVelocityY(actors[i], 0);
				Actor.setRollIndex(actors[i], (byte) 0);
				Actor.setRecovering(actors[i], false);
				Actor.setPhaseTimer(actors[i], 0);
				Actor.setPlatform(actors[i], -1);
				Actor.setBlockIndex(actors[i], -1);
			}
		}
	}

	private static void resetMissiles() {
		for (int i = 0; i < 16; i++) {
			Missile.setX(missiles[i], 0);
			Missile.setY(missiles[i], 0);
			Missile.setStartX(missiles[i], 0);
			Missile.setState(missiles[i], (byte) -1);
			Missile.setDirection(missiles[i], (byte) 0);
			Missile.setHeldActor(missiles[i], null);
			Missile.setFrame(missiles[i], (byte) 0);
			Missile.setTimer(missiles[i], 0);
			Missile.setCycle(missiles[i], 0);
			Missile.setFloatTime(missiles[i], 0);
		}
	}

	private static void resetSteeringBlocks() {
		for (int i = 0; i < 64; i++) {
			Block.setJumpChance( steeringBlocks[i], (byte) -1);
			Block.setJumpRightChance( steeringBlocks[i], (byte) 0);
			Block.setJumpLeftChance( steeringBlocks[i], (byte) 0);
			Block.setWalkLeftChance( steeringBlocks[i], (byte) 0);
			Block.setJumpUpChance( steeringBlocks[i], (byte) 0);
			Block.setWalkRightChance( steeringBlocks[i], (byte) 0);
			Block.setX( steeringBlocks[i], 0);
			Block.setY( steeringBlocks[i], 0);
		}
	}

	private static void resetBonusItems() {
		for (int i = 0; i < 16; i++) {
			// -1 marks a free slot in every pool reset below.
			Enemy.setKind(bonusItems[i], (byte) -1);
			Enemy.setAge(bonusItems[i], 0);
			Enemy.setX(bonusItems[i], 0);
			Enemy.setY(bonusItems[i], 0);
			Enemy.setSpeed(bonusItems[i], 0);
			Enemy.setDirection(bonusItems[i], (byte) 2);
			Enemy.setActive(bonusItems[i], false);
			Enemy.setCollidable(bonusItems[i], false);
		}
	}

	private static void resetPickups() {
		for (int i = 0; i < 5; i++) {
			Pickup.setKind(pickups[i], (byte) -1);
			Pickup.setFrame(pickups[i], (byte) 0);
			Pickup.setTimer(pickups[i], 0);
			Pickup.setDelay(pickups[i], 0);
			Pickup.setX(pickups[i], 0);
			Pickup.setY(pickups[i], 0);
		}
		if (pickupImages != null) {
			for (int i = 0; i < 5; i++) {
				pickupImages[i] = null;
			}
		}
	}

	private static void resetBursts() {
		for (int i = 0; i < 4; i++) {
			Burst.setKind(bursts[i], (byte) -1);
			Burst.setX(bursts[i], 0);
			Burst.setY(bursts[i], 0);
			Burst.setVelocityX(bursts[i], 0);
			Burst.setVelocityY(bursts[i], 0);
			Burst.setOwner(bursts[i], null);
			Burst.setFrame(bursts[i], (byte) 0);
			Burst.setAge(bursts[i], 0);
		}
	}

	private static void resetBlockEffects() {
		for (int i = 0; i < 32; i++) {
			Block2.setFrame(blockEffects[i], (byte) -1);
			Block2.setAge(blockEffects[i], 0);
			Block2.setX(blockEffects[i], 0);
			Block2.setY(blockEffects[i], 0);
			Block2.setAnimTime(blockEffects[i], 0);
		}
	}

	private static void resetScorePopups() {
		for (int i = 0; i < 8; i++) {
			Coin.setType(scorePopups[i], (byte) -1);
			Coin.setX(scorePopups[i], 0);
			Coin.setY(scorePopups[i], 0);
			Coin.setAge(scorePopups[i], 0);
		}
	}

	/**
	 * Returns totalScore only in phase 6, when the battle is over; -1 means keep running. Phase 0
	 * does nothing and skips rendering.
	 */
	public static int updateFrame() {
		if (phase != 0) {
			if (phase == 4 || phase == 5) {
				updateBattle();
			}
			else if (phase == 6){
				return totalScore;
			}
			else if (phase == 7) {
				loadLevel();
			}
			else if (phase == 1) {
				// The box layout depends on the kind of the current entry: kinds 10 and 11 place
				// it higher or lower than the default 88.
				int kind = stageFrames[frameIndex * 4];
				if (kind == 10) {
					boxX = 8;
					boxY = 16;
					boxWidth = screenWidthPx - (boxX << 1);
					boxHeight = screenHeight - boxY - 16;
				}
				else if (kind == 11) {
					boxX = 8;
					boxY = 108;
					boxWidth = screenWidthPx - (boxX << 1);
					boxHeight = screenHeight - boxY - 16;
				}
				else {
					boxX = 8;
					boxY = 88;
					boxWidth = screenWidthPx - (boxX << 1);
					boxHeight = screenHeight - boxY - 16;
				}
				// 0: box opens from its centre line, 1: waits for a key, 2: box closes and the next entry follows
				switch (boxState) {
					case 0:
						int savedHeight;
						boxY += boxHeight >> 1;
						boxHeight = 1;
						// Grows the opening height by 76800 * frameDelta / 256 fixed-point units;
						// at frameDelta 16 that is 4800, about 18 pixels per call after the shift
						// by 8.
						boxGrowth += 76800L * frameDelta >> 8;
						// A negative start, as set to -32768 when the demo chains into stage 7,
						// delays the opening until the accumulator climbs back to zero; until then
						// the box stays one pixel high.
						if (boxGrowth >= 0) {
						boxHeight = boxGrowth >> 8;
						// The height is capped at twice the room left below the centre line, so
						// the box grows symmetrically about boxY and stops once it fills the space
						// above the 16-pixel bottom margin.
						if (boxHeight > (screenHeight - boxY - 16) << 1) {
							boxHeight = (screenHeight - boxY - 16) << 1;
							boxState = 1;
							boxGrowth = 0;
						}
						// Moves boxY back up by half the new height so the box stays centred on
						// the line computed above.
						boxY -= boxHeight >> 1;
						break;
						}
						boxHeight = 1;
						boxY += boxHeight >> 1;
						break;
					case 1:
						// Bit 16 of keyState advances the text; it is cleared at once so one press
						// never skips two entries.
						if ((keyState & 16) == 16) {
							keyState &= -17;
							boxState = 2;
						}
						break;
					case 2:
						savedHeight = boxHeight;
						boxY += boxHeight >> 1;
						boxHeight = 1;
						boxGrowth += 76800L * frameDelta >> 8;
						// Closing subtracts the accumulated amount from the full height saved
						// before boxHeight was forced to 1; the same rate as opening, so a full
						// close takes as long as a full open.
						boxHeight = savedHeight - (boxGrowth >> 8);
						if (boxHeight <= 1) {
							boxHeight = 1;
							boxState = 0;
							boxGrowth = 0;
							frameIndex++;
							// stageFrames holds four ints per entry: kind at +0, an icon index at +2
							// and a cutscene index at +3. Stepping past the last group ends the
							// sequence.
							if ((frameIndex * 4) >= stageFrames.length) {
								boxState = 0;
								boxGrowth = 0;
								startTime = System.currentTimeMillis();
								if (nextPhase == 6) {
									phase = 6;
								} else {
									// Only in the demo on stage 1 does the sequence chain straight
									// into the stage 7 sequence instead of going to the title
									// phase.
									if (world == 1 && game.demoMode) {
										releaseStageScreenImages();
										loadStageScreen(7);
										phase = 1;
										nextPhase = 6;
										boxState = 0;
										// Starts the next opening 128 units of 8.8 fixed point
										// below zero, which holds the box closed for a short pause
										// before it opens.
										boxGrowth = -32768;
									} else {
										nextPhase = 4;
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
								if (world != 1 || !game.demoMode) {
									releaseStageScreenImages();
									game.stopMusic();
								}
							}
							else {
								// Reload the entry's images only when they differ from the previous entry's
								try {
									// Entry 0 is skipped because it has no previous entry to
									// compare with; -1 in the icon slot means the entry keeps the
									// current images.
									if (frameIndex != 0 && stageFrames[frameIndex * 4 + 2] != -1)
									{
										// The path strings are compared by reference, so two
										// entries that share the same table element count as equal
										// and skip the reload.
										if (stageFrames[(frameIndex - 1) * 4 + 2] == -1 || SpriteTables.iconPaths[stageFrames[(frameIndex - 1) * 4 + 2]] != SpriteTables.iconPaths[stageFrames[frameIndex * 4 + 2]]) {
											stageIconImage = null;
											// The old image is dropped and collected before the
											// new one is created, so that both are never held at
											// once.
											System.gc();
											stageIconImage = Image.createImage(SpriteTables.iconPaths[stageFrames[frameIndex * 4 + 2]]);
										}
										if (stageFrames[(frameIndex - 1) * 4 + 2] == -1 || SpriteTables.cutscenePaths[stageFrames[(frameIndex - 1) * 4 + 3]] != SpriteTables.cutscenePaths[stageFrames[frameIndex * 4 + 3]]) {
											stageScreenImage = null;
											System.gc();
											stageScreenImage = Image.createImage(SpriteTables.cutscenePaths[stageFrames[frameIndex * 4 + 3]]);
										}
									}
								} catch (Exception e) {}
							}
						}
						boxY -= boxHeight >> 1;
				}
			}
			else if (phase == 8) {
				if (bossLevel) {
					Actor.setFrame(player, 0);
					phase = 7;
				}
				else {
					int stopX = 0;
					int stopY = 0;
					// Moves up to 90 units per ms in 8.8 fixed point: left on x, down on y. At
					// frameDelta 16 that is 1440 units, about 5.6 pixels.
					int dx = (int) ((-23040L * frameDelta) >> 8);
					int dy = (int) ((23040L * frameDelta) >> 8);
					// Each axis stops independently at playerStartX or playerStartY; the phase returns to 7 only
					// once both have arrived.
					if (Actor.getX(player) <= playerStartX) {
						stopX = 1;
					} else {
						Actor.addX(player, dx);
					}
					if (Actor.getY(player) >= playerStartY) {
						stopY = 1;
					} else {
						Actor.addY(player, dy);
					}
					if (stopX != 0 && stopY != 0) {
						Actor.setFrame(player, 0);
						phase = 7;
					}
					// The camera follows vertically only when the level is taller than the screen,
					// and is kept within 0 to levelHeight - viewHeight.
					if (levelHeightPx > screenHeight) {
						if (dy < 0 && Actor.getY(player) < cameraY + aheadRoom) {
							cameraY += dy;
						}
						if (cameraY < 0)
							cameraY = 0;
						// 8192 is 32 pixels in 8.8 fixed point, the player's size used here for
						// the lead margin.
						if (Actor.getY(player) + 8192 > cameraY + leadMarginY) {
							cameraY += dy;
						}
						if (cameraY > levelHeight - viewHeight)
							cameraY = levelHeight - viewHeight;
					}
					// levelWidthPx is compared in pixels with screenWidthPx, while cameraX is
					// clamped in fixed point against levelWidth - screenWidth.
					if (levelWidthPx > screenWidthPx) {
						if (dx > 0 && Actor.getX(player) + 8192 > cameraX + leadMarginX) {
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

	public static void paintFrame(Graphics g) {
		switch (phase) {
			case 0 :
				if (reloadNeeded)
					game.paintLoading(g);
				break;
			case 1 :
				drawStageScreen(g);
				break;
			case 3 :
				drawStageTitle(g);
				break;
			case 8 :
				// On screens larger than 176 by 208 the background is centred horizontally and
				// pinned to the top, with the rest filled black.
				if (screenWidthPx > 176 || screenHeight > 208) {
					g.setClip(0, 0, screenWidthPx, screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, screenWidthPx, screenHeight);
					if (screenWidthPx > 176) {
						cameraX = -(((screenWidthPx - worldBackgroundImage.getWidth()) >> 1) << 8);
					}
					if (screenHeight > 208) {
						cameraY = 0;
					}
				}
				g.setClip(0, 0, screenWidthPx, screenHeight);
				g.drawImage(worldBackgroundImage, -cameraX >> 8, -cameraY >> 8, Graphics.TOP | Graphics.LEFT);
				int screenX = (Actor.getX(player) - cameraX) >> 8;
				int screenY = (Actor.getY(player) - cameraY) >> 8;
				// Clips to a 32 by 32 cell and draws the cloud strip shifted 96 pixels left, so
				// only the fourth 32-pixel frame shows.
				g.setClip(screenX, screenY, 32, 32);
				g.drawImage(cloudImage, screenX - 96, screenY, Graphics.TOP | Graphics.LEFT);
				BitmapFont.drawIndexed(g, (short)1, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
				break;
			case 4 :
			case 5 :
				// Falls through to the break below; phases 2, 6 and 7 draw nothing.
				paintBattle(g, true);
			case 2 :
			case 6 :
			case 7 :
			default :
				break;
		}
	}

    private static int tickCount;

    /**
     * Starts the next level. It cleans up after a boss level, moves the level and world counters
     * on, then either shows a stage screen or reads the level from levels.bin and readies it for
     * play.
     */
    private static void loadLevel() {
        pushDirection = -1;
        // bossLevel still describes the level just finished here. Each world has its own boss
        // cleanup, chosen by world, and the flag is cleared only afterwards.
        if (bossLevel) {
            switch (world) {
                case 0:
                    clearBeachBoss();
                    break;
                case 1:
                    clearForestBoss();
                    break;
                case 2:
                    clearSnowBoss();
                    break;
                case 3:
                    clearPrehistoricBoss();
                    break;
                case 4:
                    clearLavaBoss();
            }
        }

        bossLevel = false;
        if (quickPlay) {
            ++levelNumber;
            // levelNumber counts levels. A world ends once it passes 11 + world * 10, so world
            // 0 ends after level 11 and world 1 after level 21.
            if (levelNumber > 11 + world * 10) {
                ++world;
                reloadNeeded = true;
            }
        } else if (resumedFromSave) {
            ++levelNumber;
            reloadNeeded = true;
        } else if (++levelNumber > 11 + world * 10) {
            ++world;
            reloadNeeded = true;
            // A record is saved only for world changes up to level 50. Past that point the branch
            // below loads stage 6.
            if (levelNumber <= 50) {
                saveRecord(false);
            }
        }

        // In demo mode, reaching world 1 goes to the stage screen instead of loading level data.
        if (world == 1 && game.demoMode) {
            loadStageScreen(world);
            phase = 1;
            boxState = 0;
            boxGrowth = -32768;
        } else if (levelNumber > 51) {
            loadStageScreen(6);
            phase = 1;
            boxState = 0;
            boxGrowth = -32768;
            nextPhase = 6;
        } else {
            // Releasing the old world's images before gc leaves room to load the next world's
            // images.
            if (reloadNeeded) {
                game.stopMusic();
                worldBackgroundImage = null;
                electricImage = null;
                electricSprite = null;
                platformsImage = null;
                if (images != null) {
                    images[0] = null;
                    images[1] = null;
                    images[2] = null;
                    images[3] = null;
                }

                if (enemySprites != null) {
                    enemySprites[0] = null;
                    enemySprites[1] = null;
                    enemySprites[2] = null;
                    enemySprites[3] = null;
                }
            }

            System.gc();
            if (reloadNeeded) {
                game.loadLoadBar();
            }

            // All level state is reset before reading, so no records from the previous level
            // survive a shorter level.
            resetSteeringBlocks();
            ghostChasing = false;
            phase = 0;
            blockRects = null;
            barriers = null;
            sceneryRects = null;
            resetPickups();
            resetBonusItems();
            resetBursts();
            resetMissiles();
            resetBlockEffects();
            resetScorePopups();
            resetActors();
            System.gc();

            try {
                // The file is reopened on every call, and levelOffset bytes are skipped to reach
                // this level.
                DataInputStream levelInput = new DataInputStream(game.getClass().getResourceAsStream("/levels.bin"));
                // skip the levels before this one
                levelInput.skipBytes(levelOffset);
                // each section starts with its record count
                byte blockCount = levelInput.readByte();
                // Counts are read as signed bytes, so any section holding more than 127 records
                // would come back negative.
                int totalCount = blockCount;
                // levelOffset moves past this level's bytes as each count is read, so the next call
                // can skip straight to the following level. Each section adds one count byte plus
                // count * record size. For example, counts 2, 1, 0, 3, 1, 2 add 7 + 4 + 1 + 25 + 5
                // + 9 = 51 bytes.
                ++levelOffset;

                // Each 3-byte record on disk expands to 7 ints in memory. The last four ints come
                // from the type switch below, not from the file.
                blockRects = new int[blockCount * 7];
                int blockBytes = blockCount * 3;
                levelOffset += blockBytes;
                byte barrierCount = levelInput.readByte();
                totalCount += barrierCount;
                ++levelOffset;
                barriers = new int[barrierCount * 7];
                int barrierBytes = barrierCount * 3;
                levelOffset += barrierBytes;
                byte itemCount = levelInput.readByte();
                totalCount += itemCount;
                ++levelOffset;
                sceneryRects = new int[itemCount * 7];
                int itemBytes = itemCount * 3;
                levelOffset += itemBytes;
                byte blockObjectCount = levelInput.readByte();
                totalCount += blockObjectCount;
                ++levelOffset;
                levelOffset += blockObjectCount * 8;
                byte pickupCount = levelInput.readByte();
                totalCount += pickupCount;
                ++levelOffset;
                levelOffset += pickupCount * 4;
                enemiesLeft = 0;
                byte actorCount = levelInput.readByte();
                totalCount += actorCount;
                ++levelOffset;
                levelOffset += actorCount * 4;
                // The + binds before <<, so this is 6553600 / ((totalCount + 14) * 256), which
                // equals 25600 / (totalCount + 14). With 36 records the step is 25600 / 50 = 512.
                // About totalCount + 14 calls to advanceLoad then add up to roughly 25600 (100 <<
                // 8), which is one full load bar.
                int progressStep = 6553600 / (totalCount + 14 << 8);

                // every record holds type, x, y, width, height and the frame position in the image
                int pos = 0;

                for (int n = 0; n < blockBytes; n += 3) {
                    blockRects[pos] = levelInput.readUnsignedByte();
                    // Coordinates are stored as whole pixels and kept as fixed point with 8
                    // fraction bits, so 10 px becomes 2560.
                    blockRects[pos + 1] = levelInput.readUnsignedByte() << 8;
                    blockRects[pos + 2] = levelInput.readUnsignedByte() << 8;
                    switch (blockRects[pos]) {
                        case 0:
                            // Sizes are also fixed point: 4096 is 16 px and 2048 is 8 px. The last
                            // two values are the frame position in the image. A type with no case
                            // keeps zeros in these slots.
                            blockRects[pos + 3] = 4096;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 0;
                            blockRects[pos + 6] = 32;
                            break;
                        case 1:
                            blockRects[pos + 3] = 6144;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 16;
                            blockRects[pos + 6] = 32;
                            break;
                        case 2:
                            blockRects[pos + 3] = 8192;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 80;
                            blockRects[pos + 6] = 8;
                            break;
                        case 3:
                            blockRects[pos + 3] = 10240;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 40;
                            blockRects[pos + 6] = 32;
                            break;
                        case 4:
                            blockRects[pos + 3] = 12288;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 64;
                            blockRects[pos + 6] = 0;
                            break;
                        case 5:
                            blockRects[pos + 3] = 14336;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 80;
                            blockRects[pos + 6] = 32;
                            break;
                        case 6:
                            blockRects[pos + 3] = 16384;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 0;
                            blockRects[pos + 6] = 0;
                            break;
                        case 7:
                            blockRects[pos + 3] = 20480;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 0;
                            blockRects[pos + 6] = 8;
                            break;
                        case 8:
                            blockRects[pos + 3] = 24576;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 0;
                            blockRects[pos + 6] = 16;
                            break;
                        case 9:
                            blockRects[pos + 3] = 28672;
                            blockRects[pos + 4] = 2048;
                            blockRects[pos + 5] = 0;
                            blockRects[pos + 6] = 24;
                    }

                    // The load bar only advances when a new world is being loaded (reloadNeeded),
                    // because that is the only time the bar is shown.
                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    pos += 7;
                }

                pos = 0;

                for (int n = 0; n < barrierBytes; n += 3) {
                    barriers[pos] = levelInput.readUnsignedByte();
                    barriers[pos + 1] = levelInput.readUnsignedByte() << 8;
                    barriers[pos + 2] = levelInput.readUnsignedByte() << 8;
                    // This section uses types 10 to 14, and the item section below uses 15 and 16.
                    // The type numbering is shared across the three sections.
                    switch (barriers[pos]) {
                        case 10:
                            barriers[pos + 3] = 2048;
                            barriers[pos + 4] = 2048;
                            barriers[pos + 5] = 112;
                            barriers[pos + 6] = 0;
                            break;
                        case 11:
                            barriers[pos + 3] = 2048;
                            barriers[pos + 4] = 4096;
                            barriers[pos + 5] = 112;
                            barriers[pos + 6] = 8;
                            break;
                        case 12:
                            barriers[pos + 3] = 2048;
                            barriers[pos + 4] = 8192;
                            barriers[pos + 5] = 120;
                            barriers[pos + 6] = 0;
                            break;
                        case 13:
                            barriers[pos + 3] = 2048;
                            barriers[pos + 4] = 4096;
                            barriers[pos + 5] = 128;
                            barriers[pos + 6] = 16;
                            break;
                        case 14:
                            barriers[pos + 3] = 2048;
                            barriers[pos + 4] = 4096;
                            barriers[pos + 5] = 128;
                            barriers[pos + 6] = 0;
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    pos += 7;
                }

                pos = 0;

                for (int n = 0; n < itemBytes; n += 3) {
                    sceneryRects[pos] = levelInput.readUnsignedByte();
                    sceneryRects[pos + 1] = levelInput.readUnsignedByte() << 8;
                    sceneryRects[pos + 2] = levelInput.readUnsignedByte() << 8;
                    switch (sceneryRects[pos]) {
                        case 15:
                            sceneryRects[pos + 3] = 2048;
                            sceneryRects[pos + 4] = 2048;
                            sceneryRects[pos + 5] = 104;
                            sceneryRects[pos + 6] = 16;
                            break;
                        case 16:
                            sceneryRects[pos + 3] = 2048;
                            sceneryRects[pos + 4] = 2048;
                            sceneryRects[pos + 5] = 96;
                            sceneryRects[pos + 6] = 16;
                            break;
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    pos += 7;
                }

                // Moving-block records are read only when there are at most 64 of them. Each
                // record is 8 bytes: six signed bytes, then x and y in pixels.
                if (blockObjectCount <= 64) {
                    for (int n = 0; n < blockObjectCount; ++n) {
                        Block.setJumpChance(steeringBlocks[n], levelInput.readByte());
                        Block.setJumpRightChance(steeringBlocks[n], levelInput.readByte());
                        Block.setJumpLeftChance(steeringBlocks[n], levelInput.readByte());
                        Block.setWalkLeftChance(steeringBlocks[n], levelInput.readByte());
                        Block.setJumpUpChance(steeringBlocks[n], levelInput.readByte());
                        Block.setWalkRightChance(steeringBlocks[n], levelInput.readByte());
                        Block.setX(steeringBlocks[n], levelInput.readUnsignedByte() << 8);
                        Block.setY(steeringBlocks[n], levelInput.readUnsignedByte() << 8);
                        if (reloadNeeded) {
                            game.advanceLoad(progressStep);
                        }
                    }
                }

                for (int n = 0; n < pickupCount; ++n) {
                    Pickup.setKind(pickups[n], levelInput.readByte());
                    Pickup.setX(pickups[n], levelInput.readUnsignedByte() << 8);
                    Pickup.setY(pickups[n], levelInput.readUnsignedByte() << 8);
                    Pickup.setDelay(pickups[n], levelInput.readUnsignedByte() << 8);
                    Pickup.setFrame(pickups[n], (byte) 0);
                    Pickup.setTimer(pickups[n], 0);
                    // A pickup icon that fails to load is silently left null in pickupImages. Each
                    // icon is loaded only once per type and is kept across levels.
                    try {
                        switch (Pickup.getKind(pickups[n])) {
                            case 0:
                                if (pickupImages[Pickup.getKind(pickups[n])] == null) {
                                    pickupImages[Pickup.getKind(pickups[n])] = Image.createImage("/pupshoes.png");
                                }
                                break;
                            case 1:
                                if (pickupImages[Pickup.getKind(pickups[n])] == null) {
                                    pickupImages[Pickup.getKind(pickups[n])] = Image.createImage("/pupspeed.png");
                                }
                                break;
                            case 2:
                                if (pickupImages[Pickup.getKind(pickups[n])] == null) {
                                    pickupImages[Pickup.getKind(pickups[n])] = Image.createImage("/puprapid.png");
                                }
                                break;
                            case 3:
                                if (pickupImages[Pickup.getKind(pickups[n])] == null) {
                                    pickupImages[Pickup.getKind(pickups[n])] = Image.createImage("/pupdist.png");
                                }
                                break;
                            case 4:
                                if (pickupImages[Pickup.getKind(pickups[n])] == null) {
                                    pickupImages[Pickup.getKind(pickups[n])] = Image.createImage("/icon.png");
                                }
                                break;
                        }
                    } catch (Exception ignored) {
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }
                }

                try {
                    if (cloudImage == null) {
                        cloudImage = Image.createImage("/cloud.png");
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    if (bubbleImage == null) {
                        bubbleImage = Image.createImage("/starsclouds.png");
                    }

                    // MIDP Sprite needs the image size to be a multiple of the 32x32 frame, or the
                    // constructor throws. That exception would land in the IMG handler below.
                    if (bubbleSprite == null) {
                        bubbleSprite = new Sprite(bubbleImage, 32, 32);
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    if (ashImage == null) {
                        ashImage = Image.createImage("/ash.png");
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    if (hudImage == null) {
                        hudImage = Image.createImage("/hud.png");
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    if (bonusItemImage == null) {
                        bonusItemImage = Image.createImage("/pickups.png");
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    if (ghostImage == null) {
                        ghostImage = Image.createImage("/ghost.png");
                    }

                    if (ghost == null) {
                        ghost = new Actor();
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    if (pointsImage == null) {
                        pointsImage = Image.createImage("/points.png");
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }

                    // World graphics are reloaded only when the world changes. They were released
                    // earlier in this call under the same reloadNeeded condition.
                    if (reloadNeeded) {
                        switch (world) {
                            case 0:
                                worldBackgroundImage = Image.createImage("/beach.png");
                                game.advanceLoad(progressStep);
                                platformsImage = Image.createImage("/platformsbeach.png");
                                game.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    electricImage = Image.createImage("/elecbeach.png");
                                    electricSprite = new Sprite(electricImage, 32, 32);
                                    game.advanceLoad(progressStep);
                                    images[0] = Image.createImage("/crab.png");
                                    game.advanceLoad(progressStep);
                                    images[1] = Image.createImage("/turtle.png");
                                    game.advanceLoad(progressStep);
                                    images[2] = Image.createImage("/hermitcrab.png");
                                    game.advanceLoad(progressStep);
                                    images[3] = Image.createImage("/pelican.png");
                                    game.advanceLoad(progressStep);
                                } else {
                                    // This skips the five steps the enemy images would have used,
                                    // so the bar total stays the same.
                                    game.advanceLoad(progressStep * 5);
                                }
                                break;
                            case 1:
                                worldBackgroundImage = Image.createImage("/forest.png");
                                game.advanceLoad(progressStep);
                                platformsImage = Image.createImage("/platformsforest.png");
                                game.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    electricImage = Image.createImage("/elecforest.png");
                                    electricSprite = new Sprite(electricImage, 32, 32);
                                    game.advanceLoad(progressStep);
                                    images[0] = Image.createImage("/snake.png");
                                    game.advanceLoad(progressStep);
                                    images[1] = Image.createImage("/bug.png");
                                    game.advanceLoad(progressStep);
                                    images[2] = Image.createImage("/grub.png");
                                    game.advanceLoad(progressStep);
                                    images[3] = Image.createImage("/bee.png");
                                    game.advanceLoad(progressStep);
                                } else {
                                    game.advanceLoad(progressStep * 5);
                                }
                                break;
                            case 2:
                                worldBackgroundImage = Image.createImage("/snow.png");
                                game.advanceLoad(progressStep);
                                platformsImage = Image.createImage("/platformssnow.png");
                                game.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    electricImage = Image.createImage("/elecsnow.png");
                                    electricSprite = new Sprite(electricImage, 32, 32);
                                    game.advanceLoad(progressStep);
                                    images[0] = Image.createImage("/penguin.png");
                                    game.advanceLoad(progressStep);
                                    images[1] = Image.createImage("/polarbear.png");
                                    game.advanceLoad(progressStep);
                                    images[2] = Image.createImage("/seal.png");
                                    game.advanceLoad(progressStep);
                                    images[3] = Image.createImage("/walrus.png");
                                    game.advanceLoad(progressStep);
                                } else {
                                    game.advanceLoad(progressStep * 5);
                                }
                                break;
                            case 3:
                                worldBackgroundImage = Image.createImage("/prehistoric.png");
                                game.advanceLoad(progressStep);
                                platformsImage = Image.createImage("/platformsprehistoric.png");
                                game.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    electricImage = Image.createImage("/elecprehistoric.png");
                                    electricSprite = new Sprite(electricImage, 32, 32);
                                    game.advanceLoad(progressStep);
                                    images[0] = Image.createImage("/pterodactyl.png");
                                    game.advanceLoad(progressStep);
                                    images[1] = Image.createImage("/triceratops.png");
                                    game.advanceLoad(progressStep);
                                    images[2] = Image.createImage("/trex.png");
                                    game.advanceLoad(progressStep);
                                    images[3] = Image.createImage("/steggosaurus.png");
                                    game.advanceLoad(progressStep);
                                } else {
                                    game.advanceLoad(progressStep * 5);
                                }
                                break;
                            case 4:
                                worldBackgroundImage = Image.createImage("/lava.png");
                                game.advanceLoad(progressStep);
                                platformsImage = Image.createImage("/platformslava.png");
                                game.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    electricImage = Image.createImage("/eleclava.png");
                                    electricSprite = new Sprite(electricImage, 32, 32);
                                    game.advanceLoad(progressStep);
                                    images[0] = Image.createImage("/flame.png");
                                    game.advanceLoad(progressStep);
                                    images[1] = Image.createImage("/rockmonster.png");
                                    game.advanceLoad(progressStep);
                                    images[2] = Image.createImage("/fireslug.png");
                                    game.advanceLoad(progressStep);
                                    images[3] = Image.createImage("/dragon.png");
                                    game.advanceLoad(progressStep);
                                } else {
                                    game.advanceLoad(progressStep * 5);
                                }
                        }

                        // The level size is kept twice: in fixed point for movement and in plain
                        // pixels for drawing.
                        levelWidth = worldBackgroundImage.getWidth() << 8;
                        levelHeight = worldBackgroundImage.getHeight() << 8;
                        levelWidthPx = worldBackgroundImage.getWidth();
                        levelHeightPx = worldBackgroundImage.getHeight();
                        if (!bossLevel) {
                            enemySprites[0] = new Sprite(images[0], 32, 32);
                            enemySprites[1] = new Sprite(images[1], 32, 32);
                            enemySprites[2] = new Sprite(images[2], 32, 32);
                            enemySprites[3] = new Sprite(images[3], 32, 32);
                        }
                    }
                } catch (Exception imageError) {
                    // The IMG and DIS prefixes tell image failures apart from data failures.
                    // Returning here leaves the level half reset, with reloadNeeded still set.
                    game.showError(("IMG" + imageError.toString()));
                    return;
                }

                // once the player record is read, the following actors fill the enemy slots from the start
                int skipped = 0;

                // The player record (type -1) takes no enemy slot. Because skipped stays 1 after
                // it, every later actor n goes into actors[n - 1].
                for (int n = 0; n < actorCount; ++n) {
                    Actor actor = actors[n - skipped];
                    byte actorType = levelInput.readByte();
                    int spawnDir = levelInput.readUnsignedByte();
                    if (actorType == -1) {
                        skipped = 1;
                        if (player == null) {
                            player = new Actor();
                        }

                        if (cloudSprite == null) {
                            cloudSprite = new Sprite(cloudImage, 32, 32);
                        }

                        frozen = true;
                        blinkTimer = 0;
                        knockBackTimer = 0;
                        knockedBack = false;
                        lastTapTime = System.currentTimeMillis();
                        Actor.setType(player, actorType);
                        playerStartX = Actor.setX(player, levelInput.readUnsignedByte() << 8);
                        // The extra 256 places actors 1 px lower than the stored row. floorY below
                        // sits 8192 (32 px) under the spawn point.
                        playerStartY = Actor.setY(player, (levelInput.readUnsignedByte() << 8) + 256);
                        Actor.setSpriteData(player, SpriteTables.playerSpriteData);
                        Actor.setTimer(player, 129);
                        ++actorType;
                        Actor.setFrame(player, 0);
                        Actor.setState(player, (byte) 0);
                        // Any direction byte other than 0 or 1 becomes orientation 2.
                        if (spawnDir == 0) {
                            Actor.setFacing(player, (byte) 0);
                        } else if (spawnDir == 1) {
                            Actor.setFacing(player, (byte) 1);
                        } else {
                            Actor.setFacing(player, (byte) 2);
                        }

                        Actor.setHitOffsetX(player, 2816);
                        Actor.setHitOffsetY(player, 4608);
                        Actor.setHitWidth(player, 2560);
                        Actor.setHitHeight(player, 3584);
                        Actor.setOriginY(player, Actor.getY(player));
                        Actor.setVelocityY(player, Actor.getY(player) + 8192);
                        Actor.setFrameIndex(player, (byte) 0);
                        Actor.setLastFacing(player, Actor.getFacing(player));
                    } else if (actorType != 20 && actorType != 21 && actorType != 22 && actorType != 23 && actorType != 24) {
                        ++enemiesLeft;
                        Actor.setType(actor, actorType);
                        Actor.setX(actor, levelInput.readUnsignedByte() << 8);
                        Actor.setY(actor, (levelInput.readUnsignedByte() << 8) + 256);
                        Actor.setSpriteData(actor, SpriteTables.enemySpriteData[actorType]);
                        // actorStats holds 8 entries per actor type, and entries 2 to 5 are the hit
                        // box. For type 3 that means indexes 26 to 29.
                        Actor.setHitOffsetX(actor, SpriteTables.actorStats[(actorType << 3) + 2]);
                        Actor.setHitOffsetY(actor, SpriteTables.actorStats[(actorType << 3) + 3]);
                        Actor.setHitWidth(actor, SpriteTables.actorStats[(actorType << 3) + 4]);
                        Actor.setHitHeight(actor, SpriteTables.actorStats[(actorType << 3) + 5]);
                        Actor.setFrame(actor, 0);
                        // Types 3, 7, 12 and 16 start in state 12, resting on their spawn row,
                        // with their hit rect taken from their first frame count. All other
                        // enemies start in state 1, with the floor 32 px below.
                        switch (Actor.getType(actor)) {
                            case 3:
                            case 7:
                            case 12:
                            case 16:
                                Actor.setState(actor, (byte) 12);
                                findHitRect(actor, SpriteTables.animationStarts[(Actor.getType(actor) << 3) + 0]);
                                Actor.setVelocityY(actor, Actor.getY(actor));
                                if (Actor.getType(actor) == 12) {
                                    Actor.setStoredValue(actor, 1);
                                }
                                break;
                            default:
                                Actor.setState(actor, (byte) 1);
                                Actor.setVelocityY(actor, Actor.getY(actor) + 8192);
                        }

                        if (spawnDir == 0) {
                            Actor.setFacing(actor, (byte) 0);
                        } else if (spawnDir == 1) {
                            Actor.setFacing(actor, (byte) 1);
                        } else {
                            Actor.setFacing(actor, (byte) 2);
                        }

                        Actor.setOriginY(actor, Actor.getY(actor));
                        Actor.setFrameIndex(actor, (byte) 0);
                        // Ordinary enemies get a health value too large to run out. Bosses, below,
                        // start at 0.
                        Actor.setTimer(actor, 999999);
                        // Type 12 alone starts with direction 1. Every other enemy starts with -1.
                        if (Actor.getType(actor) != 12) {
                            Actor.setStoredValue(actor, -1);
                        }
                    } else {
                        // types 20 to 24 are bosses: the level's enemy graphics make room for the boss's
                        bossLevel = true;
                        game.stopMusic();
                        game.loadLoadBar();
                        electricImage = null;
                        if (images != null) {
                            images[0] = null;
                            images[1] = null;
                            images[2] = null;
                            images[3] = null;
                        }

                        if (enemySprites != null) {
                            enemySprites[0] = null;
                            enemySprites[1] = null;
                            enemySprites[2] = null;
                            enemySprites[3] = null;
                        }

                        System.gc();
                        ++enemiesLeft;
                        Actor.setType(actor, actorType);
                        Actor.setX(actor, levelInput.readUnsignedByte() << 8);
                        if (actorType == 21) {
                            Actor.setPhaseTimer(actor, 512);
                        }

                        Actor.setY(actor, (levelInput.readUnsignedByte() << 8) + 256);
                        Actor.setFrame(actor, 0);
                        Actor.setState(actor, (byte) 0);
                        Actor.setVelocityY(actor, Actor.getY(actor) + 8192);
                        if (spawnDir == 0) {
                            Actor.setFacing(actor, (byte) 0);
                        } else if (spawnDir == 1) {
                            Actor.setFacing(actor, (byte) 1);
                        } else {
                            Actor.setFacing(actor, (byte) 2);
                        }

                        Actor.setOriginY(actor, Actor.getY(actor));
                        Actor.setFrameIndex(actor, (byte) 0);
                        Actor.setTimer(actor, 0);
                        Actor.setType(actor, actorType);
                        switch (actorType) {
                            case 20:
                                images[0] = Image.createImage("/bossbeach1.png");
                                images[1] = Image.createImage("/bossbeach2.png");
                                images[3] = Image.createImage("/pbar.png");
                                // The two 12800 steps add up to 25600, which is one full bar for
                                // the boss load bar opened above.
                                game.advanceLoad(12800);
                                initBeachBoss();
                                game.advanceLoad(12800);
                                break;
                            case 21:
                                images[0] = Image.createImage("/bossforest1.png");
                                images[1] = Image.createImage("/bossforest2.png");
                                images[3] = Image.createImage("/pbar.png");
                                game.advanceLoad(12800);
                                initForestBoss();
                                game.advanceLoad(12800);
                                break;
                            case 22:
                                images[0] = Image.createImage("/bosssnow1.png");
                                images[1] = Image.createImage("/bosssnow2.png");
                                images[3] = Image.createImage("/pbar.png");
                                game.advanceLoad(12800);
                                initSnowBoss();
                                game.advanceLoad(12800);
                                break;
                            case 23:
                                images[0] = Image.createImage("/bossprehistoric1.png");
                                // The prehistoric boss uses 96x75 frames and reuses the
                                // pterodactyl and hazard graphics. Its five steps of 5120 also
                                // total 25600.
                                enemySprites[0] = new Sprite(images[0], 96, 75);
                                game.advanceLoad(5120);
                                images[1] = Image.createImage("/bossprehistoric2.png");
                                enemySprites[1] = new Sprite(images[1], 96, 75);
                                game.advanceLoad(5120);
                                electricImage = Image.createImage("/elecprehistoric.png");
                                electricSprite = new Sprite(electricImage, 32, 32);
                                images[2] = Image.createImage("/pterodactyl.png");
                                game.advanceLoad(5120);
                                enemySprites[2] = new Sprite(images[2], 32, 32);
                                images[3] = Image.createImage("/pbar.png");
                                game.advanceLoad(5120);
                                Actor.setVelocityY(actor, 4096);
                                initPrehistoricBoss();
                                game.advanceLoad(5120);
                                break;
                            case 24:
                                images[0] = Image.createImage("/bosslava1.png");
                                images[1] = Image.createImage("/bosslava2.png");
                                images[3] = Image.createImage("/pbar.png");
                                game.advanceLoad(12800);
                                initLavaBoss();
                                game.advanceLoad(12800);
                        }

                        game.unloadLoadBar();
                    }

                    if (reloadNeeded) {
                        game.advanceLoad(progressStep);
                    }
                }

                System.gc();
            } catch (Exception loadError) {
                game.showError(("DIS" + loadError.toString()));
                return;
            }

            if (reloadNeeded) {
                // One render is drawn while the load bar is still up, then the bar is removed.
                game.render();
                game.unloadLoadBar();
            }

            cameraX = 0;
            // The camera starts at the left edge and at the bottom of the level.
            cameraY = levelHeight - viewHeight;
            // Play starts at once when resumedFromSave is set, or when no world change happened and
            // levelNumber is not 2. Otherwise the stage screen for the current world is shown
            // first.
            if (resumedFromSave || levelNumber != 2 && !reloadNeeded) {
                startTime = System.currentTimeMillis();
                nextPhase = 4;
                phase = 3;
                if (!exiting) {
                    game.clearCommands();
                    // In MIDP, Command type 2 is BACK. It is given priority 2.
                    Command command = new Command("Pause", 2, 2);
                    game.menuCommands.addElement(command);
                    game.addCommand(command);
                }
            } else {
                loadStageScreen(world);
                phase = 1;
                boxState = 0;
                boxGrowth = -32768;
            }

            // These flags are cleared last because every branch above reads them.
            resumedFromSave = false;
            stageTimer = 0;
            reloadNeeded = false;
            System.gc();
        }
    }

    private static void loadStageScreen(int stage)
    {
    	game.stopMusic();
    	/** GAME OVER! */
		if (stage == 5) game.playMusic(game.gameOverPlayer);
    	// Each stage frame is four ints: [0] style, which indexes colorPalette in pairs and where
    	// 10 hides the background; [1] text index; [2] icon path index, or -1 for no icon; [3]
    	// cutscene image index. Only frame 0 is read here.
    	stageFrames = stageScreens[stage];
    	frameIndex = 0;
    	bgOffset = 0;
    	bgScrollState = 2;
    	stageIconImage = null;
    	stageScreenImage = null;
    	// Both images are dropped before the new ones are created, so the old and new images never
    	// have to fit in memory together.
    	System.gc();
    	try
    	{
    		if(stageFrames[frameIndex * 4 + 2] != -1)
    			stageIconImage = Image.createImage(iconPaths[stageFrames[frameIndex * 4 + 2]]);
    		stageScreenImage = Image.createImage(cutscenePaths[stageFrames[frameIndex * 4 + 3]]);
    	}
    	catch(Exception e)
    	{
    		// A failed image load is reported and not rethrown, so stageScreenImage can stay null
    		// and drawStageScreen would then throw on getWidth.
    		game.showError("CUT" + e.toString());
    	}
        // startTime starts both the background pan pause and the stage title timer.
        startTime = System.currentTimeMillis();
    }

    private static void releaseStageScreenImages()
    {
    	stageScreenImage = null;
    	stageIconImage = null;
    	System.gc();
    }

    private static void drawStageScreen(Graphics g)
    {
    	g.setClip(0, 0, screenWidthPx, screenHeight);
    	g.setColor(0x00000000);
    	g.fillRect(0, 0, screenWidthPx, screenHeight);
    	if(stageScreenImage.getWidth() > screenWidthPx)
    	{
    		// Wide image: pan back and forth, pausing at each end
    		if (bgScrollState == -1)
    		{
    			// bgOffset holds pixels times 256. With 4096 per 256 units of frameDelta, a
    			// frameDelta of 64 moves it by 1024, which is 4 pixels.
    			bgOffset -= (4096 * frameDelta) >> 8;
    			// The left end is reached once the image's right edge meets the screen's right
    			// edge. The offset is negative, so it is compared in the same scaled units.
    			if (bgOffset < ((screenWidthPx - stageScreenImage.getWidth()) << 8))
    			{
    				startTime = System.currentTimeMillis();
    				bgScrollState = -2;			
    			}
    		}
    		else if (bgScrollState == 1)
    		{
    			bgOffset += (4096 * frameDelta) >> 8;
    			if (bgOffset > 0)
    			{
    				bgOffset = 0;
    				startTime = System.currentTimeMillis();
    				bgScrollState = 2;
    			}
    		}
    		else
    		{
    			// States -2 and 2 are 3-second pauses at the ends. -2 then pans right (1), and 2
    			// pans left (-1).
    			if (System.currentTimeMillis() - startTime > 3000L)
    			{
    				if (bgScrollState == -2)
    				{
    					bgScrollState = 1;
    				}
    				else if (bgScrollState == 2)
    				{
    					bgScrollState = -1;
    				}
    				startTime = System.currentTimeMillis();					
    			}
    		}
			int dx = bgOffset >> 8;
    		// One frame can overshoot the left end, so the drawn x is clamped. The stored offset
    		// is not.
    		if(dx < screenWidthPx - stageScreenImage.getWidth()) dx = screenWidthPx - stageScreenImage.getWidth();
    		if(stageFrames[frameIndex * 4] != 10)
    			g.drawImage(stageScreenImage, dx, 0, Graphics.TOP | Graphics.LEFT);
    		drawStageBox(g);
    	}	
    	else if(stageScreenImage.getWidth() < screenWidthPx)
    	{
    		// Narrow image: centre it
    		int dx = (screenWidthPx - stageScreenImage.getWidth()) >> 1;
    		if(stageFrames[frameIndex * 4] != 10)
    			g.drawImage(stageScreenImage, dx, 0, 0);
    		drawStageBox(g);
    	}
    	else
    	{
    		if(stageFrames[frameIndex * 4] != 10)
    			g.drawImage(stageScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    		drawStageBox(g);
    	}
    }

    private static void drawStageBox(Graphics g)
    {
		int style = stageFrames[frameIndex * 4];
		g.setClip(0, 0, screenWidthPx, screenHeight);
		if(boxState <= 2)
		{
			// The border uses palette entry i*2 and the fill uses i*2+1, so colorPalette needs
			// 2*(largest style)+2 entries.
			g.setColor(colorPalette[style * 2]);
			g.drawRect(boxX, boxY, boxWidth, boxHeight);
			g.setColor(colorPalette[style * 2 + 1]);
			g.fillRect(boxX + 1, boxY + 1, boxWidth - 1, boxHeight - 1);
		}
		if(boxState == 1)
		{
			// Styles 10 and 11 have no icon, so the text moves up to y+8.
			if( style != 10 && style != 11)
			{
	           	// The clip limits drawing to one 16x13 cell of stageIconImage.
	           	g.setClip(boxX + 4, boxY + 4, 16, 13);
	           	g.drawImage(stageIconImage, boxX + 4, boxY + 4, Graphics.TOP | Graphics.LEFT);
	           	BitmapFont.drawIndexed(g, (byte) stageFrames[frameIndex * 4 + 1], boxX + 12, boxY + 20, (byte) 0);				
			}
			else
			{
				BitmapFont.drawIndexed(g, (byte) stageFrames[frameIndex * 4 + 1], boxX + 12, boxY + 8, (byte) 0);
			}
			BitmapFont.drawIndexed(g, (short) 3, screenWidthPx >> 1, screenHeight - 10, (byte) 2);
		}
    }

    private static void drawStageTitle(Graphics g)
    {
    	paintBattle(g, true);

    	// The title lasts 2 seconds. It is shown steadily for the first second, then blinks on for
    	// 100 ms every 200 ms from 1000 to 1900 ms.
    	if(System.currentTimeMillis() - startTime > 2000L)
    	{
    		startTime = System.currentTimeMillis();
    		// Afterwards the in-game music starts, unless it is already the current player.
    		phase = 4;
    		nextPhase = 4;
            if(game.currentPlayer != game.ingamePlayer) { game.stopMusic(); game.playMusic(game.ingamePlayer); }
    	}
        else if(System.currentTimeMillis() - startTime > 1000L)
    	{
            // Blink the title during the second second
            if(System.currentTimeMillis() - startTime < 1100L) BitmapFont.drawIndexed(g, (short) 1, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
            else if(System.currentTimeMillis() - startTime >= 1200L) {
            	if(System.currentTimeMillis() - startTime < 1300L) BitmapFont.drawIndexed(g, (short) 1, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
                else if(System.currentTimeMillis() - startTime >= 1400L) {
                	if(System.currentTimeMillis() - startTime < 1500L) BitmapFont.drawIndexed(g, (short) 1, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
                    else if(System.currentTimeMillis() - startTime >= 1600L) {
                    	if(System.currentTimeMillis() - startTime < 1700L) BitmapFont.drawIndexed(g, (short) 1, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
                        else if(System.currentTimeMillis() - startTime >= 1800L && System.currentTimeMillis() - startTime < 1900L) BitmapFont.drawIndexed(g, (short) 1, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);

                    }
                }
            }
    	}
    	else
    	{
    		BitmapFont.drawIndexed(g, (short) 1, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
    	}
    }

    private static void updateBattle()
    {
        int speedX = 0;
        boolean acted = false;
        boolean moving = false;

        if(phase == 5)
        {
            stageTimer += frameDelta;
            // Phase 5 is the stage-clear wait. It moves on to phase 8 once stageTimer passes 1280.
            if(stageTimer > 1280)
            {
                phase = 8;
                return;
            }
        }
        else if(!bossLevel)
        {
            stageTimer += frameDelta;
            // The timer is clamped at the limit, so it stays at 15*1024 and the ghost spawns
            // only once per life, guarded by ghostChasing.
            if(stageTimer > 15 * 1024)
            {
                // Time is up: the ghost starts chasing the player
                if(!ghostChasing && Actor.getState(player) != -1)
                {
                    ghostChasing = true;
       	            Actor.setX(ghost, 0);
       	            Actor.setY(ghost, 0);
       	            Actor.setTimer(ghost, 0);
       	            // The ghost starts at 0,0, so this first target equals the player's
       	            // position.
       	            Actor.setHitWidth(ghost, Actor.getX(player) - Actor.getX(ghost));
	   	            Actor.setHitHeight(ghost, Actor.getY(player) - Actor.getY(ghost));
	   	            Actor.setFrame(ghost, 0);
                    Actor.setAnimTime(ghost, 0);
                    Actor.setStoredValue(ghost, 1);
                }
                stageTimer = 15 * 1024;
            }
          
            if(ghostChasing)
            {
           	    Actor.addAnimTime(ghost, frameDelta);
           	    // Every 40 units of time the step walks up to just past 2, resets to 1, then waits
           	    // until the step offset goes negative before climbing again.
           	    if (Actor.getAnimTime(ghost) > 40)
                {
                    Actor.setAnimTime(ghost, 0);
           		    if (Actor.getStoredValue(ghost) == 1)
           		    {
   		                if (Actor.incrementFrame(ghost) > 2)
                        {
   	        	 		    Actor.setFrame(ghost, 1);
   	        	 		    Actor.setStoredValue(ghost, 0);
           		    	}
           		    }
           		    else
           		    {
   	        	 		if (Actor.decrementFrame(ghost) < 0)
               	 		{
   	        	 		    Actor.setFrame(ghost, 1);
   	        	 		    Actor.setStoredValue(ghost, 1);
               	 		}
               	    }
           	    }
           	    Actor.addTimer(ghost, frameDelta);

                // Retarget on the player's current position
                if (Actor.getTimer(ghost) > 1024 + 256)
         	    {
                    Actor.setTimer(ghost, 0);
                    Actor.setHitWidth(ghost, Actor.getX(player));
   	                Actor.setHitHeight(ghost, Actor.getY(player));
         	    }

           	    if(Actor.getState(player) != -1)
           	    {
           	        int dx = Actor.getHitWidth(ghost) - Actor.getX(ghost);
           	        int dy = Actor.getHitHeight(ghost) - Actor.getY(ghost);
           	        
           	        // Each frame moves a fraction of the remaining distance: frameDelta 32 covers
           	        // 1/8 of it. The ghost slows as it nears the target.
           	        Actor.addXLong(ghost, (dx * frameDelta) >> 8);
           	        Actor.addYLong(ghost, (dy * frameDelta) >> 8);

                    // Hit boxes of the player and the ghost
                    int playerLeft = Actor.getX(player) + 2816;
                    int playerTop = Actor.getY(player) + 4608;
                    int playerRight = playerLeft + 2560;
                    int playerBottom = playerTop + 3584;

                    int companionLeft = Actor.getX(ghost) + 2560 - 256;
                    int companionTop = Actor.getY(ghost) + 2560;
                    int companionRight = companionLeft + 3072 + 512;
                    int companionBottom = companionTop + 4352 + 512;
        		    if((playerLeft <= companionRight) && (companionLeft <= playerRight) && (playerTop <= companionBottom) && (companionTop <= playerBottom))
                    {
   	 				    killPlayer();
        		    }
           	    }
            }
        }
        // Player is dying: fall off the screen, then respawn or end the game
        if(Actor.getState(player) == -1)
        {
            // While dying, storedValue is the fall speed and elapsed is the sideways drift. The
            // speed grows by 65536 per 256 units of frameDelta, which gives a falling arc.
            Actor.addY(player, (int) ((frameDelta * Actor.getStoredValue(player)) >> 8));
            Actor.addX(player, (int) ((frameDelta * Actor.getTimer(player)) >> 8));
            Actor.addStoredValue(player, (int) ((frameDelta * 65536) >> 8));
            advanceAnimation(player);

    	    // Respawn or game over waits until the body is 256 px below the bottom of the view.
    	    if(Actor.getY(player) > cameraY + viewHeight + 256 * 256)
    	    {
    		    if(lives > 0)
    		    {
                    Actor.setX(player, playerStartX);
                    Actor.setY(player, playerStartY);
                    Actor.setState(player, (byte)0);
                    cameraX = 0;
    	            cameraY = levelHeight - viewHeight;
                    frozen = true;
                    blinkTimer = 0;
                    // Elapsed starts just past 128, so the special move is ready at once after
                    // respawn.
                    Actor.setTimer(player, 128 + 1);
                    Actor.setFrame(player, 0);
                    Actor.setState(player, (byte) 0);
                    Actor.setFacing(player, (byte) 1);
                    Actor.setOriginY(player, Actor.getY(player));
                    Actor.setVelocityY(player, Actor.getY(player) + 8192);
                    Actor.setFrameIndex(player, (byte) 0);
        	        // If the ghost was already active, the next life gets only half the chase
        	        // countdown.
        	        if(ghostChasing) stageTimer = 15 * 512;
        	        ghostChasing = false;
        	        runSpeedBonus = 0;
        	        bubbleRateBonus = 0;
        	        longBubbleRange = 0;
        	        bubbleSpeedBonus = 0;
                    knockedBack = false;
        	        knockBackTimer = 0;
        	        playAnimation(player, (byte) 0);
    		    }
    		    else
    		    {
    			    // Stage 5 is the game-over screen. It also starts its music in loadStageScreen.
    			    loadStageScreen(5);
    			    phase = 1;
    			    nextPhase = 6;
    				boxState = 0;
    				boxGrowth = -32768;
    		    }
    	    }

      	    updateActors();
      	    updateMissiles();
      	    updateBonusItems();
      	    updatePickups();
      	    updateBursts();
      	    updateBlockEffects();
      	    updateScorePopups();

            return;
        }

        // Player
        if(knockedBack)
        {
            // The knockback lasts 256 units of time, and controls stay locked during it.
            knockBackTimer += frameDelta;
      	    if(knockBackTimer > 256)
      	    {
        	    knockBackTimer = 0;
       	        knockedBack = false;
      	    }
      	    else
      	    {
        	    advanceAnimation(player);
      	    }
        }

        if(!knockedBack)
        {
            if (pushDirection == -1 && (keyState & 1) == 1)
            {
            	int barrierOffset = findHitRect(player, 1);
                if (barrierOffset == -1)
                { 
					acted = true;                    	
                    // While falling (state 4), horizontal speed is halved. runSpeedBonus adds speed
                    // in either direction.
                    speedX = (Actor.getState(player) != 4) ? (-12800 - runSpeedBonus) : (-12800 - runSpeedBonus) >> 1;
                    moving = true;
                    Actor.setFacing(player, (byte) 0);
                }
            	else if((Actor.getX(player) + 4096) < barriers[barrierOffset + 1] + 1024)
                { 
                	speedX = (Actor.getState(player) != 4) ? (-12800 - runSpeedBonus) : (-12800 - runSpeedBonus) >> 1;
                    moving = true;
                    acted = true;
                    Actor.setFacing(player, (byte) 0);
            	}

            	if (Actor.getState(player) != 5)
            	{
            		if (Actor.getState(player) != 4)
            		{
            			if (Actor.getAnimation(player) != 14)
            			{
                            playAnimation(player, (byte) 2);
                        }
            			if(Actor.getState(player) == 3) { Actor.setState(player, (byte) 2); }
            			else if (Actor.getState(player) == 2) { }
            			else Actor.setState(player, (byte) 1);
            		}
            	}
            }
            else if (pushDirection == -1 && (keyState & 2) == 2)
            {
            	int barrierOffset = findHitRect(player, 1);
            	if (barrierOffset == -1)
            	{
            		acted = true;
            		speedX = (Actor.getState(player) != 4) ? 12800 + runSpeedBonus : (12800 + runSpeedBonus) >> 1;
            		moving = true;
            		Actor.setFacing(player, (byte) 1);
            	}
            	else if((Actor.getX(player) + 4096) > barriers[barrierOffset + 1] + 1024)
                { 
                	speedX = (Actor.getState(player) != 4) ? (12800 + runSpeedBonus) : (12800 + runSpeedBonus) >> 1;
                    moving = true;
                    acted = true;
                    Actor.setFacing(player, (byte) 1);
                    
            	}
            	if (Actor.getState(player) != 5)
            	{
            		if (Actor.getState(player) != 4)
            		{
            			if (Actor.getAnimation(player) != 14)
            			{
                            playAnimation(player, (byte) 2);
                        }
            			 if (Actor.getState(player) == 3) { Actor.setState(player, (byte) 2); }
            			 else if (Actor.getState(player) == 2) {  }
            			 else Actor.setState(player, (byte) 1);
            		}
            	}
            }

			// Double tap drops the player down
			if((keyState & 8) == 8)
			{
				keyState &= ~8;
				// Taps more than 300 ms apart restart the count, so only a second tap within 300
				// ms drops the player.
				if(System.currentTimeMillis() - lastTapTime > 300L)
				{
					lastTapTime = System.currentTimeMillis();
					dropTapCount = 0;
				}
				// The drop is refused when the player is not on a numbered block (-1 airborne, -2
				// ground) and is not on a moving platform, or while in pose 11 or 31.
				if(ridingBubbleIndex == -1 && (Actor.getPlatform(player) == -1 || Actor.getPlatform(player) == -2 || levelNumber == 11 || levelNumber == 31))
				{
				    dropTapCount = 0;
				}
				else if(++dropTapCount > 1)
				{
					dropTapCount = 0;
                	Actor.setState(player, (byte) 4);
                	Actor.setFallDistance(player, 0);
                	// A small upward kick of -2048 comes before gravity takes over the fall.
                	Actor.setVelocityY(player, (-2048));
	            	if (Actor.getAnimation(player) != 14)
	            	{
	            		playAnimation(player, (byte) 11);
	            	}

				}
			}

            // Jump
            if((keyState & 4) == 4)
            {
            	keyState &= ~(0x00000004);
            	acted = true;
            	if (Actor.getState(player) != 4 && Actor.getState(player) != 5)
            	{
            		// pushDirection -1 is the value that lets the left and right input branches run.
            		pushDirection = -1;
            		Actor.setState(player, (byte) 5);
            	    Actor.setOriginY(player, Actor.getY(player));
                	Actor.setFallDistance(player, 0);
                	playAnimation(player, (byte) 7);
    				Actor.setPlatform(player, -1);
            	}
            }
		}
		// Player idou
        if(moving) 
        {
            int dx = (int) ((frameDelta * speedX) >> 8);
            Actor.addX(player, dx);
            int x = Actor.getX(player);
            // Position is clamped to [0, levelWidth-8192], where 8192 is the player's 32 px width.
            // After a clamp the step is zeroed so the camera does not drift.
            if(x < 0) { Actor.setX(player, 0); x = 0; dx = 0; }
            else if(x > levelWidth - 8192) { Actor.setX(player, levelWidth - 8192); x = levelWidth - 8192; dx = 0; }
            // Scroll the camera with the player
            if(levelWidthPx > screenWidthPx)
            {
            	// The camera follows only once the player passes the lead margin ahead, or
            	// backRoom behind. It is then clamped to the level.
            	if(dx > 0 && (x + 8192) > cameraX + leadMarginX) cameraX += dx;
	            else if(dx < 0 && x < cameraX + backRoom) cameraX += dx;

	            if(cameraX > levelWidth - screenWidth) cameraX = levelWidth - screenWidth;
	            else if(cameraX < 0) cameraX = 0;
            }
        }

    	if(!acted && !knockedBack && (Actor.getState(player) != 5 && Actor.getState(player) != 4 && Actor.getState(player) != 3 && Actor.getState(player) != 2) && (Actor.getAnimation(player) != 14))
    	{
    		if (Actor.getAnimation(player) != 14) playAnimation(player, (byte) 0);
    		Actor.setState(player, (byte) 0);
    	}
    	else if(!acted && (Actor.getState(player) == 3 || Actor.getState(player) == 2) && (Actor.getAnimation(player) != 14))
    	{
    		playAnimation(player, (byte) 0);
    	}
     	
        switch(Actor.getState(player))
        {
            case 3:
            case 2:
			{
				// Riding a platform: stick to its top
				if(landOnBubble()) 				
				{
					int previousY = Actor.getY(player);
					// The player's top is set to the platform top +5 px -30 px, so the feet rest
					// on it. The camera rises only on levels taller than the screen.
					Actor.setY(player, Missile.getY(missiles[ridingBubbleIndex]) + 1280 - 15 * 512);
					if(levelHeightPx > screenHeight)
					{
						if(Actor.getY(player) < cameraY + aheadRoom) cameraY -= previousY - Actor.getY(player);
			
						if(cameraY < 0) cameraY = 0;
					}
				}
				else
				{
						// When the player walks off the platform, the fall starts at 8192, already
						// moving down.
						ridingBubbleIndex = -1;
                        Actor.setFallDistance(player, 0);
                    	Actor.setState(player, (byte) 4);
                    	Actor.setVelocityY(player, 8192);
				}
            }
            break;

            case 4:
			{
                // Falling: accelerate up to the maximum fall speed
                Actor.addVelocityY(player, (256 * 1024 * frameDelta) >> 8);
                int step;   
                // The fall speed is capped at 18*1024, which is 72 px per 256 units of frameDelta.
                if (Actor.getVelocityY(player) > 18 * 1024)
                {
                    step = (int) ((frameDelta * (18 * 1024)) >> 8);                	   
                }
                else
                {
                    step = (int) ((frameDelta * Actor.getVelocityY(player)) >> 8);                    
                }
                 
	            Actor.addY(player, step);
				Actor.addFallDistance(player, step);            
			    if (levelHeightPx > screenHeight)
				{
					if((Actor.getY(player) + 8192) > cameraY + leadMarginY) cameraY += step;
					if(cameraY > levelHeight - viewHeight) cameraY = levelHeight - viewHeight;
				}
            }
            break;

            case 5:
			{
                // Rising after a jump
                Actor.addVelocityY(player, ((358400 + runSpeedBonus) * frameDelta) >> 8);
                int step;   
                if (Actor.getVelocityY(player) > 18 * 1024 + runSpeedBonus)
                {
                    step = (int) ((frameDelta * (18 * 1024 + runSpeedBonus)) >> 8);                	   
                }
                else
                {
                    step = (int) ((frameDelta * Actor.getVelocityY(player)) >> 8);                    
                }
                 
	            Actor.subtractY(player, step);
                    if (levelHeightPx > screenHeight)
                    {
                    	if(Actor.getY(player) < cameraY + aheadRoom) cameraY -= step;
                    	if(cameraY < 0) cameraY = 0;
                    }
                // Jump peak reached: start falling
                if (Actor.getOriginY(player) - Actor.getY(player) >  37 * 256)
                {
                	Actor.setState(player, (byte) 4);
                	Actor.setFallDistance(player, 0);
                	Actor.setVelocityY(player, 0);
                    if (Actor.getAnimation(player) != 14) playAnimation(player, (byte) 11); 
                }
            }
            break;

            default:
            break;
        }

        if(Actor.getState(player) != 5 && Actor.getState(player) != 3 && Actor.getState(player) != 2) 
        {
        	 boolean landed = false;
             
	         // Landing on a moving platform
	         if(Actor.getState(player) == 4)
	         {            		      
	        	// Landing checks begin only after 10 px of fall, so the player does not land again
	        	// on the surface just left.
	        	if(Actor.getFallDistance(player) > 2560)
	        	{
	    	        if(landOnBubble())
	    	        {
	    	            Actor.setState(player, (byte) 3);
    	                Actor.setY(player, Missile.getY(missiles[ridingBubbleIndex]) + 1280 - 15 * 512);
    	                playAnimation(player, (byte) 0);
	        		    landed = true;
	    				Actor.setPlatform(player, -1);
	    	        }
	    	        else
	    	        {
	    		        ridingBubbleIndex = -1;  
	    	        }
	        	}
	         }

             // Landing on the floor or on a block
             if(!landed)
             {
	        	if(Actor.getFallDistance(player) > 2560)
	        	{
		            // floorY is in whole pixels and is scaled by 256 for comparison with y.
		            int floorY = levelHeightPx - 39;
		            if(Actor.getY(player) >= (floorY << 8))
		            {
			        	landed = true;
	                    Actor.setState(player, (byte) 0);
                	    Actor.setY(player, floorY << 8);
	    				Actor.setPlatform(player, -2);
		            }
	        		else
	        		{
	    				int blockOffset = findHitRect(player, 0);
	    	        	if(blockOffset != -1)
		        		{
	    	        		// Short falls onto a block while falling land only if nothing blocks
	    	        		// sideways. A fall longer than 32 px always lands.
	    	        		if(Actor.getFallDistance(player) < 8192)
	    	        		{
	    	        			if(Actor.getState(player) != 4 && Actor.getState(player) != 11)
	    	        			{
	    	    					Actor.setY(player, blockRects[blockOffset + 2] - (30 * 256));
	    	        				Actor.setState(player, (byte) 0);
	    	    	        		landed = true;         			
	    	        				Actor.setPlatform(player, blockOffset);
    	        				}
	    	        			else if(findHitRect(player, 1) == -1) 
    	        				{
	    	    					Actor.setY(player, blockRects[blockOffset + 2] - (30 * 256));
	    	        				Actor.setState(player, (byte) 0);
	    	    	        		landed = true;         			
	    	        				Actor.setPlatform(player, blockOffset);
    	        				}
	    	        		}
		        			else
		        			{
		    					Actor.setY(player, blockRects[blockOffset + 2] - (30 * 256));
		        				Actor.setState(player, (byte) 0);
		    	        		landed = true;         			
		        				Actor.setPlatform(player, blockOffset);
		        			}
		        	}
	        		}
	        	}
             }

		     // Nothing underfoot: fall
		     if(!landed)
             {     	
		          if(Actor.getFallDistance(player) > 2560)
		          {
		        	    // Fall distance and speed are reset only when the fall starts, so an
		        	    // ongoing fall keeps accumulating.
		        	    if(Actor.getState(player) != 4)
		        	    {
		                    Actor.setFallDistance(player, 0);
		                    Actor.setVelocityY(player, 0);
						}
						Actor.setState(player, (byte) 4);
			            if (Actor.getAnimation(player) != 14) playAnimation(player, (byte) 11);
	    				Actor.setPlatform(player, -1);
		        	       
		          }
		     
        	 }
         }
         else if ( Actor.getState(player) == 3 || Actor.getState(player) == 2 ) 
         {
        	  // Pushing against a block carries the platform along with the player
          	  if( findHitRect(player, 1) != -1)
          	  {
	        		if (Actor.getFacing(player) == 1)
	        		{
	        			// Both the player and the platform are pushed back at walking speed, so
	        			// they move together.
	        			Actor.subtractXLong(player, frameDelta * 12800 >> 8);
	        			Missile.subtractX(missiles[ridingBubbleIndex], frameDelta * 12800 >> 8);
	        		}
	        		else
	        		{
	        			Actor.addXLong(player, frameDelta * 12800 >> 8);
	        			Missile.addX(missiles[ridingBubbleIndex], frameDelta * 12800 >> 8);
	        		}
          	  }
        	     	
         }
             
         if(!knockedBack)
         {
       	     if (((keyState & 0x10) == 16) && Actor.getAnimation(player) != 14)
       	     {
		         // Special move: remember animation and state to restore them afterwards
		         if(Actor.getTimer(player) > 128 - bubbleRateBonus && spawnProjectile())
		         {
                     // Animation and state are packed as animation<<8 | state. This relies on
                     // state fitting in the low byte and being non-negative.
                     Actor.setStoredValue(player, Actor.getAnimation(player) << 8 | Actor.getState(player));
                     playAnimation(player, (byte) 14);
                     Actor.setTimer(player, 0);
		         }
		    }
		 }

         updateActors();
         updateMissiles();
         updateBonusItems();
         updatePickups();
         updateBursts();
         updateBlockEffects();
         updateScorePopups();
        if(Actor.getState(player) != -1)
        {
           	collectPickup();
           	collectBonusItem();
            if(!frozen && !bossLevel && (isPlayerTouchingActor() || isPlayerTouchingBurst() || isPlayerTouchingBlockEffect())) killPlayer();
            // Stage clear
            if(phase != 5 && enemiesLeft <= 0)
            { 
            	phase = 5;
            	stageTimer = 0;
                ghostChasing = false;
            	startTime = System.currentTimeMillis();
                game.stopMusic();
                game.playMusic(game.clearPlayer);

            }
       }

       // Special move finished: restore the stored state and animation
       if(advanceAnimation(player) && Actor.getAnimation(player) == 14)
       {
       	 if(findHitRect(player, 1) == -1)
        	{
    	     // If nothing is alongside, the move ends with this velocity value before the stored
    	     // state is restored.
    	     Actor.setVelocityY(player, Actor.getY(player) + 0x00002000);
        	}
         Actor.setState(player, (byte) (Actor.getStoredValue(player) & 0xFF));
         playAnimation(player, (byte) (Actor.getStoredValue(player) >> 8));
       }

       Actor.addTimer(player, frameDelta);
}

    private static void paintBattle(final Graphics g, boolean playing) {
        int i;
        int offsetX = 0;
        int offsetY = 0;
        int savedCameraX = cameraX;
        int savedCameraY = cameraY;
        // The camera offset is applied only for this paint; the saved values are restored at the
        // end so the shake or offset never accumulates into the stored camera.
        cameraX += shakeX;
        cameraY += shakeY;
        // screens larger than 176x208 get a black border and a centered view
        if (screenWidthPx > 176 || screenHeight > 208) {
            g.setClip(0, 0, screenWidthPx, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidthPx, screenHeight);
            if (screenWidthPx > 176) {
                i = 1;
                // Centering shift for wide screens in pixels, converted to fixed point (<< 8)
                // before subtracting; e.g. a 240-wide screen with a 176-wide background gives 32
                // pixels, 8192 in camera units. The same pixel value is reused as the HUD's x
                // offset.
                offsetX = screenWidthPx - worldBackgroundImage.getWidth() >> 1;
                cameraX -= offsetX << 8;
            }
            if (screenHeight > 208) {
                i = 1;
                // On tall screens the vertical camera is pinned to 0 and the HUD is drawn at the
                // top.
                offsetY = 0;
                cameraY = 0;
            }
        }
        g.setClip(0, 0, screenWidthPx, screenHeight);
        g.drawImage(worldBackgroundImage, -cameraX >> 8, -cameraY >> 8, Graphics.TOP | Graphics.LEFT);
        if (playing && bossLevel) {
            drawBossHealthBar(g, offsetY);
            switch (Actor.getType(actors[0])) {
                case 20:

                    drawBeachBoss(g);
                    break;
                case 21:

                    drawForestBoss(g);
                    break;
                case 22:

                    drawSnowBoss(g);
                    break;
                default:

                    break;
            }
        }
        paintRegionLayer(g, 1);
        paintRegionLayer(g, 0);
        paintRegionLayer(g, 2);
        drawBlockEffects(g);
        drawPickups(g);
        if (playing) {
            if (bossLevel) {
                switch (Actor.getType(actors[0])) {
                    case 20:

                        drawBeachBossAttacks(g);
                        break;
                    case 21:

                        drawForestBossAttacks(g);
                        break;
                    case 22:

                        drawSnowBossAttacks(g);
                        break;
                    case 23:

                        drawPrehistoricBoss(g);
                        break;
                    case 24:

                        drawLavaBoss(g);
                        break;
                    default:

                        break;
                }
            } else {
                for (int l = 0; l < 10; ++l) {
                    // Kind -2 marks a free slot; only the first 10 entries of actors are scanned.
                    if (Actor.getType(actors[l]) != -2) {
                        Actor u = actors[l];
                        int unitX = Actor.getX(u) - cameraX >> 8;
                        int unitY = Actor.getY(u) - cameraY >> 8;
                        g.setClip(unitX, unitY, 32, 32);
                        int enemyFrame = Actor.getFrame(u);
                        // Status 8 and -1 draw with electricSprite; -1 additionally plays the
                        // burn-out: burn time grows by frameDelta * 20 per frame, the body shows
                        // for the first 3 units, ash frames (24 pixels apart, capped at frame 4)
                        // after, and past 16 units the slot is freed by setting kind -2.
                        if (Actor.getState(u) == 8 || Actor.getState(u) == -1) {
                            if (Actor.getState(u) == -1) {
                                Actor.addTimer(u, frameDelta * 5120L >> 8);
                                if (Actor.getTimer(u) >> 8 < 3 && enemyFrame >= 0) {
                                    g.setClip(unitX, unitY, 32, 32);
                                    if (Actor.getFacing(u) == 0) {
                                        electricSprite.setTransform(Sprite.TRANS_MIRROR);
                                    } else if (Actor.getFacing(u) == 2) {
                                        if (Actor.getLastFacing(u) == 0) {
                                            electricSprite.setTransform(Sprite.TRANS_MIRROR);
                                        } else if (Actor.getLastFacing(u) == 1) {
                                            electricSprite.setTransform(Sprite.TRANS_NONE);
                                        }
                                    } else {
                                        electricSprite.setTransform(Sprite.TRANS_NONE);
                                    }
                                    electricSprite.setFrame(enemyFrame);
                                    electricSprite.setPosition(unitX, unitY);
                                    electricSprite.paint(g);
                                }
                                if (Actor.getTimer(u) > 0) {
                                    if (Actor.getTimer(u) >> 8 > 16) {
                                        Actor.setType(u, (byte) -2);
                                    } else {
                                        int ash = Actor.getTimer(u) >> 8;
                                        if (ash > 4) {
                                            ash = 4;
                                        }
                                        g.setClip(unitX + 2, unitY + 6, 24, 24);
                                        g.drawImage(ashImage, unitX + 2 - ash * 24, unitY + 6, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            } else {
                                if (Actor.getFacing(u) == 0) {
                                    electricSprite.setTransform(Sprite.TRANS_MIRROR);
                                } else if (Actor.getFacing(u) == 2) {
                                    if (Actor.getLastFacing(u) == 0) {
                                        electricSprite.setTransform(Sprite.TRANS_MIRROR);
                                    } else if (Actor.getLastFacing(u) == 1) {
                                        electricSprite.setTransform(Sprite.TRANS_NONE);
                                    }
                                } else {
                                    electricSprite.setTransform(Sprite.TRANS_NONE);
                                }
                                electricSprite.setFrame(enemyFrame);
                                electricSprite.setPosition(unitX, unitY);
                                electricSprite.paint(g);
                            }
                        } else {
                            // Kind 12 with variant 1 draws an extra overlay frame 16 pixels lower,
                            // nudged by facing, then restores the unit's clip before the body is
                            // painted.
                            if (Actor.getType(u) == 12 && Actor.getStoredValue(u) == 1) {
                                int overlayX = unitX;
                                int overlayY = unitY;
                                if (Actor.getFacing(u) == 1) {
                                    --overlayX;
                                    enemySprites[0].setTransform(Sprite.TRANS_NONE);
                                } else if (Actor.getFacing(u) == 0) {
                                    overlayX += 2;
                                    enemySprites[0].setTransform(Sprite.TRANS_MIRROR);
                                }
                                overlayY += 16;
                                g.setClip(overlayX, overlayY, 32, 32);
                                enemySprites[0].setFrame(6);
                                enemySprites[0].setPosition(overlayX, overlayY);
                                enemySprites[0].paint(g);
                                g.setClip(unitX, unitY, 32, 32);
                            }
                            // Sprite index is kind minus world * 4, so the kind must fall
                            // within the enemySprites range for the current world or this
                            // indexes out of bounds.
                            Sprite sprite = enemySprites[Actor.getType(u) - (world << 2)];
                            if (Actor.getType(u) != 0) {
                                if (Actor.getFacing(u) == 0) {
                                    sprite.setTransform(Sprite.TRANS_MIRROR);
                                } else if (Actor.getFacing(u) == 1) {
                                    sprite.setTransform(Sprite.TRANS_NONE);
                                } else if (Actor.getFacing(u) == 2) {
                                    if (Actor.getLastFacing(u) == 0) {
                                        sprite.setTransform(Sprite.TRANS_MIRROR);
                                    } else if (Actor.getLastFacing(u) == 1) {
                                        sprite.setTransform(Sprite.TRANS_NONE);
                                    }
                                }
                            }
                            sprite.setFrame(enemyFrame);
                            sprite.setPosition(unitX, unitY);
                            sprite.paint(g);
                        }
                    }
                }
            }
        }
        boolean showPlayer = true;
        int playerX = Actor.getX(player) - cameraX >> 8;
        int playerY = Actor.getY(player) - cameraY >> 8;
        g.setClip(playerX, playerY, 32, 32);
        int playerFrame = Actor.getFrame(player);

        // the player blinks faster and faster until the frozen period ends
        if (frozen && phase == 4) {
            blinkTimer += frameDelta;
            if (blinkTimer > 768) {
                frozen = false;
                blinkTimer = 0;
            } else if (blinkTimer > 512) {
                if (blinkTimer % 32 < 16) {
                    showPlayer = false;
                }
            } else if (blinkTimer > 256) {
                if (blinkTimer % 48 < 24) {
                    showPlayer = false;
                }
            } else if (blinkTimer % 64 < 32) {
                showPlayer = false;
            }
        }

        if (showPlayer) {
            if (Actor.getFacing(player) == 0) {
                cloudSprite.setTransform(Sprite.TRANS_MIRROR);
            } else {
                cloudSprite.setTransform(Sprite.TRANS_NONE);
            }
            cloudSprite.setFrame(playerFrame);
            cloudSprite.setPosition(playerX, playerY);
            cloudSprite.paint(g);
        }

        drawBonusItems(g);
        paintMissiles(g);
        drawBursts(g);
        drawScorePopups(g);
        if (phase == 4 || phase == 5) {
            boolean showCountdown = true;
            if (!bossLevel) {
                BitmapFont.formatIntFixed(levelNumber - 1, numberBuffer, 2);
                BitmapFont.drawText(g, numberBuffer, levelWidthPx + offsetX, offsetY, (byte) 1);
                g.setClip(offsetX, offsetY, 16, 8);
                g.drawImage(hudImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                BitmapFont.formatInt(totalScore, numberBuffer);
                BitmapFont.drawText(g, numberBuffer, offsetX + 18, offsetY, (byte) 0);
            }
            // One 8x8 life icon per spare life, laid right to left from levelWidthPx; the icon sits
            // 16 pixels into hudImage. No icons when lives is 1 or less.
            for (i = 0; i < lives - 1; ++i) {
                int iconX = levelWidthPx + offsetX - (i << 3) - 8;
                g.setClip(iconX, levelHeightPx + offsetY + 2, 8, 8);
                g.drawImage(hudImage, iconX - 16, levelHeightPx + offsetY + 2, Graphics.TOP | Graphics.LEFT);
            }
            if (phase != 5) {
                if (!bossLevel) {
                    // The warning blink runs only for stageTimer above 12800 and never exactly at
                    // 15104; above 14080 it blinks twice as fast (16 of 32) as before (32 of 64),
                    // using only the low byte of the timer.
                    if (stageTimer != 15104 && stageTimer > 12800) {
                        int blinkPhase = stageTimer & 0xFF;
                        if (stageTimer > 14080) {
                            if (blinkPhase % 32 < 16) {
                                showCountdown = true;
                            } else {
                                showCountdown = false;
                            }
                        } else if (blinkPhase % 64 < 32) {
                            showCountdown = true;
                        } else {
                            showCountdown = false;
                        }
                        // The indexed message 4 shows only in the first 512 ticks of the warning
                        // window, 12800 to 13312.
                        if (stageTimer > 12800 && stageTimer <= 13312) {
                            BitmapFont.drawIndexed(g, (short) 4, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
                        }
                    }
                    if (showCountdown) {
                        // two-digit countdown drawn from the HUD image
                        int secondsLeft = 15360 - stageTimer >> 8;
                        BitmapFont.formatInt(secondsLeft, numberBuffer);
                        if (secondsLeft < 0) {
                            numberBuffer[0] = '0';
                            numberBuffer[1] = '0';
                        } else if (secondsLeft < 10) {
                            numberBuffer[1] = numberBuffer[0];
                            numberBuffer[0] = '0';
                        }
                        // Digit glyphs in hudImage are 8 pixels wide and start 3 cells in, so
                        // '7' maps to cell 10 and the image is shifted left by 80 pixels inside an
                        // 8x8 clip.
                        int digit = numberBuffer[0] - 48 + 3;
                        int digitX = (screenWidthPx >> 1) - 8;
                        g.setClip(digitX, offsetY + 8, 8, 8);
                        g.drawImage(hudImage, digitX - (digit << 3), offsetY + 8, Graphics.TOP | Graphics.LEFT);
                        digit = numberBuffer[1] - 48 + 3;
                        digitX += 8;
                        g.setClip(digitX, offsetY + 8, 8, 8);
                        g.drawImage(hudImage, digitX - (digit << 3), offsetY + 8, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else if (stageTimer > 1024) {
                if (stageTimer % 32 < 16) {
                    BitmapFont.drawIndexed(g, (short) 5, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
                }
            } else if (stageTimer > 768) {
                if (game.currentPlayer != game.ingamePlayer) {
                    game.stopMusic();
                    game.playMusic(game.ingamePlayer);
                }
                if (stageTimer % 96 < 48) {
                    BitmapFont.drawIndexed(g, (short) 5, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
                }
            } else {
                BitmapFont.drawIndexed(g, (short) 5, screenWidthPx >> 1, (screenHeight >> 1) - 4, (byte) 2);
            }
        }
        if (ghostChasing) {
            int companionX = Actor.getX(ghost) - cameraX >> 8;
            int companionY = Actor.getY(ghost) - cameraY >> 8;
            g.setClip(companionX, companionY, 32, 32);
            g.drawImage(ghostImage, companionX - (Actor.getFrame(ghost) << 5), companionY, Graphics.TOP | Graphics.LEFT);
        }
        cameraX = savedCameraX;
        cameraY = savedCameraY;
        // Drawn after the camera is restored, at the bottom-left of the full screen regardless of
        // any centering.
        BitmapFont.drawIndexed(g, (short) 49, 0, screenHeight - 8, (byte) 0);
    }

    private static void paintRegionLayer(final Graphics g, int layer) {
    	int[] regions;
        if (layer == 0) {
            regions = blockRects;
        } else if (layer == 1) {
            regions = barriers;
        } else {
            regions = sceneryRects;
        }
        int j = 0;
        int length = regions.length;
        // each region takes 7 ints: x, y, width and height in fixed point, then the image offset
        while (j < length) {
            final int relX = regions[j + 1] - cameraX;
            final int relY = regions[j + 2] - cameraY;
            if (relX < screenWidth && relX + regions[j + 3] > 0 && relY < viewHeight && relY + regions[j + 4] > 0) {
                final int drawX = relX >> 8;
                final int drawY = relY >> 8;
                g.setClip(drawX, drawY, regions[j + 3] >> 8, regions[j + 4] >> 8);
                g.drawImage(platformsImage, drawX - regions[j + 5], drawY - regions[j + 6], Graphics.TOP | Graphics.LEFT);
            }
            j += 7;
        }
    }

    /**
     * Restarts the animation from frame 0 only when it actually changes, so calling it every frame
     * with the same value does not freeze the animation.
     */
    private static void playAnimation(final Actor actor, final byte animation) {
        if (Actor.getAnimation(actor) != animation) {
            Actor.setAnimation(actor, animation);
            Actor.setFrameIndex(actor, (byte) 0);
            Actor.setAnimTime(actor, 0);
            Actor.setFrame(actor, Actor.getSpriteData(actor)[Actor.getAnimation(actor) + Actor.takeFrameIndex(actor)]);
        }
    }

    /**
     * Advances one frame each time more than 17 time units have gathered. In the frame table -2
     * loops back to the animation start and -1 means a jump: the index moves on by 2 and the entry
     * after it is used, and true is returned to signal that event.
     */
    private static boolean advanceAnimation(final Actor actor) {
        Actor.addAnimTime(actor, frameDelta);
        if (Actor.getAnimTime(actor) > 17) {
            Actor.setAnimTime(actor, 0);
            Actor.setFrame(actor, Actor.getSpriteData(actor)[Actor.getAnimation(actor) + Actor.takeFrameIndex(actor)]);
            if (Actor.getFrame(actor) != -2) {
                if (Actor.getFrame(actor) == -1) {
                    Actor.subtractFrameIndex(actor, 2);
                    Actor.setFrame(actor, Actor.getSpriteData(actor)[Actor.getAnimation(actor) + Actor.getFrameIndex(actor)]);
                    return true;
                }
            } else {
                Actor.setFrameIndex(actor, (byte) 0);
                Actor.setFrame(actor, Actor.getSpriteData(actor)[Actor.getAnimation(actor)]);
            }
        }
        return false;
    }

    /**
     * Takes the first free slot (state -1) of the 16 missiles; returns false when all are busy.
     * The missile starts 4 units below the player and 12 units ahead in the facing direction, with
     * startX equal to the spawn x.
     */
    private static boolean spawnProjectile() {
        Missile missile;
        for (int i = 0; i < 16; ++i) {
            if (Missile.getState(missiles[i]) == -1) {
                missile = missiles[i];
                Missile.setState(missile, (byte) 0);
                Missile.setDirection(missile, Actor.getFacing(player));
                Missile.setFloatTime(missile, 0);
                Missile.setY(missile, Actor.getY(player) + 1024);
                Missile.setCycle(missile, 0);
                Missile.setHeldActor(missile, null);
                Missile.setFrame(missile, (byte) 0);
                if (Actor.getFacing(player) == 1) {
                    Missile.setStartX(missile, Missile.setX(missile, Actor.getX(player) + 3072));
                } else {
                    Missile.setStartX(missile, Missile.setX(missile, Actor.getX(player) - 3072));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Boxes are 28 by 16 units starting 2 units right of x. Each overlapping missile not free or
     * in states 0, 1, 3 or 6 is set to state 3, which also stops it being picked again, so the
     * recursion ends. count goes up by 1 for each one that was in state 2, chained through the
     * missiles it overlaps in turn.
     */
    private static int markOverlapping(final Missile missile, int count) {
        Missile other;
        final int left = Missile.getX(missile) + 512;
        final int top = Missile.getY(missile);
        final int right = left + 7168;
        final int bottom = top + 4096;
        for (int i = 0; i < 16; ++i) {
            other = missiles[i];
            if (missile != other && Missile.getState(other) != -1) {
                if (Missile.getState(other) != 1) {
                    if (Missile.getState(other) != 0 && Missile.getState(other) != 6 && Missile.getState(other) != 3) {
                        final int otherLeft = Missile.getX(other) + 512;
                        final int otherTop = Missile.getY(other);
                        if (left <= otherLeft + 7168 && otherLeft <= right) {
                            if (top <= otherTop + 4096 && otherTop <= bottom) {
                                boolean flagged = false;
                                Missile.setCycle(other, 0);
                                Missile.setFrame(other, (byte) 15);
                                if (Missile.getState(other) == 2) {
                                    flagged = true;
                                }
                                Missile.setState(other, (byte) 3);
                                // overlapping missiles are set off in a chain
                                if (flagged) {
                                    count += markOverlapping(other, 1);
                                } else {
                                    count += markOverlapping(other, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    private static void updateMissiles() {
        for (int i = 0; i < 16; i++) {
            if (Missile.getState(missiles[i]) == -1) {
                continue;
            }
            Missile bubble = missiles[i];
            Missile.addTimer(bubble, frameDelta);
            switch (Missile.getState(bubble)) {
                case 0: {
                    int frameInterval = 6;
                    if (bubbleSpeedBonus == 9216) {
                        frameInterval = 2;
                    }
                    // The capture box spans 2304 by 3072 units, starting 2816 units right of and
                    // below the missile's origin. Positions carry eight fraction bits, so this is
                    // a 9 by 12 pixel box at offset 11.
                    int captureLeft = Missile.getX(bubble) + 2816;
                    int captureTop = Missile.getY(bubble) + 2816;
                    int captureRight = captureLeft + 2304;
                    int captureBottom = captureTop + 3072;
                    // The barrier table holds seven ints per entry, with x, y, width and height at
                    // offsets 1 to 4; a table whose length is not a multiple of seven would read
                    // past its end.
                    for (int b = 0; b < barriers.length; b += 7) {
                        int r1Left = barriers[b + 1];
                        int r1Top = barriers[b + 2];
                        int r1Right = r1Left + barriers[b + 3];
                        int r1Bottom = r1Top + barriers[b + 4];
                        // A barrier ahead stops the missile: it is pulled back from the barrier's
                        // left edge by an amount that depends on direction, then switches to state
                        // 1 with frame 8, and the scan ends at the first barrier hit.
                        if (captureLeft <= r1Right && r1Left <= captureRight && captureTop <= r1Bottom && r1Top <= captureBottom) {
                            if (Missile.getDirection(bubble) == 1) {
                                Missile.setX(bubble, r1Left - 6144);
                            } else if (Missile.getDirection(bubble) == 0) {
                                Missile.setX(bubble, r1Left - 256);
                            }
                            Missile.setDirection(bubble, (byte) 0);
                            Missile.setState(bubble, (byte) 1);
                            Missile.setFrame(bubble, (byte) 8);
                            break;
                        }
                    }

                    if (!bossLevel) {
                        captureLeft = Missile.getX(bubble) + 2816;
                        captureTop = Missile.getY(bubble) + 2816;
                        captureRight = captureLeft + 2304;
                        captureBottom = captureTop + 3072;
                        for (int i2 = 0; i2 < 10; i2++) {
                            Actor target = actors[i2];
                            if (Actor.getType(target) == -2 || Actor.getState(target) == 7 || Actor.getState(target) == 8 || Actor.getState(target) == -1) {
                                continue;
                            }
                            if (Actor.getType(target) == 1 && Actor.getState(target) == 10) {
                                continue;
                            }
                            int tLeft = Actor.getX(target) + Actor.getHitOffsetX(target);
                            int tTop = Actor.getY(target) + Actor.getHitOffsetY(target);
                            int tRight = tLeft + Actor.getHitWidth(target);
                            int tBottom = tTop + Actor.getHitHeight(target);

                            // Same capture box as the barrier test above, recomputed because the
                            // barrier branch may have moved the missile; only the first matching
                            // actor of the ten is taken.
                            if (captureLeft <= tRight && tLeft <= captureRight && captureTop <= tBottom && tTop <= captureBottom) {
                                Missile.setHeldActor(bubble, target);
                                Missile.setDirection(bubble, (byte) 0);
                                Missile.setState(bubble, (byte) 1);
                                Missile.setFrame(bubble, (byte) 8);
                                Missile.setX(bubble, Actor.getX(target));
                                // The actor's current state is saved as its state value before it
                                // is forced to state 7, so it can be read back later. States 7 and
                                // 8 are the states that every scan here skips.
                                Actor.setTimer(target, Actor.getState(target));
                                Actor.setState(target, (byte) 7);
                                // A facing of 2 is only ever the held pose, so it is never saved
                                // as the previous facing; saving it would lose the facing restored
                                // on release.
                                if (Actor.getFacing(target) != 2) {
                                    Actor.setLastFacing(target, Actor.getFacing(target));
                                }

                                Actor.setFacing(target, (byte) 2);
                                Actor.setPhaseTimer(target, 0);
                                Actor.setRecovering(target, false);
                                // animationStarts holds eight bytes per actor type; slot 4 is the
                                // captured animation, slot 0 the one used on release, and slot 5
                                // the one used when the actor is knocked out.
                                playAnimation(target, animationStarts[(Actor.getType(target) << 3) + 4]);
                                break;
                            }
                        }
                    }
                    // A missile stopped by a barrier or a capture above does not move on.
                    if (Missile.getHeldActor(bubble) == null && Missile.getState(bubble) == 0) {
                        if (Missile.getDirection(bubble) == 0) {
                            // Speed is (18432 + bubbleSpeedBonus) per 256 time units, in 8.8 fixed
                            // point. For example, a frameDelta of 32 with bubbleSpeedBonus 0 moves 2304
                            // units, which is 9 pixels. A bubbleSpeedBonus of 9216 raises the speed by
                            // half.
                            Missile.subtractX(bubble, frameDelta * (18432 + bubbleSpeedBonus) >> 8);
                            if (Missile.getX(bubble) < 768) {
                                Missile.setX(bubble, 768);
                                Missile.setDirection(bubble, (byte) 0);
                                Missile.setState(bubble, (byte) 1);
                                Missile.setFrame(bubble, (byte) 8);
                                break;
                            }
                        } else {
                            Missile.addX(bubble, frameDelta * (18432 + bubbleSpeedBonus) >> 8);
                            int rightLimit = BattleScreen.levelWidth - 8704;
                            if (Missile.getX(bubble) > rightLimit) {
                                Missile.setX(bubble, rightLimit);
                                Missile.setDirection(bubble, (byte) 0);
                                Missile.setState(bubble, (byte) 1);
                                Missile.setFrame(bubble, (byte) 8);
                                break;
                            }
                        }
                        // This is the animation step interval in timer units, not a shot count; it
                        // is 6 normally and 2 when bubbleSpeedBonus is 9216.
                        if (Missile.getTimer(bubble) > frameInterval) {
                            Missile.setTimer(bubble, 0);
                            Missile.takeFrame(bubble);
                            if (Missile.getFrame(bubble) > 7) {
                                Missile.setFrame(bubble, (byte) 0);
                            }
                            if (Missile.getDirection(bubble) == 1) {
                                if (longBubbleRange == 0) {
                                    // A missile travels at most 8192 units (32 px) from its start,
                                    // or 16384 units when longBubbleRange is non-zero. Past that it is
                                    // clamped and stops.
                                    if (Missile.getX(bubble) - Missile.getStartX(bubble) > 8192) {
                                        Missile.setX(bubble, Missile.getStartX(bubble) + 8192);
                                        Missile.setDirection(bubble, (byte) 0);
                                        Missile.setState(bubble, (byte) 1);
                                        Missile.setFrame(bubble, (byte) 8);
                                    }
                                    break;
                                }
                                if (Missile.getX(bubble) - Missile.getStartX(bubble) > 16384) {
                                    Missile.setX(bubble, Missile.getStartX(bubble) + 16384);
                                    Missile.setDirection(bubble, (byte) 0);
                                    Missile.setState(bubble, (byte) 1);
                                    Missile.setFrame(bubble, (byte) 8);
                                }
                                break;
                            }
                            if (longBubbleRange == 0) {
                                if (Missile.getStartX(bubble) - Missile.getX(bubble) > 8192) {
                                    Missile.setX(bubble, Missile.getStartX(bubble) - 8192);
                                    Missile.setDirection(bubble, (byte) 0);
                                    Missile.setState(bubble, (byte) 1);
                                    Missile.setFrame(bubble, (byte) 8);
                                }
                                break;
                            }
                            if (Missile.getStartX(bubble) - Missile.getX(bubble) > 16384) {
                                Missile.setX(bubble, Missile.getStartX(bubble) - 16384);
                                Missile.setDirection(bubble, (byte) 0);
                                Missile.setState(bubble, (byte) 1);
                                Missile.setFrame(bubble, (byte) 8);
                            }
                        }
                    }
                    break;
                }

                case 1: {
                    // In state 1 a missile that caught nothing goes to the falling chain (state
                    // 4); one holding an actor goes to state 2 and rides 2048 units (8 px) above
                    // it.
                    if (Missile.getTimer(bubble) > 32) {
                        Missile.setTimer(bubble, 0);
                        if (Missile.getHeldActor(bubble) == null) {
                            Missile.setCycle(bubble, 0);
                            Missile.setFrame(bubble, (byte) 13);
                            Missile.setState(bubble, (byte) 4);
                            Missile.setFloatTime(bubble, 0);
                            break;
                        }
                        Missile.setCycle(bubble, 0);
                        Missile.setFrame(bubble, (byte) 17);
                        Missile.setState(bubble, (byte) 2);
                        Missile.setY(bubble, Actor.getY(Missile.getHeldActor(bubble)) - 2048);
                    }
                    break;
                }

                case 2: {
                    // The held actor's animation timer is reset every frame so it stays frozen
                    // while carried.
                    Actor.setPhaseTimer(Missile.getHeldActor(bubble), 0);
                    Missile.setY(bubble, Actor.getY(Missile.getHeldActor(bubble)) - 2048);
                    if (Missile.getTimer(bubble) > 24) {
                        Missile.setTimer(bubble, 0);
                        if (Missile.incrementFrame(bubble) > 18) {
                            // After about 24 frame loops the actor is released. Its facing is
                            // picked at random: a nextRoll result below 50 gives facing 0,
                            // otherwise facing 1. Types 3, 7, 12 and 16 resume in state 14 with
                            // marker value 9999.
                            if (Missile.incrementCycle(bubble) > 24) {
                                Missile.setCycle(bubble, 0);
                                Missile.setFrame(bubble, (byte) 13);
                                Missile.setState(bubble, (byte) 4);
                                Actor.setFacing(Missile.getHeldActor(bubble), Actor.getLastFacing(Missile.getHeldActor(bubble)));
                                if (nextRoll(Missile.getHeldActor(bubble)) < 50) {
                                    Actor.setLastFacing(Missile.getHeldActor(bubble), Actor.setFacing(Missile.getHeldActor(bubble), (byte) 0));
                                } else {
                                    Actor.setLastFacing(Missile.getHeldActor(bubble), Actor.setFacing(Missile.getHeldActor(bubble), (byte) 1));
                                }

                                if (Actor.getType(Missile.getHeldActor(bubble)) == 12 || Actor.getType(Missile.getHeldActor(bubble)) == 16 || Actor.getType(Missile.getHeldActor(bubble)) == 3 || Actor.getType(Missile.getHeldActor(bubble)) == 7) {
                                    Actor.setStoredValue(Missile.getHeldActor(bubble), 1);
                                    Actor.setState(Missile.getHeldActor(bubble), (byte) 14);
                                    Actor.setTimer(Missile.getHeldActor(bubble), 9999);
                                    playAnimation(Missile.getHeldActor(bubble), animationStarts[(Actor.getType(Missile.getHeldActor(bubble)) << 3) + 0]);
                                } else {
                                    Actor.setState(Missile.getHeldActor(bubble), (byte) 1);
                                    Actor.setTimer(Missile.getHeldActor(bubble), 0);
                                    playAnimation(Missile.getHeldActor(bubble), animationStarts[(Actor.getType(Missile.getHeldActor(bubble)) << 3) + 0]);
                                }
                                Actor.setRecovering(Missile.getHeldActor(bubble), true);
                                Actor.setPhaseTimer(Missile.getHeldActor(bubble), 0);
                                Missile.setFloatTime(bubble, 0);
                                Missile.setHeldActor(bubble, null);
                                break;
                            }
                            Missile.setFrame(bubble, (byte) 17);
                        }
                    }
                    break;
                }

                case 3: {
                    if (Missile.getTimer(bubble) > 32) {
                        Missile.setTimer(bubble, 0);
                        if (Missile.incrementFrame(bubble) > 16) {
                            Missile.setFrame(bubble, (byte) 15);
                            // The kill happens only while age is 0, so it runs once per state 3
                            // cycle. A held actor is scored, and its reward divided by 100, minus
                            // 1, picks the shot kind. An empty missile instead knocks out the
                            // first actor under it.
                            if (Missile.getCycle(bubble) == 0) {
                                if (Missile.getHeldActor(bubble) != null) {
                                    Actor.setTimer(Missile.getHeldActor(bubble), 0);
                                    Actor.setState(Missile.getHeldActor(bubble), (byte) 8);
                                    // enemiesLeft is a byte counter, reduced by one for each actor
                                    // knocked out.
                                    enemiesLeft = (byte) (enemiesLeft - 1);
                                    Actor.setFacing(Missile.getHeldActor(bubble), (byte) 2);
                                    Actor.setVelocityY(Missile.getHeldActor(bubble), 1024);
                                    playAnimation(Missile.getHeldActor(bubble), animationStarts[(Actor.getType(Missile.getHeldActor(bubble)) << 3) + 5]);
                                    addScore(actorStats[(Actor.getType(Missile.getHeldActor(bubble)) << 3) + 6]);
                                    spawnScorePopup(Actor.getX(Missile.getHeldActor(bubble)) + 2048, Actor.getY(Missile.getHeldActor(bubble)) + 1024, (byte) (actorStats[(Actor.getType(Missile.getHeldActor(bubble)) << 3) + 6] / 100 - 1));
                                    Missile.setHeldActor(bubble, null);
                                } else {
                                    int fx1 = Missile.getX(bubble) + 2816;
                                    int fy1 = Missile.getY(bubble) + 2816;
                                    int fx2 = fx1 + 2304;
                                    int fy2 = fy1 + 3072;
                                    for (int i2 = 0; i2 < 10; i2++) {
                                        Actor t = actors[i2];
                                        if (Actor.getType(t) == -2 || (Actor.getState(t) == 8 || Actor.getState(t) == -1 || Actor.getState(t) == 7) || (Actor.getType(t) == 1 && Actor.getState(t) == 10)) {
                                            continue;
                                        }
                                        int tLeft = Actor.getX(t) + Actor.getHitOffsetX(t);
                                        int tTop = Actor.getY(t) + Actor.getHitOffsetY(t);
                                        int tRight = tLeft + Actor.getHitWidth(t);
                                        int tBottom = tTop + Actor.getHitHeight(t);

                                        if (fx1 <= tRight && tLeft <= fx2 && fy1 <= tBottom && tTop <= fy2) {
                                            Actor.setTimer(t, 0);
                                            Actor.setState(t, (byte) 8);
                                            Actor.setFacing(t, (byte) 2);
                                            enemiesLeft = (byte) (enemiesLeft - 1);

                                            Missile.setY(bubble, Actor.getY(t) - 2048);
                                            playAnimation(t, animationStarts[(Actor.getType(t) << 3) + 5]);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (Missile.incrementCycle(bubble) > 2) {
                                Missile.setCycle(bubble, 0);
                                Missile.setFrame(bubble, (byte) 13);
                                Missile.setState(bubble, (byte) 4);
                            }
                        }
                    }
                    break;
                }

                case 4: {
                    Missile.addFloatTime(bubble, frameDelta);
                    // The missile hangs for 128 time units before it starts falling at 7680 units
                    // (30 px) per 256 time units.
                    if (Missile.getFloatTime(bubble) > 128) {
                        Missile.subtractY(bubble, frameDelta * 7680L >> 8);
                    }
                    if (Missile.getTimer(bubble) > 32) {
                        Missile.setTimer(bubble, 0);
                        if (Missile.incrementFrame(bubble) > 14) {
                            if (Missile.incrementCycle(bubble) > 4) {
                                Missile.setCycle(bubble, 0);
                                Missile.setFrame(bubble, (byte) 11);
                                Missile.setState(bubble, (byte) 5);
                                break;
                            }
                            Missile.setFrame(bubble, (byte) 13);
                        }
                    }
                    break;
                }

                case 5: {
                    Missile.addFloatTime(bubble, frameDelta);
                    if (Missile.getFloatTime(bubble) > 128) {
                        Missile.subtractY(bubble, frameDelta * 7680L >> 8);
                        // Y grows downward, so the bubble rises by lowering Y, up to 2048. The
                        // guard stops it from overshooting.
                        if (Missile.getY(bubble) < 2048) {
                            Missile.setY(bubble, 2048);
                        }
                    }
                    if (Missile.getTimer(bubble) > 32) {
                        Missile.setTimer(bubble, 0);
                        if (Missile.incrementFrame(bubble) > 12) {
                            if (Missile.incrementCycle(bubble) > 4) {
                                Missile.setCycle(bubble, 0);
                                Missile.setFrame(bubble, (byte) 9);
                                Missile.setState(bubble, (byte) 6);
                                break;
                            }
                            Missile.setFrame(bubble, (byte) 11);
                        }
                    }
                    break;
                }

                case 6: {
                    Missile.addFloatTime(bubble, frameDelta);
                    if (Missile.getFloatTime(bubble) > 128) {
                        Missile.subtractY(bubble, frameDelta * 7680L >> 8);
                    }
                    if (Missile.getTimer(bubble) > 32) {
                        Missile.setTimer(bubble, 0);
                        if (Missile.incrementFrame(bubble) > 10) {
                            Missile.setFrame(bubble, (byte) 9);
                        }
                    }
                    break;
                }
                case 7: {
                    Missile.addCycle(bubble, frameDelta);
                    if (Missile.getTimer(bubble) > 32) {
                        Missile.setTimer(bubble, 0);
                        if (Missile.incrementFrame(bubble) > 10) {
                            Missile.setFrame(bubble, (byte) 9);
                        }
                    }
                    if (Missile.getCycle(bubble) > 512) {
                        Missile.setState(bubble, (byte) -1);
                        Missile.setCycle(bubble, 0);
                        Missile.setTimer(bubble, 0);
                        Missile.setFrame(bubble, (byte) 0);
                    }
                    break;
                }
                default:
                    break;
            }
            // In any state except idle, flying and captured, reaching the floor ends the fall;
            // state 6 then becomes the fading state 7, which removes the missile after 512 age
            // units.
            if (Missile.getState(bubble) != 1 && Missile.getState(bubble) != 0 && Missile.getState(bubble) != -1 && Missile.getY(bubble) < 2048) {
                Missile.setY(bubble, 2048);
                if (Missile.getState(bubble) == 6) {
                    Missile.setState(bubble, (byte) 7);
                }
            }
        }
    }

    private static void paintMissiles(Graphics g) {
        for (int i = 0; i < 16; i++) {
            if (Missile.getState(missiles[i]) == -1) {
                continue;
            }
            boolean visible = true;
            Missile bubble = missiles[i];
            // Fixed-point world coordinates become screen pixels by subtracting the camera and
            // shifting right by 8.
            int sx = (Missile.getX(bubble) - cameraX) >> 8;
            int sy = (Missile.getY(bubble) - cameraY) >> 8;
            // fading missiles blink
            if (Missile.getState(bubble) == 7 && Missile.getCycle(bubble) % 32 < 16) {
                visible = false;
            }
            if (visible) {
                g.setClip(sx, sy, 32, 32);
                if (Missile.getDirection(bubble) == 0) {
                    // Missiles moving left (direction 0) draw mirrored, so the sprite sheet's art
                    // is assumed to face right.
                    bubbleSprite.setTransform(Sprite.TRANS_MIRROR);
                } else {
                    bubbleSprite.setTransform(Sprite.TRANS_NONE);
                }
                bubbleSprite.setFrame(Missile.getFrame(bubble));
                bubbleSprite.setPosition(sx, sy);
                bubbleSprite.paint(g);
            }
        }
    }

    private static boolean landOnBubble() {
        byte bubbleIndex = 0;
        Missile bubble = null;
        int tLeft = Actor.getX(player) + 2816;
        int tTop = Actor.getY(player) + 6400;
        int tRight = tLeft + 2560;
        int tBottom = tTop + 1536;
        // Checks the player's feet box against each missile's top box and takes the first live
        // missile that overlaps. enemy is reset to null at the end of every miss, so it stays null
        // only if none match.
        while (bubbleIndex < 16) {
            if (Missile.getState(missiles[bubbleIndex]) != -1) {
                bubble = missiles[bubbleIndex];

                int fx1 = Missile.getX(bubble) + 2560;
                int fy1 = Missile.getY(bubble) + 1280;
                int fx2 = fx1 + 2816;
                int fy2 = fy1 + 1024;

                if (tLeft <= fx2 && fx1 <= tRight && tTop <= fy2 && fy1 <= tBottom) {
                    break;
                }
            }
            bubble = null;
            bubbleIndex++;
        }
        if (bubble == null) {
            return false;
        }
        // A bump only starts when the player lands on a different missile than last time, so
        // standing on one missile does not restart it every frame.
        if (ridingBubbleIndex != bubbleIndex) {
            Missile.setFloatTime(bubble, 0);
            Missile.setTimer(bubble, 64);
            ridingBubbleIndex = bubbleIndex;
        }
        // Stomping a missile that is carrying an actor pops it and chain-kills. The cluster size
        // gives the shot kind (10 + n, capped at 22) and the score: kinds up to 20 pay (kind - 9)
        // × 1000, kind 21 pays 15000 and kind 22 pays 20000. For example, a cluster of 3 gives
        // kind 13 and 4000 points.
        if (Missile.getState(bubble) == 2) {
            Missile.setCycle(bubble, 0);
            Missile.setFrame(bubble, (byte) 15);
            Missile.setState(bubble, (byte) 3);
            int clusterSize = markOverlapping(bubble, 0);
            if (clusterSize > 0) {
                byte popupKind = (byte) (10 + clusterSize);
                if (popupKind > 22) {
                    popupKind = 22;
                }
                spawnScorePopup(Missile.getX(bubble), Missile.getY(bubble), popupKind);
                if (popupKind == 21) {
                    addScore(15000);
                } else if (popupKind == 22) {
                    addScore(20000);
                } else {
                    addScore(((popupKind - 9) * 1000));
                }
            }
        }
        return true;
    }

    private static boolean isPlayerTouchingActor() {
        int tLeft = Actor.getX(player) + 2816;
        int tTop = Actor.getY(player) + 4608;
        int tRight = tLeft + 2560;
        int tBottom = tTop + 3584;
        for (int i = 0; i < 10; i++) {
            Actor p = actors[i];
            if (!(Actor.getType(p) == -2 || Actor.getState(p) == 7 || Actor.getState(p) == 8 || Actor.getState(p) == -1)) {
                int pLeft = Actor.getX(p) + Actor.getHitOffsetX(p);
                int pTop = Actor.getY(p) + Actor.getHitOffsetY(p);
                int pRight = pLeft + Actor.getHitWidth(p);
                int pBottom = pTop + Actor.getHitHeight(p);
                if (tLeft <= pRight && pLeft <= tRight && tTop <= pBottom && pTop <= tBottom) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isPlayerTouchingBurst() {
        int tLeft = Actor.getX(player) + 2816;
        int tTop = Actor.getY(player) + 4608;
        int tRight = tLeft + 2560;
        int tBottom = tTop + 3584;
        Burst burst = null;
        for (int i = 0; i < 4; i++) {
            Burst b = bursts[i];
            // A burst is tested if its kind shifted right by 3 is 4, or if it is live (kind not
            // -1) with no delay left. burstRects is indexed by the raw kind value, so each kind
            // value is also an offset into that table.
            if ((Burst.getKind(b) >> 3) == 4 || (Burst.getKind(b) != -1 && Burst.getAge(b) <= 0)) {
                burst = b;

                int bLeft = Burst.getX(burst) + burstRects[Burst.getKind(burst) + 0];
                int bTop = Burst.getY(burst) + burstRects[Burst.getKind(burst) + 1];
                int bRight = bLeft + burstRects[Burst.getKind(burst) + 2];
                int bBottom = bTop + burstRects[Burst.getKind(burst) + 3];

                if (tLeft <= bRight && bLeft <= tRight && tTop <= bBottom && bTop <= tBottom) {
                    break;
                }
            }
            // burst is cleared after each miss, which leaves it non-null only when the loop breaks
            // on a hit.
            burst = null;
        }

        if (burst == null) {
            return false;
        }

        // Touching a group-1 burst sets its phase to 7, a group-4 burst stays as it is, and any
        // other burst is removed.
        if ((Burst.getKind(burst) >> 3) == 1) {
            Burst.setFrame(burst, (byte) 7);
        } else if ((Burst.getKind(burst) >> 3) != 4) {
            Burst.setKind(burst, (byte) -1);
        }
        return true;
    }

    /**
     * Returns the offset of the first rectangle that overlaps the actor, or -1.
     * Type 0 checks the block table against a narrow box at the actor's feet;
     * any other type checks the barrier table against the actor's hit box.
     */
    private static int findHitRect(Actor actor, int rectType) {
        int wallsArray[];
        int cLeft = Actor.getX(actor) + Actor.getHitOffsetX(actor);
        int cTop;
        int cRight = cLeft + Actor.getHitWidth(actor);
        int cBottom;
        if (rectType == 0) {
            wallsArray = blockRects;
            // For type 0 the box is a strip 768 units (3 px) tall, 7168 units below the actor's
            // origin, so only the actor's feet are tested. Each block is narrowed by 512 units on
            // both sides so edges do not count.
            cTop = Actor.getY(actor) + 7168;
            cBottom = cTop + 768;
        } else {
            wallsArray = barriers;
            cTop = Actor.getY(actor) + Actor.getHitOffsetY(actor);
            cBottom = cTop + Actor.getHitHeight(actor);
        }
        int maxWalls = wallsArray.length;

        if (rectType == 0) {
            for (int i = 0; i < maxWalls; i += 7) {
                int wLeft = wallsArray[i + 1] + 512;
                int wTop = wallsArray[i + 2];
                int wRight = wLeft + wallsArray[i + 3] - 1024;
                int wBottom = wTop + wallsArray[i + 4];
                if (cLeft <= wRight && wLeft <= cRight && cTop <= wBottom && wTop <= cBottom) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < maxWalls; i += 7) {
                int wLeft = wallsArray[i + 1];
                int wTop = wallsArray[i + 2];
                int wRight = wLeft + wallsArray[i + 3];
                int wBottom = wTop + wallsArray[i + 4];
                if (cLeft <= wRight && wLeft <= cRight && cTop <= wBottom && wTop <= cBottom) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the index of the first active block touching the actor's hit box, or -1.
     */
    private static int findSteeringBlock(Actor actor) {
        int cLeft, cTop, cRight, cBottom;

        cLeft = Actor.getX(actor) + Actor.getHitOffsetX(actor);
        cTop = Actor.getY(actor) + Actor.getHitOffsetY(actor);
        cRight = cLeft + Actor.getHitWidth(actor);
        cBottom = cTop + Actor.getHitHeight(actor);
        for (int i = 0; i < 64; i++) {
            if (Block.getJumpChance(steeringBlocks[i]) == -1) {
                continue;
            }
            Block block = steeringBlocks[i];
            // Only a 512-unit (2 px) core of each block is tested, 768 units in from its origin.
            int oLeft = Block.getX(block) + 768;
            int oTop = Block.getY(block) + 768;
            int oRight = oLeft + 512;
            int oBottom = oTop + 512;
            if (cLeft <= oRight && oLeft <= cRight && cTop <= oBottom && oTop <= cBottom) {
                return i;
            }
        }
        return -1;
    }

    private static void killPlayer() {
        // Does nothing if the player is already dead or frozen, so a life is never lost twice.
        if (Actor.getState(player) == -1 || frozen) {
            return;
        }
        // The death hop throws the player up and pushes it horizontally to one side or the other
        // depending on facing.
        Actor.setStoredValue(player, -32768);
        if (Actor.getFacing(player) == 0) {
            Actor.setTimer(player, 8192);
        } else {
            Actor.setTimer(player, -8192);
        }
        lives = (byte) (lives - 1);
        Actor.setState(player, (byte) -1);
        playAnimation(player, (byte) 17);
    }

    private static void addScore(int award) {
        totalScore += award;
        // Only one extra life can be awarded per call, even if a single award passes several
        // 25000-point thresholds.
        if (totalScore >= nextBonusScore) {
            lives = (byte) (lives + 1);
            nextBonusScore += 25000;
            spawnScorePopup(Actor.getX(player) + 1024, Actor.getY(player) + 1024, (byte) 22);
        }
    }

    public static void updateActors() {
        Actor actor;
        for (int i = 0; i < 10; i++) {
            // Type -2 marks an empty actor slot. Some types are passed to updateFlyer, and others
            // call handlers that take no actor.
            if (Actor.getType(actors[i]) == -2) {
                continue;
            }
            actor = actors[i];
            switch (Actor.getType(actor)) {
                case 3:
                case 7:
                case 12:
                case 16:
                    updateFlyer(actor);
                    break;
                case 20:
                    updateBeachBoss();
                    break;
                case 21:
                    updateForestBoss();
                    break;
                case 22:
                    updateSnowBoss();
                    break;
                case 23:
                    updatePrehistoricBoss();
                    break;
                case 24:
                    updateLavaBoss();
                    break;
                default:
                    updateActor(actor);
                    break;
            }
        }
    }

/**
 * Per-frame update of one battle actor, sharing static level state (bounds, ground line, collision
 * rects, barriers, player) with the rest of the screen; all positions are fixed point with 8
 * fractional bits, so 256 is one pixel and 4096 is 16 pixels.
 */

   /**
    * Runs one frame for one actor: despawn timing, edge clamping, walking speed, block-driven
    * direction choices, ground and barrier collision, per-type attack logic, and finally the
    * return to idle when an animation ends. Returns at once when the actor has no sprite.
    */
   public static void updateActor(Actor actor) {
      // each actor type owns eight consecutive entries in the sprite tables
      int typeRow = Actor.getType(actor) << 3;
      if (Actor.getSpriteData(actor) == null) {return;}

      // Modes 8 and -1 skip all movement and AI and only advance the animation; mode 8 also runs a
      // timer that turns the actor into the removal state.
      if (Actor.getState(actor) == 8 || Actor.getState(actor) == -1) {
         if (Actor.getState(actor) == 8) {
            Actor.addTimer(actor, BattleScreen.frameDelta);
            // Once more than 256 time units have passed, a burst spawns 8 pixels right of and 16
            // pixels below the actor's position, and the type drops to -1 so later frames take
            // this early-return branch only.
            if (Actor.getTimer(actor) > 256) {
               spawnBonusItem(Actor.getX(actor) + 2048, Actor.getY(actor) + 4096, 0, 0);
               Actor.setTimer(actor, -4096);
               Actor.setState(actor, (byte)-1);
               // The removal animation index is the entry at offset 5 of this type's eight
               // frame-count slots, plus 3.
               playAnimation(actor, (byte)(animationStarts[typeRow + 5] + 3));
               Actor.subtractYLong(actor, 1024);
            }
         }
         advanceAnimation(actor);
         return;
      }

      // The hit/turn animation flips or keeps direction in 32-unit phase windows and, once the
      // phase reaches 192, picks a fresh random facing and resumes walking.
      if (Actor.isRecovering(actor)) {
         Actor.addPhaseTimer(actor, BattleScreen.frameDelta);
         // Type 0 is excluded, so the player is never driven by this blink sequence.
         if (Actor.getType(actor) != 0 && Actor.getPhaseTimer(actor) < 192) {
            if (Actor.getPhaseTimer(actor) < 32) {
               if (Actor.getLastFacing(actor) == 0) {Actor.setFacing(actor, (byte)1);} else if (Actor.getLastFacing(actor) == 1) {Actor.setFacing(actor, (byte)0);}
            } else if (Actor.getPhaseTimer(actor) < 64) {
               if (Actor.getLastFacing(actor) == 0) {Actor.setFacing(actor, (byte)0);} else if (Actor.getLastFacing(actor) == 1) {Actor.setFacing(actor, (byte)1);}
            } else if (Actor.getPhaseTimer(actor) < 96) {
               if (Actor.getLastFacing(actor) == 0) {Actor.setFacing(actor, (byte)1);} else if (Actor.getLastFacing(actor) == 1) {Actor.setFacing(actor, (byte)0);}
            } else if (Actor.getPhaseTimer(actor) < 128) {
               if (Actor.getLastFacing(actor) == 0) {Actor.setFacing(actor, (byte)0);} else if (Actor.getLastFacing(actor) == 1) {Actor.setFacing(actor, (byte)1);}
            } else if (Actor.getPhaseTimer(actor) < 160) {
               if (Actor.getLastFacing(actor) == 0) {Actor.setFacing(actor, (byte)0);} else if (Actor.getLastFacing(actor) == 1) {Actor.setFacing(actor, (byte)1);}
            } else if (Actor.getPhaseTimer(actor) < 192) {Actor.setFacing(actor, Actor.getLastFacing(actor));
            } else {
               Actor.setPhaseTimer(actor, 0);
               Actor.setRecovering(actor, false);
               // nextRoll gives a roll compared against 50 and 100 below, so this is
               // close to an even split between the two facings.
               if (nextRoll(actor) < 50) {
                  Actor.setLastFacing(actor, Actor.setFacing(actor, (byte)0));
               } else {
                  Actor.setLastFacing(actor, Actor.setFacing(actor, (byte)1));
               }
               Actor.setState(actor, (byte)1);
               // Offset 0 of the type's frame-count slots is used throughout as the idle/walk
               // animation.
               playAnimation(actor, animationStarts[typeRow + 0]);
            }
            // Every actor that is not type 0 returns here while the phase is below 192, so no
            // movement or collision runs during that stretch.
            return;
         }
      }

      // Keeps the actor's hitbox 8 pixels (2048) inside the left and right level edges and turns
      // it back toward the middle when it touches one.
      if (Actor.getFacing(actor) == 0) {
         if (Actor.getX(actor) + Actor.getHitOffsetX(actor) < 2048) {
            Actor.setX(actor, (2048 - Actor.getHitOffsetX(actor)));
            Actor.setFacing(actor, (byte)1);
         }
      } else if (Actor.getFacing(actor) == 1) {
         // The right limit uses the hitbox's offset plus width, so the hitbox's right side stops
         // at levelWidth minus 8 pixels.
         if (Actor.getX(actor) + Actor.getHitOffsetX(actor) + Actor.getHitWidth(actor) > levelWidth - 2048) {
            Actor.setX(actor, ((levelWidth - 2048) - (Actor.getHitOffsetX(actor) + Actor.getHitWidth(actor))));
            Actor.setFacing(actor, (byte)0);
         }
      }

      // Horizontal speed per frame is actorMotion[type*8] scaled by frameDelta/256; e.g. a base
      // speed of 512 at frameDelta 128 moves 256, one pixel.
      if (Actor.getState(actor) != 4) {
         if (Actor.getFacing(actor) == 1) {
            // This test repeats the mode check just made, so the half-speed branch in its else
            // never runs.
            if (Actor.getState(actor) != 4) {
               // Types 5, 13 and 8 move at double speed while their offset-6 animation (the
               // attack) is playing; type 10 holds still during that animation.
               if (Actor.getType(actor) == 5 && Actor.getAnimation(actor) == animationStarts[typeRow + 6] || Actor.getType(actor) == 13 && Actor.getAnimation(actor) == animationStarts[typeRow + 6] || Actor.getType(actor) == 8 && Actor.getAnimation(actor) == animationStarts[typeRow + 6]) {
                  Actor.addXLong(actor, (BattleScreen.frameDelta * (actorMotion[typeRow] << 1) >> 8));
               } else if (Actor.getType(actor) != 10 || Actor.getAnimation(actor) != animationStarts[typeRow + 6]) {
                  Actor.addXLong(actor, (BattleScreen.frameDelta * actorMotion[typeRow] >> 8));
               }
            } else {
               Actor.addXLong(actor, (BattleScreen.frameDelta * (actorMotion[typeRow] >> 1) >> 8));
            }
         } else if (Actor.getFacing(actor) == 0) {
            if (Actor.getState(actor) != 4) {
               if (Actor.getType(actor) == 5 && Actor.getAnimation(actor) == animationStarts[typeRow + 6] || Actor.getType(actor) == 13 && Actor.getAnimation(actor) == animationStarts[typeRow + 6] || Actor.getType(actor) == 8 && Actor.getAnimation(actor) == animationStarts[typeRow + 6]) {
                  Actor.subtractXLong(actor, (BattleScreen.frameDelta * (actorMotion[typeRow] << 1) >> 8));
               } else if (Actor.getType(actor) != 10 || Actor.getAnimation(actor) != animationStarts[typeRow + 6]) {
                  Actor.subtractXLong(actor, (BattleScreen.frameDelta * actorMotion[typeRow] >> 8));
               }
            } else {
               Actor.subtractXLong(actor, (BattleScreen.frameDelta * (actorMotion[typeRow] >> 1) >> 8));
            }
         }
      }

      switch (Actor.getState(actor)) {
         // Modes 4 and 11 are falling: gravity from slot 5 is added each frame, the fall speed is
         // capped at slot 6, and the case then falls through into the block logic of case 1.
         case 4: case 11:
            if (Actor.getState(actor) == 4 || Actor.getState(actor) == 11) {
               Actor.addVelocityY(actor, (actorMotion[typeRow + 5] * BattleScreen.frameDelta) >> 8);

               // While capped, the type is forced to 4; below the cap the actor falls by its
               // current speed scaled by frameDelta.
               if (Actor.getVelocityY(actor) > actorMotion[typeRow + 6]) {
                  Actor.setState(actor, (byte)4);
                  Actor.addYLong(actor, (BattleScreen.frameDelta * actorMotion[typeRow + 6]) >> 8);
               } else {
                  Actor.addYLong(actor, (BattleScreen.frameDelta * Actor.getVelocityY(actor)) >> 8);
               }
            }
         case 1:
            // The mode list here excludes the falling modes that fell through from above, so
            // blocks only steer walking actors.
            if (Actor.getState(actor) != 9 && Actor.getState(actor) != 5 && Actor.getState(actor) != 11 && Actor.getState(actor) != 4) {
               int blockIndex = findSteeringBlock(actor);
               // Block rules fire only when the actor enters a different block than last frame,
               // not on every frame it stands inside one.
               if (blockIndex != Actor.getBlockIndex(actor)) {
                  Actor.setBlockIndex(actor, blockIndex);
                  if (blockIndex != -1) {
                     Block block = steeringBlocks[blockIndex];
                     boolean withinJumpChance = true;
                     byte roll;

                     // Type 11 turns by comparing the block's walk-left and walk-right weights rather than rolling.
                     if (Actor.getType(actor) == 11) {
                        if (Block.getWalkLeftChance(block) > Block.getWalkRightChance(block)) {
                           Actor.setFacing(actor, (byte)0);
                        } else {
                              Actor.setFacing(actor, (byte)1);}
                     } else {
                        roll = nextRoll(actor);
                        // A jump chance of 0 always fails; otherwise the roll must be at or below
                        // it to take the jump branch.
                        if (Block.getJumpChance(block) == 0) {
                           withinJumpChance = false;
                        } else if (roll > Block.getJumpChance(block)) {
                           withinJumpChance = false;
                        }

                        if (!withinJumpChance) {
                           // A weight of exactly 100 forces that facing without using the roll; walk
                           // left and right are tested independently against the same roll, not as a
                           // running total.
                           if (Block.getWalkLeftChance(block) == 100) {Actor.setFacing(actor, (byte)0);} else if (Block.getWalkRightChance(block) == 100) {
                              Actor.setFacing(actor, (byte)1);
                           } else if (Block.getWalkLeftChance(block) != 0 && roll <= Block.getWalkLeftChance(block)) {
                              Actor.setFacing(actor, (byte)0);
                              Actor.setLastFacing(actor, (byte)0);
                           } else if (Block.getWalkRightChance(block) != 0 && roll <= Block.getWalkRightChance(block)) {
                              Actor.setFacing(actor, (byte)1);
                              Actor.setLastFacing(actor, (byte)1);
                           }
                        } else {
                           // A fresh roll is taken for the jump direction; jump right is tested against
                           // jump left plus jump right, so the two act as cumulative bands and anything
                           // beyond both (or jump up at 100) jumps straight up.
                           roll = nextRoll(actor);
                           if (Block.getJumpLeftChance(block) == 100) {
                              Actor.setFacing(actor, (byte)0);
                           } else if (Block.getJumpRightChance(block) == 100) {
                              Actor.setFacing(actor, (byte)1);
                           } else if (Block.getJumpUpChance(block) == 100) {
                              if (Actor.getFacing(actor) != 2) {
                                 Actor.setLastFacing(actor, Actor.getFacing(actor));
                              }
                              Actor.setFacing(actor, (byte)2);
                           } else if (Block.getJumpLeftChance(block) != 0 && roll <= Block.getJumpLeftChance(block)) {
                              Actor.setFacing(actor, (byte)0);
                           } else if (Block.getJumpRightChance(block) != 0 && roll <= Block.getJumpLeftChance(block) + Block.getJumpRightChance(block)) {
                              Actor.setFacing(actor, (byte)1);
                           } else {
                              if (Actor.getFacing(actor) != 2) {
                                 Actor.setLastFacing(actor, Actor.getFacing(actor));
                              }

                              Actor.setFacing(actor, (byte)2);
                           }

                           // Starts the jump: type 5, the take-off altitude is stored via setTimer
                           // so the rise can be limited, and the altitude link is cleared with -1.
                           Actor.setState(actor, (byte)5);
                           Actor.setOriginY(actor, Actor.getY(actor));
                           Actor.setVelocityY(actor, 0);

                           // The target is set to 0 on the previous line, so this test only skips
                           // the jump animation when slot 6 or 7 also holds 0.
                           if (Actor.getAnimation(actor) != animationStarts[typeRow + 6] && Actor.getAnimation(actor) != animationStarts[typeRow + 7]) {
                              playAnimation(actor, animationStarts[typeRow + 1]);
                           }

                           Actor.setPlatform(actor, -1);
                        }
                     }
                  }
               }
            }
            break;
         // Rising: deceleration from slot 3 is applied, the climb rate is capped at slot 4, and
         // once the actor is more than slot 2 above its take-off altitude it is clamped there and
         // switched to falling.
         case 5:
            Actor.addVelocityY(actor, (actorMotion[typeRow + 3] * BattleScreen.frameDelta) >> 8);
            if (Actor.getVelocityY(actor) > actorMotion[typeRow + 4]) {
               Actor.subtractYLong(actor, (BattleScreen.frameDelta * actorMotion[typeRow + 4]) >> 8);
            } else {
               Actor.subtractYLong(actor, (BattleScreen.frameDelta * Actor.getVelocityY(actor)) >> 8);
            }

            if (Actor.getOriginY(actor) - Actor.getY(actor) > actorMotion[typeRow + 2]) {
               Actor.setY(actor, (Actor.getOriginY(actor) - actorMotion[typeRow + 2]));
               Actor.setState(actor, (byte)11);
               Actor.setVelocityY(actor, 0);
               Actor.setOriginY(actor, Actor.getY(actor));
               if (Actor.getAnimation(actor) != animationStarts[typeRow + 6] && Actor.getAnimation(actor) != animationStarts[typeRow + 7]) {playAnimation(actor, animationStarts[typeRow + 2]);}
            }
      }

      // Ground and barrier collision is skipped for modes 5 and 9; for mode 10 only types 5, 8 and
      // 13 are still checked.
      if ((Actor.getType(actor) == 5 || Actor.getType(actor) == 8 || Actor.getType(actor) == 13 || Actor.getState(actor) != 10) && Actor.getState(actor) != 5 && Actor.getState(actor) != 9) {
         boolean landed = false;
         boolean checkGround = true;
         int rectIndex;

         // The floor line is 38 pixels above levelHeightPx, converted to fixed point; reaching it always
         // counts as landed and snaps the actor onto it.
         if (Actor.getY(actor) >= levelHeightPx - 38 << 8) {
            landed = true;
            Actor.setY(actor, (levelHeightPx - 38 << 8));
            if (Actor.getState(actor) != 7 && Actor.getState(actor) != 10) {
               // Landing out of a fall plays the landing animation (offset 3) with an upward
               // facing; any other landing returns to walking.
               if (Actor.getState(actor) == 4 || Actor.getState(actor) == 11) {
                  Actor.setState(actor, (byte)9);
                  if (Actor.getFacing(actor) != 2) {
                     Actor.setLastFacing(actor, Actor.getFacing(actor));
                  }
                  Actor.setFacing(actor, (byte)2);
                  playAnimation(actor, animationStarts[typeRow + 3]);
               } else {
                  Actor.setState(actor, (byte)1);
                  if (Actor.getFacing(actor) == 2) {
                     Actor.setFacing(actor, Actor.getLastFacing(actor));
                  }
                  playAnimation(actor, animationStarts[typeRow + 0]);
               }
            }
            // Altitude link -2 marks standing on the level floor, distinct from -1 for airborne
            // and a rect index for standing on a block.
            Actor.setPlatform(actor, -2);
         } else {
            // Types 6 and 18 in their special animations ignore platforms until they have dropped
            // more than 32 pixels (8192) below their start, so they can pass down through ledges.
            if (Actor.getType(actor) == 6 && Actor.getAnimation(actor) == animationStarts[typeRow + 6]) {
               checkGround = false;
               if (Actor.getY(actor) - Actor.getOriginY(actor) > 8192) {checkGround = true;}
            } else if (Actor.getType(actor) == 18 && Actor.getAnimation(actor) == animationStarts[typeRow + 7]) {
               checkGround = false;
               if (Actor.getY(actor) - Actor.getOriginY(actor) > 8192) {checkGround = true;}
            }

            if (checkGround) {
               rectIndex = findHitRect(actor, 0);
               if (rectIndex != -1) {
                  // The actor is placed 30 pixels (0x1E00) above the top edge stored at rect
                  // offset 2.
                  Actor.setY(actor, blockRects[rectIndex + 2] - '\u1e00');
                  if (Actor.getState(actor) != 4 && Actor.getState(actor) != 11 || Actor.getState(actor) == 7) {
                     if (Actor.getState(actor) != 7) {
                        if (Actor.getFacing(actor) == 2) {
                           Actor.setFacing(actor, Actor.getLastFacing(actor));
                        }

                        // Types 5, 13 and 8 keep their attack animation when landing on a block
                        // instead of being reset to walking.
                        if (Actor.getType(actor) != 5 || Actor.getAnimation(actor) == animationStarts[typeRow + 6]) {
                           if (Actor.getType(actor) != 13 || Actor.getAnimation(actor) == animationStarts[typeRow + 6]) {
                              if (Actor.getType(actor) != 8 || Actor.getAnimation(actor) == animationStarts[typeRow + 6]) {
                                 checkGround = false;
                              }
                           }
                        }

                        if (checkGround) {
                           playAnimation(actor, animationStarts[typeRow + 0]);
                           Actor.setState(actor, (byte)1);
                        }
                     }
                  } else {
                     Actor.setState(actor, (byte)9);
                     if (Actor.getFacing(actor) != 2) {
                        Actor.setLastFacing(actor, Actor.getFacing(actor));
                     }

                     Actor.setFacing(actor, (byte)2);
                     playAnimation(actor, animationStarts[typeRow + 3]);
                  }

                  landed = true;
                  Actor.setPlatform(actor, rectIndex);
               }
            }
         }

         // Walking off a ledge starts a fall with the fall animation (offset 2); mode 7 instead
         // gets pushed down at twice the fall cap.
         if (!landed && checkGround) {
            if (Actor.getState(actor) != 7) {
               if (Actor.getState(actor) != 4 && Actor.getState(actor) != 11) {
                  Actor.setVelocityY(actor, 0);
               }

               if (Actor.getState(actor) != 11) {
                  Actor.setState(actor, (byte)4);
               }

               Actor.setPlatform(actor, -1);
               playAnimation(actor, animationStarts[typeRow + 2]);
            } else {
               Actor.addYLong(actor, (BattleScreen.frameDelta * (actorMotion[typeRow + 6] << 1) >> 8));
            }
         }

         // Barrier checks push the actor out from the barrier's x (entry +1) with a 1-pixel gap
         // and turn it around, comparing the actor's centre (x+16 px) with the barrier's centre
         // (x+4 px).
         if (Actor.getState(actor) != 4 && Actor.getState(actor) != 11) {
            rectIndex = findHitRect(actor, 1);
            if (rectIndex != -1) {
               if (Actor.getFacing(actor) == 1) {
                  int barrierX = barriers[rectIndex + 1];
                  if (Actor.getX(actor) + 4096 < barrierX + 1024) {
                     Actor.setX(actor, (barrierX - (Actor.getHitOffsetX(actor) + Actor.getHitWidth(actor)) - 256));
                     Actor.setFacing(actor, (byte)0);
                  }
               } else if (Actor.getFacing(actor) == 0) {
                  int barrierX = barriers[rectIndex + 1];
                  if (Actor.getX(actor) + 4096 > barrierX + 1024) {
                     Actor.setX(actor, (barrierX + 2048 - Actor.getHitOffsetX(actor) + 256));
                     Actor.setFacing(actor, (byte)1);
                  }
               }
            }
         }
      }

      // A type with -1 in offset 6 has no attack animation and skips all the behaviour below.
      if (animationStarts[typeRow + 6] != -1) {
         switch (Actor.getType(actor)) {
            case 1:
               if (Actor.getState(actor) == 1) {
                  // Actors only react to the player when both stand on the same block link and
                  // that link is not -1.
                  if (Actor.getPlatform(actor) != -1 && Actor.getPlatform(BattleScreen.player) != -1 && Actor.getPlatform(actor) == Actor.getPlatform(BattleScreen.player)) {
                     boolean facingPlayer = false;
                     if (Actor.getFacing(actor) != 2) {
                        // Side 1 reacts only to a player that is to its right, side 0 only to one
                        // on its left; the player's centre is its x plus 16 pixels, as for the
                        // actor.
                        if (Actor.getFacing(actor) == 1 && Actor.getFacing(BattleScreen.player) == 0) {
                           if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096) {facingPlayer = true;}
                        } else if (Actor.getFacing(actor) == 0 && Actor.getFacing(BattleScreen.player) == 1 && Actor.getX(actor) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                           facingPlayer = true;
                        }
                     }

                     if (facingPlayer) {
                        Actor.setState(actor, (byte)10);
                        if (Actor.getFacing(actor) != 2) {
                           Actor.setLastFacing(actor, Actor.getFacing(actor));
                        }
                        Actor.setFacing(actor, (byte)2);
                        playAnimation(actor, animationStarts[typeRow + 6]);
                     }
                  }
                  break;
               }

               // While attacking, once the player is no longer in front on the same link the actor
               // switches to its offset-7 animation.
               if (Actor.getState(actor) == 10) {
                  boolean facingPlayer = false;
                  if (Actor.getPlatform(BattleScreen.player) == Actor.getPlatform(actor)) {
                     if (Actor.getLastFacing(actor) == 1 && Actor.getFacing(BattleScreen.player) == 0) {
                        if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096) {facingPlayer = true;}
                     } else if (Actor.getLastFacing(actor) == 0 && Actor.getFacing(BattleScreen.player) == 1 && Actor.getX(actor) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                        facingPlayer = true;
                     }
                  }

                  if (!facingPlayer) {
                     playAnimation(actor, animationStarts[typeRow + 7]);
                  }
               }
               break;
            case 2: case 18: case 19:
               {
                  // Types 18 and 19 wait 512 time units between attacks and type 2 waits 768; type
                  // 19 ignores the wait entirely.
                  int waitTime = 512;
                  if (Actor.getType(actor) == 2) {
                     waitTime = 768;
                  }
                  Actor.addTimer(actor, BattleScreen.frameDelta);
                  if ((Actor.getType(actor) == 19 || Actor.getTimer(actor) > waitTime) && Actor.getState(actor) == 1 && Actor.getPlatform(actor) != -1
                        && Actor.getPlatform(BattleScreen.player) != -1 && Actor.getPlatform(actor) == Actor.getPlatform(BattleScreen.player)) {
                     boolean attack = false;
                     if (Actor.getFacing(actor) == 1) {
                        if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096) {attack = true;}
                     } else if (Actor.getFacing(actor) == 0 && Actor.getX(actor) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                        attack = true;
                     }

                     if (Actor.getType(actor) == 19) {
                        attack = true;
                     }

                     if (attack) {
                        if (Actor.getType(actor) == 19) {
                           // only fires when the player is within reach in front of it
                           if (Actor.getFacing(actor) == 1) {
                              if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096
                                    && Actor.getX(BattleScreen.player) + 4096 - (Actor.getX(actor) + 4096) < 12288) {
                                 if (Actor.getFacing(actor) != 2) {
                                    Actor.setLastFacing(actor, Actor.getFacing(actor));
                                 }
                                 Actor.setFacing(actor, (byte)2);
                                 Actor.setTimer(actor, 0);
                                 Actor.setState(actor, (byte)10);
                                 playAnimation(actor, animationStarts[typeRow + 6]);
                                 spawnBurst(Actor.getX(actor) + 3328, Actor.getY(actor) - 2304, 1, 0, (byte)4, actor);
                              }
                           } else if (Actor.getFacing(actor) == 0 && Actor.getX(actor) + 4096 > Actor.getX(BattleScreen.player) + 4096
                                 && Actor.getX(actor) + 4096 - (Actor.getX(BattleScreen.player) + 4096) < 12288) {
                              if (Actor.getFacing(actor) != 2) {
                                 Actor.setLastFacing(actor, Actor.getFacing(actor));
                              }
                              Actor.setFacing(actor, (byte)2);
                              Actor.setTimer(actor, 0);
                              Actor.setState(actor, (byte)10);
                              playAnimation(actor, animationStarts[typeRow + 6]);
                              spawnBurst(Actor.getX(actor) - 3328, Actor.getY(actor) - 2304, -1, 0, (byte)4, actor);
                           }
                        } else {
                           if (Actor.getFacing(actor) != 2) {
                              Actor.setLastFacing(actor, Actor.getFacing(actor));
                           }
                           Actor.setFacing(actor, (byte)2);
                           Actor.setTimer(actor, 0);
                           Actor.setState(actor, (byte)10);
                           playAnimation(actor, animationStarts[typeRow + 6]);
                        }
                     }
                  }

                  // Type 18 drops toward the player when its centre is within 4 pixels either side
                  // of the player's centre (3072..5120 relative to player x).
                  if (Actor.getType(actor) == 18 && Actor.getState(actor) == 1 && Actor.getPlatform(actor) != -1 && Actor.getPlatform(actor) != -2
                        && Actor.getX(actor) + 4096 >= Actor.getX(BattleScreen.player) + 3072 && Actor.getX(actor) + 4096 <= Actor.getX(BattleScreen.player) + 5120) {
                     Actor.setOriginY(actor, Actor.getY(actor));
                     Actor.setVelocityY(actor, 0);
                     Actor.setState(actor, (byte)4);
                     playAnimation(actor, animationStarts[typeRow + 7]);
                  }
                  break;
               }
            case 5: case 13:
               // Types 5 and 13 only act while walking or attacking; their attack ends after more
               // than 512 time units, whether or not the player is still present.
               if (Actor.getState(actor) != 1 && Actor.getState(actor) != 10) {break;}

               if (Actor.getPlatform(actor) != -1 && Actor.getPlatform(BattleScreen.player) != -1 && Actor.getPlatform(actor) == Actor.getPlatform(BattleScreen.player)) {
                  boolean facingPlayer = false;
                  if (Actor.getFacing(actor) != 2) {
                     if (Actor.getFacing(actor) == 1 && Actor.getFacing(BattleScreen.player) == 0) {
                        if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096) {facingPlayer = true;}
                     } else if (Actor.getFacing(actor) == 0 && Actor.getFacing(BattleScreen.player) == 1 && Actor.getX(actor) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                        facingPlayer = true;
                     }
                  }

                  if (facingPlayer && Actor.getState(actor) != 10) {
                     if (Actor.getType(actor) == 5) {
                        if (Actor.getFacing(actor) == 0) {
                           Actor.setFacing(actor, (byte)1);
                        } else {
                           Actor.setFacing(actor, (byte)0);
                        }
                     }

                     Actor.setTimer(actor, 0);
                     Actor.setState(actor, (byte)10);
                     playAnimation(actor, animationStarts[typeRow + 6]);
                  } else if (Actor.getState(actor) == 10) {
                     Actor.addTimer(actor, BattleScreen.frameDelta);
                     if (Actor.getTimer(actor) > 512) {
                        Actor.setTimer(actor, 0);
                        Actor.setState(actor, (byte)1);
                        playAnimation(actor, animationStarts[typeRow + 0]);
                     }
                  }
               } else if (Actor.getState(actor) == 10) {
                  Actor.addTimer(actor, BattleScreen.frameDelta);
                  if (Actor.getTimer(actor) > 512) {
                     Actor.setTimer(actor, 0);
                     Actor.setState(actor, (byte)1);
                     playAnimation(actor, animationStarts[typeRow + 0]);
                  }
               }
               break;
            case 6:
               // Type 6 drops onto the player only when it is above it (smaller altitude) and
               // horizontally within 4 pixels, using its offset-6 animation for the fall.
               if (Actor.getState(actor) != 1 || Actor.getPlatform(actor) == -1 || Actor.getPlatform(actor) == -2
                     || Actor.getY(actor) >= Actor.getY(BattleScreen.player)
                     || Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 3072
                     || Actor.getX(actor) + 4096 > Actor.getX(BattleScreen.player) + 5120) {break;}

               Actor.setOriginY(actor, Actor.getY(actor));
               Actor.setVelocityY(actor, 0);
               Actor.setState(actor, (byte)4);
               playAnimation(actor, animationStarts[typeRow + 6]);
               break;
            case 8:
               if (Actor.getState(actor) == 1) {
                  if (Actor.getPlatform(actor) != -1 && Actor.getPlatform(BattleScreen.player) != -1 && Actor.getPlatform(actor) == Actor.getPlatform(BattleScreen.player)) {
                     if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096) {
                        Actor.setFacing(actor, (byte)1);
                     } else {
                        Actor.setFacing(actor, (byte)0);
                     }

                     Actor.setTimer(actor, 0);
                     Actor.setState(actor, (byte)10);
                     playAnimation(actor, animationStarts[typeRow + 6]);
                  }
                  break;
               }

               if (Actor.getState(actor) == 10) {
                  Actor.addTimer(actor, BattleScreen.frameDelta);
                  // Type 8 rechecks after 768 units and restarts the attack if the player is still
                  // on its link, otherwise returns to walking.
                  if (Actor.getTimer(actor) > 768) {
                     Actor.setTimer(actor, 0);
                     if (Actor.getPlatform(actor) != -1 && Actor.getPlatform(BattleScreen.player) != -1 && Actor.getPlatform(actor) == Actor.getPlatform(BattleScreen.player)) {
                        Actor.setState(actor, (byte)10);
                        playAnimation(actor, animationStarts[typeRow + 6]);
                     } else {
                        Actor.setState(actor, (byte)1);
                        playAnimation(actor, animationStarts[typeRow + 0]);
                     }
                  }
               }
               break;
            case 9:
            // The timer runs for types 9 and 14 even while the screen is frozen; only the
            // decisions below are skipped.
            case 14: Actor.addTimer(actor, BattleScreen.frameDelta);
               {
                  if (!BattleScreen.frozen) {
                     if (Actor.getState(actor) == 10) {
                        // The 32-unit delay gives the attack animation a moment before it can hit;
                        // a hit inside 32 pixels (8192) knocks the player back and resets the
                        // cursor.
                        if (Actor.getPlatform(actor) != -1 && Actor.getPlatform(BattleScreen.player) != -1 && Actor.getPlatform(actor) == Actor.getPlatform(BattleScreen.player) && Actor.getTimer(actor) > 32) {
                           boolean inRange = false;
                           if (Actor.getLastFacing(actor) == 1 && Actor.getFacing(BattleScreen.player) == 0) {
                              if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096 && Actor.getX(BattleScreen.player) + 4096 - (Actor.getX(actor) + 4096) < 8192) {
                                 inRange = true;
                              }
                           } else if (Actor.getLastFacing(actor) == 0 && Actor.getFacing(BattleScreen.player) == 1 && Actor.getX(actor) + 4096 > Actor.getX(BattleScreen.player) + 4096 && Actor.getX(actor) + 4096 - (Actor.getX(BattleScreen.player) + 4096) < 8192) {
                              inRange = true;
                           }

                           if (inRange) {
                              BattleScreen.knockedBack = true;
                              knockBackTimer = 0;
                              Actor.setState(BattleScreen.player, (byte)0);
                              playAnimation(BattleScreen.player, (byte)20);
                           }
                        }
                        break;
                     }

                     // Types 9 and 14 start a new attack only when no knockback is already in
                     // progress.
                     if (Actor.getTimer(actor) > 768 && !BattleScreen.knockedBack && Actor.getState(actor) == 1) {
                        if (Actor.getPlatform(actor) != -1 && Actor.getPlatform(BattleScreen.player) != -1 && Actor.getPlatform(actor) == Actor.getPlatform(BattleScreen.player)) {
                           boolean inRange = false;
                           if (Actor.getFacing(actor) == 1 && Actor.getFacing(BattleScreen.player) == 0) {
                              if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096 && Actor.getX(BattleScreen.player) + 4096 - (Actor.getX(actor) + 4096) < 8192) {
                                 inRange = true;
                              }
                           } else if (Actor.getFacing(actor) == 0 && Actor.getFacing(BattleScreen.player) == 1 && Actor.getX(actor) + 4096 > Actor.getX(BattleScreen.player) + 4096 && Actor.getX(actor) + 4096 - (Actor.getX(BattleScreen.player) + 4096) < 8192) {
                              inRange = true;
                           }

                           if (inRange) {
                              Actor.setTimer(actor, 0);
                              Actor.setLastFacing(actor, Actor.getFacing(actor));
                              Actor.setFacing(actor, (byte)2);
                              Actor.setState(actor, (byte)10);
                              playAnimation(actor, animationStarts[typeRow + 6]);
                           }
                        }
                     }
                  }
                  break;
               }
            case 10:
               if (Actor.getState(actor) == 1) {
                  // A flagged type 10 keeps rolling and moving on its own for 768 units, then
                  // stops its lift; advanceAnimation then runs twice this frame, once here and once below.
                  if (Actor.getStoredValue(actor) == 1) {
                     nextRoll(actor);
                     Actor.addTimer(actor, BattleScreen.frameDelta);
                     if (Actor.getTimer(actor) > 768) {
                        Actor.setStoredValue(actor, 0);
                     } else if (Actor.getFacing(actor) == 1) {
                        Actor.addXLong(actor, (BattleScreen.frameDelta * actorMotion[typeRow] >> 8));
                     } else if (Actor.getFacing(actor) == 0) {
                        Actor.subtractXLong(actor, (BattleScreen.frameDelta * actorMotion[typeRow] >> 8));
                     }

                     advanceAnimation(actor);
                  } else if (Actor.getPlatform(actor) != -1 && Actor.getPlatform(BattleScreen.player) != -1 && Actor.getPlatform(actor) == Actor.getPlatform(BattleScreen.player)) {
                     if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096) {
                        Actor.setFacing(actor, (byte)1);
                     } else {
                        Actor.setFacing(actor, (byte)0);
                     }

                     Actor.setLastFacing(actor, Actor.getFacing(actor));
                     Actor.setState(actor, (byte)10);
                     Actor.setTimer(actor, 0);
                     playAnimation(actor, animationStarts[typeRow + 6]);
                  }
               }
         }
      }

      // advanceAnimation returns true when the current animation has finished; that is the point where
      // attacks end and shots are released.
      if (advanceAnimation(actor)) {
         boolean backToIdle = false;
         if (Actor.getType(actor) != 1) {
            if (Actor.getType(actor) != 2 && Actor.getType(actor) != 18 && Actor.getType(actor) != 19) {
               if (Actor.getType(actor) == 10) {
                  if (Actor.getState(actor) == 9 || Actor.getState(actor) == 10) {
                     backToIdle = true;
                     if (Actor.getState(actor) == 10) {
                        if (Actor.getLastFacing(actor) == 1) {
                           Actor.setFacing(actor, (byte)0);
                        } else {
                           Actor.setFacing(actor, (byte)1);
                        }

                        Actor.setTimer(actor, 0);
                        Actor.setState(actor, (byte)1);
                        Actor.setStoredValue(actor, 1);
                        playAnimation(actor, animationStarts[typeRow + 0]);
                     }
                  }
               } else if (Actor.getType(actor) != 9 && Actor.getType(actor) != 14) {
                  if (Actor.getState(actor) == 9) {
                     backToIdle = true;
                  }
               } else if (Actor.getState(actor) == 9) {
                  backToIdle = true;
               } else if (Actor.getState(actor) == 10) {
                  if (Actor.getLastFacing(actor) == 1) {Actor.setFacing(actor, (byte)0);} else {Actor.setFacing(actor, (byte)1);}
                  backToIdle = true;
                  Actor.setTimer(actor, 0);
                  Actor.setState(actor, (byte)1);
                  playAnimation(actor, animationStarts[typeRow + 0]);
               }
            } else if (Actor.getState(actor) == 9 || Actor.getState(actor) == 10) {
               backToIdle = true;
               if (Actor.getState(actor) == 10) {
                  if (Actor.getLastFacing(actor) == 1) {
                     if (Actor.getX(actor) + 4096 < Actor.getX(BattleScreen.player) + 4096) {
                        if (Actor.getType(actor) == 18) {
                           spawnBurst(Actor.getX(actor) + 2304, Actor.getY(actor), 12288, 0, (byte)3, actor);
                        } else if (Actor.getType(actor) != 19) {
                           spawnBurst(Actor.getX(actor) + 2816, Actor.getY(actor), 14336, 0, (byte)0, actor);
                        }
                     }
                  } else if (Actor.getLastFacing(actor) == 0 && Actor.getX(actor) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                     if (Actor.getType(actor) == 18) {
                        spawnBurst(Actor.getX(actor) - 2304, Actor.getY(actor), -12288, 0, (byte)3, actor);
                     } else if (Actor.getType(actor) != 19) {
                        spawnBurst(Actor.getX(actor) - 2816, Actor.getY(actor), -14336, 0, (byte)0, actor);
                     }
                  }
               }
            }
         } else if (Actor.getState(actor) == 9 || Actor.getState(actor) == 10 && Actor.getAnimation(actor) != animationStarts[typeRow + 6]) {
            backToIdle = true;
         }

         // Any finished one-shot animation returns the actor to walking with the idle animation.
         if (backToIdle) {
            Actor.setState(actor, (byte)1);
            if (Actor.getFacing(actor) == 2) {
               Actor.setFacing(actor, Actor.getLastFacing(actor));
            }

            playAnimation(actor, animationStarts[typeRow + 0]);
         }
      }
   }

    public static void updateFlyer(Actor actor)
    {
        // State indexes an eight-entry row in the sprite tables, so state 2 reads entries 16 to 23
        // of actorMotion, actorStats and animationStarts.
        int typeRow = Actor.getType(actor) << 3;

        if (Actor.getSpriteData(actor) == null) {
            return;
        }

        if (Actor.getState(actor) != 8 && Actor.getState(actor) != -1)
        {
            // types 12 and 13 also run the walking logic below
            boolean walking = false;

            switch (Actor.getState(actor))
            {
                case 12:
                    walking = true;
                    break;
                case 13:
                {
                    boolean moving = true;

                    if (Actor.getType(actor) == 7)
                    {
                        moving = false;

                        Actor.addTimer(actor, frameDelta);

                        if (Actor.getTimer(actor) > 128)
                            moving = true;
                    }

                    if (moving)
                    {
                        // frameDelta times a per-state speed, shifted right by 8, scales the speed
                        // by the frame time. For example, a delta of 512 and a speed of 3 gives 3
                        // * 2, which is 6.
                        Actor.addYLong(actor, frameDelta * (actorMotion[typeRow + 1]) >> 8);

                        // The low 16 bits of actorStats entry 7 hold the drop distance. Once the
                        // actor is that far below its origin, it switches to state 12.
                        if (Actor.getY(actor) - Actor.getOriginY(actor) > (actorStats[typeRow + 7] & 0xFFFF))
                        {
                            Actor.setState(actor, (byte) 12);
                            Actor.setStoredValue(actor, 1);
                            playAnimation(actor, animationStarts[typeRow + 0]);
                        }
                    }
                    walking = true;
                    break;
                }
                case 14:
                {
                    Actor.subtractYLong(actor, frameDelta * actorMotion[typeRow + 1] >> 8);
                    // The rise stops once it passes the target Y, and the actor is snapped exactly
                    // onto that target.
                    if (Actor.getVelocityY(actor) - Actor.getY(actor) > 0)
                    {
                        Actor.setY(actor, Actor.getVelocityY(actor));
                        Actor.setState(actor, (byte) 12);
                        playAnimation(actor, animationStarts[typeRow + 0]);
                    }

                    if (Actor.getFacing(actor) == 0) // left
                        Actor.subtractXLong(actor, frameDelta * actorMotion[typeRow + 0] >> 8);
                    else if (Actor.getFacing(actor) == 1) // right
                        Actor.addXLong(actor, frameDelta * actorMotion[typeRow + 0] >> 8);
                    break;
                }
                default:
                    break;
            }

            if (walking)
            {
                boolean moving = true;

                Actor.addTimer(actor, frameDelta);

                if ((Actor.getType(actor) != 12) && (Actor.getType(actor) != 16))
                {
                    // In phase 1, after 350 time units outside states 12 and 16, the actor
                    // switches to state 14. The timer is reused to hold the Y it started rising
                    // from.
                    if (Actor.getStoredValue(actor) == 1) {
                        if (Actor.getTimer(actor) > 350) {
                            Actor.setState(actor, (byte) 14);
                            Actor.setOriginY(actor, Actor.getY(actor));
                            Actor.setStoredValue(actor, 0);
                            playAnimation(actor, animationStarts[typeRow + 2]);
                        }
                    }
                }

                if (Actor.getType(actor) == 7)
                {
                    if (Actor.getTimer(actor) < 128) {
                        moving = false;
                    }
                }

                if (moving)
                {
                    if (Actor.getFacing(actor) == 0) {
                        Actor.subtractXLong(actor, frameDelta * actorMotion[typeRow + 0] >> 8);
                    } else if (Actor.getFacing(actor) == 1) {
                        Actor.addXLong(actor, frameDelta * actorMotion[typeRow + 0] >> 8);
                    }
                }
            }

            if (Actor.getFacing(actor) == 0) // left
            {
                // Positions are fixed point with 8 fraction bits, so (1 << 8) * 8 is 8 pixels. The
                // actor is held 8 pixels inside the left edge and turned to face right.
                if ((Actor.getX(actor) + Actor.getHitOffsetX(actor)) < ((1 << 8) * 8)) {
                    Actor.setX(actor, ((1 << 8) * 8) - Actor.getHitOffsetX(actor));
                    Actor.setFacing(actor, (byte) 1); // right
                }
            }
            else if (Actor.getFacing(actor) == 1) // right
            {
                // This mirrors the left bound: the right edge of the hitbox (x + offset + width)
                // must stay 8 pixels short of levelWidth.
                if ((Actor.getX(actor) + Actor.getHitOffsetX(actor) + Actor.getHitWidth(actor)) > (levelWidth - ((1 << 8) * 8)))
                {
                    Actor.setX(actor, levelWidth - ((1 << 8) * 8) - (Actor.getHitOffsetX(actor) + Actor.getHitWidth(actor)));
                    Actor.setFacing(actor, (byte) 0); // left
                }
            }

            if (Actor.getState(actor) == 12) {
                int rectIndex = findHitRect(actor, 1); // barriers
                if (rectIndex != -1) {
                    if (Actor.getFacing(actor) == 1) { // right
                        // A barrier stops the actor from both sides. The actor's reference point
                        // (x plus 16 pixels) is compared with the barrier's centre (its x plus 4
                        // pixels), and the actor is pushed 1 pixel clear before it turns.
                        if ((Actor.getX(actor) + (((1 << 8) * 16))) < (barriers[rectIndex + 1] + (((1 << 8) * 4)))) {
                            Actor.setX(actor, (barriers[rectIndex + 1] - (Actor.getHitOffsetX(actor) + Actor.getHitWidth(actor))) - ((1 << 8)));
                            Actor.setFacing(actor, (byte) 0); // left
                        }
                    } else if (Actor.getFacing(actor) == 0) { //  left
                        if ((Actor.getX(actor) + (((1 << 8) * 16))) > (barriers[rectIndex + 1] + (((1 << 8) * 4)))) {
                            Actor.setX(actor, (barriers[rectIndex + 1]) + (2 * ((1 << 8) * 4)) - Actor.getHitOffsetX(actor) + ((1 << 8)));
                            Actor.setFacing(actor, (byte) 1); // right
                        }
                    }
                }
            }

            if ((Actor.getState(actor) == 12) && (Actor.getTimer(actor) > 512) && (Actor.getType(actor) != -2) &&
                (Actor.getState(actor) != 7 && Actor.getState(actor) != 8 && Actor.getState(actor) != -1))
            {
                // This is the player's hitbox: 10 by 14 pixels, starting 11 pixels right of and 18
                // pixels below the player's origin. collectBonusItem and collectPickup use the same
                // box.
                int x = (Actor.getX(player) + 11 * ((1 << 8)));
                int y = (Actor.getY(player) + 18 * ((1 << 8)));
                int x2 = (x + 10 * ((1 << 8)));
                int y2 = (y + 14 * ((1 << 8)));

                // actorStats entry 7 packs two values: the reach is kept above bit 8 and the
                // vertical slack in the low 16 bits. These overlap in bits 8 to 15, so both values
                // read those bits.
                int reachWidth = actorStats[typeRow + 7] >> 8;
                int reachHeight = actorStats[typeRow + 7] & 0xFFFF;

                int reachLeft;
                int reachRight;

                if (Actor.getFacing(actor) == 1) // right
                {
                    reachLeft = Actor.getX(actor) + Actor.getHitOffsetX(actor);
                    reachRight = reachLeft + reachWidth;
                }
                else
                {
                    // When facing left, the reach is shifted back by the gap between the actor's
                    // width and the reach, so it extends from the other side.
                    int d = Actor.getHitWidth(actor) - (actorStats[typeRow + 7] >> 8);

                    if (d < 0)
                    {
                        d = -d;
                    }
                    reachLeft = Actor.getX(actor) + Actor.getHitOffsetX(actor) - d;
                    reachRight = reachLeft + reachWidth;
                }

                // In state 12 the reach starts 16 pixels further right.
                if (Actor.getType(actor) == 12)
                {
                    reachLeft += (((1 << 8) * 16));
                }

                int reachTop = Actor.getY(actor) + Actor.getHitOffsetY(actor);

                // This is an inclusive overlap test on both axes, so rectangles that only touch
                // edges still count as hits.
                if ((x <= reachRight && reachLeft <= x2) && (y <= (reachTop + reachHeight) && reachTop <= y2))
                {
                    if (Actor.getType(actor) == 12)
                    {
                        // Only phase 1 fires. Speed and vertical velocity are zeroed first so the
                        // actor stays still while shooting.
                        if (Actor.getStoredValue(actor) == 1)
                        {
                            Actor.setStoredValue(actor, 0);
                            Actor.setTimer(actor, 0);

                            if (Actor.getFacing(actor) == 0) {
                                spawnBurst(Actor.getX(actor) + ((1 << 8)) * 2, Actor.getY(actor) + (16 * ((1 << 8))), -1, 50 * ((1 << 8)), (byte) 1, actor);
                            } else if (Actor.getFacing(actor) == 1) {
                                spawnBurst((Actor.getX(actor) - ((1 << 8))), Actor.getY(actor) + (16 * ((1 << 8))), 0, 50 * ((1 << 8)), (byte) 1, actor);
                            }
                        }
                    }
                    else if (Actor.getType(actor) == 16)
                    {
                        // In state 16 the actor waits until its timer passes 1280 before firing a
                        // type 2 shot.
                        if (Actor.getTimer(actor) > 1280) {
                            Actor.setStoredValue(actor, 0);
                            Actor.setTimer(actor, 0);

                            if (Actor.getFacing(actor) == 0) { // left
                                spawnBurst(Actor.getX(actor) + ((1 << 8)) * 0, Actor.getY(actor) + (6 * ((1 << 8))), 0, 30 * ((1 << 8)), (byte) 2, actor);
                            } else if (Actor.getFacing(actor) == 1) { // right
                                spawnBurst(Actor.getX(actor) + ((1 << 8)), Actor.getY(actor) + (6 * ((1 << 8))), 0, 30 * ((1 << 8)), (byte) 2, actor);
                            }
                        }
                    }
                    else
                    {
                        // If the player is in reach and the actor is in any state other than 12 or
                        // 16, it switches to state 13. The timer is reused to store the current Y.
                        Actor.setTimer(actor, 0);
                        Actor.setState(actor, (byte) 13);
                        Actor.setOriginY(actor, Actor.getY(actor));
                        playAnimation(actor, animationStarts[typeRow + 1]);
                    }
                }
            }

            if (Actor.getType(actor) == 12)
            {
                if (Actor.getStoredValue(actor) == 0) {
                    if (Actor.getTimer(actor) > 512) {
                        Actor.setStoredValue(actor, 1);
                    }
                }
            }

            // ground check
            if (Actor.getState(actor) == 7)
            {
                // Type 7 falls at twice its state's speed until it lands on a block, or on the
                // floor 38 pixels above levelHeightPx.
                Actor.addYLong(actor, frameDelta * (actorMotion[typeRow + 1] * 2) >> 8);

                int rectIndex = findHitRect(actor, 0);
                if (rectIndex != -1)
                {
                    // The block index is recorded so later code knows which block the actor stands
                    // on. A value of -2 marks the floor.
                    Actor.setY(actor, blockRects[rectIndex + 2] - (30 * ((1 << 8))));
                    Actor.setPlatform(actor, rectIndex);
                }
                else
                {
                    if (Actor.getY(actor) >= (levelHeightPx - 38) << 8) {
                        Actor.setY(actor, (levelHeightPx - 38) << 8);
                        Actor.setPlatform(actor, -2);
                    }
                }
            }

            advanceAnimation(actor);
            return;
        }

        if (Actor.getState(actor) == 8)
        {
            Actor.addTimer(actor, frameDelta);
            // After 256 time units, type 8 bursts into bonus items, is launched upward, and is
            // marked with state -1.
            if (Actor.getTimer(actor) > 256) {
                spawnBonusItem(Actor.getX(actor) + 512 * 4, Actor.getY(actor) + 1024 * 4, 0, 0);

                Actor.setTimer(actor, -1024 * 4);
                Actor.setState(actor, (byte) -1);

                playAnimation(actor, (byte) (animationStarts[typeRow + 5] + 3));

                Actor.subtractY(actor, 256 * 4);
            }
        }

        advanceAnimation(actor);
    }

    private static byte nextRoll(Actor actor)
    {
        // The shuffle entry is read before the counter wraps, so the value returned does not
        // depend on the reset.
        byte result = shuffleTable[Actor.takeRollIndex(actor)];

        // The animation counter wraps to 0 at 100.
        if (Actor.getRollIndex(actor) >= 100) {
            Actor.setRollIndex(actor, (byte) 0);
        }

        return result;
    }

    private static void spawnBonusItem(int x, int y, int type, int speed)
    {
        Enemy bonus;

        // This takes the first free slot, where a kind of -1 marks it free. If every slot is in
        // use, nothing is spawned.
        for (int i = 0; i < 15; i++)
        {
            if (Enemy.getKind(bonusItems[i]) == -1)
            {
                bonus = bonusItems[i];

                // type -1 spawns a pair moving apart
                if (type == -1)
                {
                    Enemy.setAge(bonus, 0);

                    Enemy.setX(bonus, x - ((1 << 8)) * 12);
                    Enemy.setY(bonus, y);
                    Enemy.setSpeed(bonus, speed);

                    Enemy.setVelocityY(bonus, -50 * 1536);
                    Enemy.setDirection(bonus, (byte) 0); // left
                    Enemy.setActive(bonus, true);
                    Enemy.setCollidable(bonus, true);

                    // Random.nextInt() % 16 can be negative, so its sign is flipped to get a state
                    // in the range 0 to 15.
                    byte kind = (byte) (game.random.nextInt() % 16);
                    if (kind < 0) {
                        kind = (byte) (-kind);
                    }

                    Enemy.setKind(bonus, kind);

                    // The second bonus item of the pair takes the very next slot, which the loop has
                    // not checked for being free.
                    bonus = bonusItems[++i];

                    Enemy.setAge(bonus, 0);

                    Enemy.setX(bonus, x - ((1 << 8)) * 4);
                    Enemy.setY(bonus, y);
                    Enemy.setSpeed(bonus, speed);

                    Enemy.setVelocityY(bonus, -50 * 1536);
                    Enemy.setDirection(bonus, (byte) 1); // right
                    Enemy.setActive(bonus, true);
                    Enemy.setCollidable(bonus, true);

                    kind = (byte) (game.random.nextInt() % 16);
                    if (kind < 0) {
                        kind = (byte) (-kind);
                    }

                    Enemy.setKind(bonus, kind);
                }
                else
                {
                    Enemy.setAge(bonus, 0);

                    Enemy.setX(bonus, x);
                    Enemy.setY(bonus, y);
                    Enemy.setSpeed(bonus, 0);

                    // Single bonus items start with an upward velocity of -85 * 512 and direction 2,
                    // which the edge and bounce logic below leaves alone.
                    Enemy.setVelocityY(bonus, -85 * 512);
                    Enemy.setDirection(bonus, (byte) 2);
                    Enemy.setActive(bonus, true);
                    Enemy.setCollidable(bonus, true);

                    byte kind = (byte) ((byte) (game.random.nextInt() % 16) % 16);
                    if (kind < 0) {
                        kind = (byte) (-kind);
                    }
                    Enemy.setKind(bonus, kind);
                }
                return;
            }
        }
    }

    private static void updateBonusItems()
    {
        Enemy bonus;

        for (int i = 0; i < 16; i++)
        {
            if (Enemy.getKind(bonusItems[i]) != -1)
            {
                bonus = bonusItems[i];
                Enemy.addAge(bonus, frameDelta);

                // Bonus items expire once their age passes 2560. drawBonusItems starts blinking
                // them after 2048.
                if (Enemy.getAge(bonus) > 2560)
                {
                    Enemy.setKind(bonus, (byte) -1);
                }
                else
                {
                    if (Enemy.isActive(bonus))
                    {
                        // Acceleration grows with age. Vertical velocity is then capped at 80
                        // pixels per 256 time units.
                        Enemy.addVelocityY(bonus, (int) ((frameDelta * (Enemy.getAge(bonus) << 11)) >> 8));

                        if (Enemy.getVelocityY(bonus) > 80 << 8) {
                            Enemy.setVelocityY(bonus, 80 << 8);
                        }

                        if (Enemy.getDirection(bonus) == 1) // right
                        {
                            Enemy.addX(bonus, (int) ((frameDelta * Enemy.getSpeed(bonus)) >> 8));
                        }
                        else if (Enemy.getDirection(bonus) == 0) // left
                        {
                            Enemy.subtractX(bonus, (int) ((frameDelta * Enemy.getSpeed(bonus)) >> 8));
                        }

                        Enemy.addY(bonus, (int) ((frameDelta * Enemy.getVelocityY(bonus)) >> 8));
                    }

                    if (Enemy.isCollidable(bonus))
                    {
                        // Only falling bonus items are stopped, either by the floor 23 pixels above
                        // levelHeightPx or by the top of a block. Landing also clears the active and
                        // collidable flags.
                        if (Enemy.getVelocityY(bonus) > 0)
                        {
                            if (Enemy.getY(bonus) > ((levelHeightPx - 23) << 8)) {
                                Enemy.setY(bonus, (levelHeightPx - 23) << 8);
                                Enemy.setVelocityY(bonus, 0);
                                Enemy.setActive(bonus, false);
                                Enemy.setCollidable(bonus, false);
                            }
                            else
                            {
                                int rectIndex = findObstacle(bonus, 0);

                                if (rectIndex != -1)
                                {
                                    Enemy.setY(bonus, blockRects[rectIndex + 2] - (15 * ((1 << 8))));
                                    Enemy.setVelocityY(bonus, 0);
                                    Enemy.setActive(bonus, false);
                                    Enemy.setCollidable(bonus, false);
                                }
                            }
                        }

                        if (Enemy.getDirection(bonus) != 2)
                        {
                            // Direction 2 bonus items are not bounced. Others stay between 8 pixels
                            // and 16 pixels short of levelWidthPx.
                            if (Enemy.getX(bonus) < (8 * ((1 << 8)))) {
                                Enemy.setX(bonus, (8 * ((1 << 8))));
                                Enemy.setDirection(bonus, (byte) 1); // right
                            }

                            if (Enemy.getX(bonus) > ((levelWidthPx - 16) << 8)) {
                                Enemy.setX(bonus, (levelWidthPx - 16) << 8);
                                Enemy.setDirection(bonus, (byte) 0); // left
                            }
                        }

                        int rectIndex = findObstacle(bonus, 1);
                        if (rectIndex != -1)
                        {
                            if (Enemy.getDirection(bonus) == 1) // right
                            {
                                Enemy.setX(bonus, barriers[rectIndex + 1] - (16 * ((1 << 8))));
                                Enemy.setDirection(bonus, (byte) 0); // left
                            }
                            else
                            {
                                Enemy.setX(bonus, barriers[rectIndex + 1] + (8 * ((1 << 8))));
                                Enemy.setDirection(bonus, (byte) 1); // right
                            }
                        }
                    }
                }
            }
        }
    }

    private static void drawBonusItems(Graphics g)
    {
        Enemy bonus;
        for (int i = 0; i < 16; i++)
        {
            if (Enemy.getKind(bonusItems[i]) != -1)
            {
                boolean visible = true;

                bonus = bonusItems[i];
                // blink before expiring
                if ((Enemy.getAge(bonus) > 2048) && ((Enemy.getAge(bonus) % 32) < 16)) {
                    visible = false;
                }

                if (visible)
                {
                    int x = Enemy.getX(bonus) - cameraX >> 8;
                    int y = Enemy.getY(bonus) - cameraY >> 8;
                    g.setClip(x, y, 16, 16);

                    // bonusItemImage is a strip of 16-pixel frames, two rows high. Kinds 0 to 7
                    // come from the top row and kinds 8 to 15 from the row 16 pixels down. The
                    // clip rectangle shows only one frame.
                    if (Enemy.getKind(bonus) > 7)
                    {
                        g.drawImage(bonusItemImage, (x - ((Enemy.getKind(bonus) - 8) << 4)), y - 16, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.drawImage(bonusItemImage, x - (Enemy.getKind(bonus) << 4), y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    private static void collectBonusItem()
    {
        int x = (Actor.getX(player) + ((1 << 8)) * 11);
        int y = (Actor.getY(player) + ((1 << 8)) * 18);
        int x2 = x + (10 * ((1 << 8)));
        int y2 = y + (14 * ((1 << 8)));

        Enemy bonus;

        for (byte i = 0; i < 16; i++)
        {
            // Only bonus items that are not rising can be collected, and only one is collected per
            // call.
            if ((Enemy.getKind(bonusItems[i]) != -1) && (Enemy.getVelocityY(bonusItems[i]) >= 0))
            {
                bonus = bonusItems[i];

                int x3 = Enemy.getX(bonus) + (((1 << 8)) * 2);
                int y3 = Enemy.getY(bonus);
                int x4 = x3 + (((1 << 8)) * 12);
                int y4 = y3 + (((1 << 8)) * 16);

                if ((x <= x4 && x3 <= x2) && (y <= y4 && y3 <= y2))
                {
                    if (Enemy.getKind(bonus) != 15)
                    {
                        // bonusItemScores is indexed by kind, so kind must be between 0 and 15. The
                        // popup index is score / 100 - 1: for example, 300 gives popup 2.
                        short score = bonusItemScores[Enemy.getKind(bonus)];
                        addScore(score);

                        spawnScorePopup(Enemy.getX(bonus), Enemy.getY(bonus) - ((1 << 8)) * 8, (byte) (score / 100 - 1));
                    }
                    else
                    {
                        // Kind 15 gets a fixed 1500 points and popup 10.
                        addScore(1500);

                        spawnScorePopup(Enemy.getX(bonus), Enemy.getY(bonus) - ((1 << 8)) * 8, (byte) 10);
                    }

                    Enemy.setKind(bonus, (byte) -1);
                    break;
                }
            }
        }
    }

    // Returns the index of the first rectangle overlapping the bonus item, or -1.
    private static int findObstacle(Enemy bonus, int tileType)
    {
        int[] tiles;

        if (tileType == 0)
        {
            tiles = blockRects;
        }
        else // barriers
        {
            tiles = barriers;
        }

        // A bonus item's hitbox is 4 by 16 pixels, starting 8 pixels into the sprite.
        int x1 = Enemy.getX(bonus) + ((1 << 8)) * 8;
        int y1 = Enemy.getY(bonus);
        int x2 = x1 + ((1 << 8)) * 4;
        int y2 = y1 + ((1 << 8)) * 16;

        int result = -1;

        // Rectangle arrays hold 7 ints per entry. Entries 1 to 4 are x, y, width and height, and
        // the returned index points at the start of an entry.
        for (int i = 0, length = tiles.length; i < length; i += 7)
        {
            int x3 = tiles[i + 1];
            int y3 = tiles[i + 2];
            int x4 = x3 + tiles[i + 3];
            int y4 = y3 + tiles[i + 4];

            if ((x1 <= x4 && x3 <= x2) && (y1 <= y4 && y3 <= y2)) {
                result = i;
                break;
            }
        }

        return result;
    }

    private static void updatePickups()
    {
        Pickup pickup;

        for (int i = 0; i < 5; i++)
        {
            if (Pickup.getKind(pickups[i]) != -1)
            {
                pickup = pickups[i];

                Pickup.subtractDelay(pickup, frameDelta);

                // A pickup is removed once its Y offset goes more than 20 pixels above zero. It
                // only animates and can only be collected once its offset is at or below zero.
                if (Pickup.getDelay(pickup) < -((1 << 8)) * 20) {
                    Pickup.setKind(pickup, (byte) -1);
                } else if (Pickup.getDelay(pickup) <= 0) {
                    Pickup.addTimer(pickup, frameDelta);

                    if (Pickup.getTimer(pickup) > 32)
                    {
                        Pickup.setTimer(pickup, 0);

                        if (Pickup.incrementFrame(pickup) > 3)
                            Pickup.setFrame(pickup, (byte) 0);
                    }
                }
            }
        }
    }

    private static void drawPickups(Graphics g)
    {
        Pickup pickup;
        for (int i = 0; i < 5; i++)
        {
            if ((Pickup.getKind(pickups[i]) != -1) && (Pickup.getDelay(pickups[i]) <= 0))
            {
                boolean visible = true;

                pickup = pickups[i];
                // Past an offset of 18 pixels above zero, the pickup is hidden while its timer is
                // under 16, so it blinks before it is removed.
                if (Pickup.getDelay(pickup) < -(((1 << 8)) * 18)) {
                    if (Pickup.getTimer(pickup) < 16) {
                        visible = false;
                    }
                }

                if (visible)
                {
                    int x = (Pickup.getX(pickup) - cameraX) >> 8;
                    int y = (Pickup.getY(pickup) - cameraY) >> 8;
                    g.setClip(x, y, 16, 16);

                    // Kinds 0 and 4 use a single image. Other kinds pick their 16-pixel frame from a
                    // strip by the pickup's frame.
                    if ((Pickup.getKind(pickup) != 0) && (Pickup.getKind(pickup) != 4)) {
                        g.drawImage(pickupImages[Pickup.getKind(pickup)], x - (Pickup.getFrame(pickup) << 4), y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(pickupImages[Pickup.getKind(pickup)], x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    private static void collectPickup()
    {
        int x = (Actor.getX(player) + ((1 << 8)) * 11);
        int y = (Actor.getY(player) + ((1 << 8)) * 18);
        int x2 = x + (10 * ((1 << 8)));
        int y2 = y + (14 * ((1 << 8)));

        Pickup pickup;

        for (byte i = 0; i < 5; i++)
        {
            if ((Pickup.getKind(pickups[i]) != -1) && ((Pickup.getDelay(pickups[i]) <= 0)))
            {
                pickup = pickups[i];

                int x3 = Pickup.getX(pickup) + (((1 << 8)) * 2);
                int y3 = Pickup.getY(pickup);
                int x4 = x3 + ((1 << 8)) * 12;
                int y4 = y3 + ((1 << 8)) * 16;

                if ((x <= x4 && x3 <= x2) && (y <= y4 && y3 <= y2))
                {
                    // Each kind sets a different timer or flag. Kind 4 adds a life, and the byte
                    // wraps if lives goes past 127.
                    switch (Pickup.getKind(pickup))
                    {
                    case 0:
                        runSpeedBonus = 20 << 8;
                        break;
                    case 1:
                        bubbleSpeedBonus = (36 << 8);
                        break;
                    case 2:
                        bubbleRateBonus = 32;
                        break;
                    case 3:
                        longBubbleRange = 1;
                        break;
                    case 4: // Free life
                        spawnScorePopup(Pickup.getX(pickup), Pickup.getY(pickup), (byte) 22);
                        lives++;
                        break;
                    }

                    // The pickup slot is freed, and the loop stops after one pickup per call.
                    Pickup.setKind(pickup, (byte) -1);
                    break;
                }
            }
        }
    }

    private static void spawnBurst(int x, int y, int velocityX, int velocityY, byte kind, Actor owner)
    {
        Burst shot;
        // There are four shot slots. If all are busy, the shot is dropped.
        for (int i = 0; i < 4; i++)
        {
            if (Burst.getKind(bursts[i]) == -1)
            {
                shot = bursts[i];

                // The burst's kind is stored as kind << 3. This value indexes burstRects and is
                // compared after a shift right by 3.
                Burst.setKind(shot, (byte) (kind << 3));
                Burst.setX(shot, x);
                Burst.setY(shot, y);
                Burst.setVelocityX(shot, velocityX);
                Burst.setVelocityY(shot, velocityY);
                Burst.setOwner(shot, owner);
                Burst.setFrame(shot, (byte) burstRects[Burst.getKind(shot) + 4]);
                Burst.setAge(shot, 0);

                if (Burst.getKind(shot) >> 3 == 4)
                    Burst.setAge(shot, 1);
                return;
            }
        }

    }

  private static void updateBursts()
  {
    Burst burst;
    for (int i = 0; i < 4; i++)
      if (Burst.getKind(bursts[i]) != -1) {
        burst = bursts[i];
        // Live falling bursts age out once age passes 512. They are skipped for the rest of this
        // frame.
        if ((Burst.getKind(burst) >> 3 == 1) && (Burst.getAge(burst) > 0)) {
          Burst.addAge(burst, frameDelta);
          if (Burst.getAge(burst) > 512) {
            Burst.setKind(burst, (byte)-1);
            continue;
          }
        }
        // Kind 4 bursts follow their actor. They are retired as soon as the actor reaches state 7,
        // 8 or -1, or its sprite id becomes -2, so a burst never outlives its owner.
        if (Burst.getKind(burst) >> 3 == 4)
        {
          if ((Actor.getState(Burst.getOwner(burst)) == 7) || (Actor.getState(Burst.getOwner(burst)) == 8) || (Actor.getState(Burst.getOwner(burst)) == 7) || (Actor.getState(Burst.getOwner(burst)) == -1) || (Actor.getType(Burst.getOwner(burst)) == -2))
          {
            Burst.setKind(burst, (byte)-1);
          } else {
            Burst.addAge(burst, frameDelta);
            if (Burst.getAge(burst) > 512) {
              Burst.setKind(burst, (byte)-1);
            } else if (Burst.getAge(burst) % 24 == 0)
            {
              Burst.addAge(burst, frameDelta);
              Burst.addAge(burst, frameDelta);
              Burst.addAge(burst, frameDelta);
              Burst.takeFrame(burst);
              if (Burst.getFrame(burst) == 13)
                Burst.setFrame(burst, (byte)10);
            }
          }
        } else {
          if ((Burst.getVelocityX(burst) != 0) && (Burst.getKind(burst) >> 3 != 1))
          {
            // Positions and velocities are fixed point with 8 fractional bits, so frameDelta *
            // velocity >> 8 gives the distance moved this frame in the same units. Only
            // non-falling kinds (kind >> 3 != 1) move sideways.
            Burst.addX(burst, frameDelta * Burst.getVelocityX(burst) >> 8);
            // burstRects is indexed from the kind value: +0 and +1 are the hitbox x and y
            // offsets, +2 and +3 its width and height. The burst is dropped once any part leaves
            // the level, so nothing is kept alive off-screen.
            if (Burst.getX(burst) + burstRects[(Burst.getKind(burst) + 0)] < 0) {
              Burst.setKind(burst, (byte)-1);
            } else if (Burst.getX(burst) + burstRects[(Burst.getKind(burst) + 0)] + burstRects[(Burst.getKind(burst) + 2)] > levelWidthPx << 8)
            {
              Burst.setKind(burst, (byte)-1);
            }
          }
          if (Burst.getVelocityY(burst) != 0) {
            Burst.addY(burst, frameDelta * Burst.getVelocityY(burst) >> 8);
            // 2048 is 8 pixels in fixed point. A burst whose hitbox rises above that top margin is
            // retired and its velocity is cleared so it stops moving.
            if (Burst.getY(burst) + burstRects[(Burst.getKind(burst) + 1)] < 2048) {
              Burst.setKind(burst, (byte)-1);
              Burst.addFrame(burst, 1);
              Burst.setAge(burst, 1);
              Burst.setVelocityY(burst, 0);
            }
            else if (Burst.getY(burst) + burstRects[(Burst.getKind(burst) + 1)] + burstRects[(Burst.getKind(burst) + 3)] > levelHeightPx - 8 << 8) {
              if (Burst.getKind(burst) >> 3 == 1) {
                Burst.addFrame(burst, 1);
                Burst.setAge(burst, 1);
                Burst.setVelocityY(burst, 0);
              } else {
                Burst.setKind(burst, (byte)-1);
                Burst.addFrame(burst, 1);
                Burst.setAge(burst, 1);
                Burst.setVelocityY(burst, 0);
              }
            } else if (Burst.getAge(burst) == 0)
            {
              int[] rects = blockRects;
              int shotLeft = Burst.getX(burst) + burstRects[(Burst.getKind(burst) + 0)];
              int shotTop = Burst.getY(burst) + burstRects[(Burst.getKind(burst) + 1)];
              int shotRight = shotLeft + burstRects[(Burst.getKind(burst) + 2)];
              int shotBottom = shotTop + burstRects[(Burst.getKind(burst) + 3)];
              int k = rects.length;
              // Each block takes 7 ints in blockRects. The stride must match that layout, or the
              // reads will run into the next block's fields.
              for (int j = 0; j < k; j += 7) {
                int left = rects[(j + 1)];
                int top = rects[(j + 2)];
                int right = left + rects[(j + 3)];
                int bottom = top + rects[(j + 4)];
                if ((shotLeft <= right) && 
                  (left <= shotRight) && 
                  (shotTop <= bottom) && 
                  (top <= shotBottom))
                {
                  if (Burst.getKind(burst) >> 3 == 1) {
                    // A falling burst is parked on the block. The block's top minus 5888 (23
                    // pixels) is stored through setFrame, and its movement is cleared.
                    Burst.setY(burst, blockRects[(j + 2)] - 5888);
                    Burst.addFrame(burst, 1);
                    Burst.setAge(burst, 1);
                    Burst.setVelocityY(burst, 0);
                  } else if (Burst.getKind(burst) >> 3 == 2) {
                    Burst.setKind(burst, (byte)-1);
                    // This kind breaks into effects along the block's top edge, 1792 (7 pixels)
                    // above it. There is one at the burst's x and up to two more on each side,
                    // spaced 2048 (8 pixels) apart. An extra effect is only placed while it stays
                    // within 1024 (4 pixels) of the block's left or right edge.
                    Burst.addX(burst, 3072);
                    spawnBlockEffect(Burst.getX(burst), rects[(j + 2)] - 1792);
                    if (Burst.getX(burst) + 2048 <= right - 1024) {
                      spawnBlockEffect(Burst.getX(burst) + 2048, rects[(j + 2)] - 1792);
                    }
                    if (Burst.getX(burst) + 4096 <= right - 1024) {
                      spawnBlockEffect(Burst.getX(burst) + 4096, rects[(j + 2)] - 1792);
                    }
                    if (Burst.getX(burst) - 2048 >= left - 1024) {
                      spawnBlockEffect(Burst.getX(burst) - 2048, rects[(j + 2)] - 1792);
                    }
                    if (Burst.getX(burst) - 4096 >= left - 1024) {
                      spawnBlockEffect(Burst.getX(burst) - 4096, rects[(j + 2)] - 1792);
                    }
                  } else {
                    Burst.setKind(burst, (byte)-1);
                  }break;
                }
              }
            }
          }
        }
      }
  }

  private static void drawBursts(Graphics g)
  {
    Burst burst;
    for (int i = 0; i < 4; i++)
      if (Burst.getKind(bursts[i]) != -1) {
        burst = bursts[i];
        int x = Burst.getX(burst) - cameraX >> 8;
        int y = Burst.getY(burst) - cameraY >> 8;
        // The clip is a fixed 32x32 box, so a sprite frame bigger than that gets cut off.
        g.setClip(x, y, 32, 32);
        // Sprite slots are offset by world * 4, so the actor's sprite id must fall within the
        // current block of four enemySprites.
        Sprite spr = enemySprites[(Actor.getType(Burst.getOwner(burst)) - (world << 2))];
        // Transform 2 mirrors the sprite horizontally, so bursts moving left face left.
        if (Burst.getVelocityX(burst) < 0)
          spr.setTransform(Sprite.TRANS_MIRROR);
        else {
          spr.setTransform(Sprite.TRANS_NONE);
        }
        spr.setFrame(Burst.getFrame(burst));
        spr.setPosition(x, y);
        spr.paint(g);
      }
  }

  /**
   * Takes the first free slot of the 32 in blockEffects, where a frame of -1 means free. When every slot
   * is in use the effect is silently dropped. The y value is stored through setFrame, which also
   * clears the free marker.
   */
  private static void spawnBlockEffect(int x, int y)
  {
    for (int i = 0; i < 32; i++) {
      if (Block2.getFrame(blockEffects[i]) == -1) {
        Block2 effect = blockEffects[i];
        Block2.setX(effect, x);
        Block2.setY(effect, y);
        Block2.setFrame(effect, (byte)0);
        Block2.setAge(effect, 0);
        Block2.setAnimTime(effect, 0);
        break;
      }
    }
  }

  private static void updateBlockEffects() {
    Block2 effect;
    for (int i = 0; i < 32; i++)
      if (Block2.getFrame(blockEffects[i]) != -1) {
        effect = blockEffects[i];
        Block2.addAge(effect, frameDelta);
        if (Block2.getAge(effect) > 512) {
          Block2.setFrame(effect, (byte)-1);
        } else {
          Block2.addAnimTime(effect, frameDelta);
          // The frame cycles 0, 1, 2, 0, and moves on each time animTime passes 32 ticks.
          if (Block2.getAnimTime(effect) > 32) {
            Block2.setAnimTime(effect, 0);
            if (Block2.getFrame(effect) == 0)
              Block2.setFrame(effect, (byte)1);
            else if (Block2.getFrame(effect) == 1)
              Block2.setFrame(effect, (byte)2);
            else
              Block2.setFrame(effect, (byte)0);
          }
        }
      }
  }

  private static void drawBlockEffects(Graphics g)
  {
    Block2 effect;
    for (int i = 0; i < 32; i++)
      if (Block2.getFrame(blockEffects[i]) != -1) {
        effect = blockEffects[i];
        int x = Block2.getX(effect) - cameraX >> 8;
        int y = Block2.getY(effect) - cameraY >> 8;
        g.setClip(x, y, 8, 8);
        // The effect sheet holds 8 pixel wide frames in a row, starting 40 pixels down. Shifting
        // the image left by frame * 8 places the wanted frame under the 8x8 clip.
        g.drawImage(platformsImage, x - (Block2.getFrame(effect) << 3), y - 40, Graphics.TOP | Graphics.LEFT);
      }
  }

  private static boolean isPlayerTouchingBlockEffect()
  {
    // This is the player's hitbox: offset (11, 18) pixels from the actor and 10x14 pixels in size.
    // Each effect is treated as 8x8 (2048). The same box is used against checkpoints in
    // updateBeachBoss.
    int playerLeft = Actor.getX(player) + 2816;
    int playerTop = Actor.getY(player) + 4608;
    int playerRight = playerLeft + 2560;
    int playerBottom = playerTop + 3584;

    Block2 effect;
    for (byte b = 0; b < 32; b = (byte)(b + 1)) {
      if (Block2.getFrame(blockEffects[b]) != -1) {
        effect = blockEffects[b];
        int effectX = Block2.getX(effect);
        int effectY = Block2.getY(effect);
        if ((playerLeft <= effectX + 2048) && 
          (effectX <= playerRight) && 
          (playerTop <= effectY + 2048) && 
          (effectY <= playerBottom)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Takes the first free one of the 8 scorePopups, where type -1 means free. When all are busy the popup
   * is dropped.
   */
  private static void spawnScorePopup(int x, int y, byte type) {
    for (int i = 0; i < 8; i++) {
      if (Coin.getType(scorePopups[i]) == -1) {
        Coin popup = scorePopups[i];
        Coin.setX(popup, x);
        Coin.setY(popup, y);
        Coin.setAge(popup, 0);
        Coin.setType(popup, type);
        return;
      }
    }
  }

  private static void updateScorePopups() {
    Coin popup;
    for (int i = 0; i < 8; i++)
      if (Coin.getType(scorePopups[i]) != -1) {
        popup = scorePopups[i];
        Coin.addAge(popup, frameDelta);
        // A shot lives 256 ticks while falling 24 pixels (6144) per 256 ticks of frameDelta.
        if (Coin.getAge(popup) > 256)
          Coin.setType(popup, (byte)-1);
        else
          Coin.subtractY(popup, frameDelta * 6144L >> 8);
      }
  }

  private static void drawScorePopups(Graphics g)
  {
    Coin popup;
    for (int j = 0; j < 8; j++)
      if (Coin.getType(scorePopups[j]) != -1) {
        popup = scorePopups[j];
        int x = Coin.getX(popup) - cameraX >> 8;
        int y = Coin.getY(popup) - cameraY >> 8;
        // The type indexes four parallel tables of 23 entries: image offset x, image offset y,
        // clip width and clip height. A type outside 0..22 would throw.
        int dx = popupImageX[Coin.getType(popup)];
        int dy = popupImageY[Coin.getType(popup)];
        g.setClip(x, y, popupWidth[Coin.getType(popup)], popupHeight[Coin.getType(popup)]);
        g.drawImage(pointsImage, x - dx, y - dy, Graphics.TOP | Graphics.LEFT);
      }
  }

  private static void initBeachBoss() {
    clearBeachBoss();
    // Checkpoints are rebuilt from scratch, with all 32 marked free (state -1). beachBossStartY keeps
    // the boss's starting y for the exit test and the sprite overlay.
    checkpoints = new Checkpoint[32];
    for (int i = 0; i < 32; i++) {
      checkpoints[i] = new Checkpoint(null);
      checkpoints[i].state = -1;
      checkpoints[i].timer = 0;
      checkpoints[i].x = 0;
      checkpoints[i].y = 0;
      checkpoints[i].dx = 0;
      checkpoints[i].dy = 0;
    }
    beachBossStartY = Actor.getY(actors[0]);
    gaugeLevel = 0;
    beachBossHurt = false;
    bossHitsLeft = 16;
    beachBossDefeated = false;
  }

  private static void clearBeachBoss() {
    if (checkpoints != null)
      for (int i = 0; i < 32; i++)
        checkpoints[i] = null;
    checkpoints = null;
    System.gc();
  }

  private static void updateBeachBoss()
  {
    Actor boss = actors[0];

    // When the ground lies below the screen, the camera is held at least 16 pixels (4096) above
    // the lowest view position.
    if ((levelHeightPx > screenHeight) && 
      (cameraY < levelHeight - viewHeight - 4096)) {
      cameraY = (levelHeight - viewHeight - 4096);
    }

    Actor.addPhaseTimer(boss, frameDelta);
    if (Actor.getState(boss) == 1) {
      // In state 1 the gauge rises by 24 pixels per 256 ticks. drawBeachBoss clamps it to 2304 (9
      // pixels).
      gaugeLevel = ((int)(gaugeLevel + (frameDelta * 6144L >> 8)));
      if (beachBossDefeated) {
        Actor.addTimer(boss, frameDelta * 4096L >> 8);
        // Once bossHitsLeft has run out (beachBossDefeated), state 1 ends after 256 phase ticks in state 3.
        // All checkpoints are cleared, a type 19 shot is spawned and 10000 points are scored.
        // Otherwise state 1 returns to state 0.
        if (Actor.getPhaseTimer(boss) > 256) {
          Actor.setTimer(boss, 0);
          Actor.setState(boss, (byte)3);
          for (int i = 0; i < 32; i++) {
            checkpoints[i].state = -1;
          }
          spawnScorePopup(Actor.getX(boss) + 11776, Actor.getY(boss) + 3584, (byte)19);
          addScore(10000);
        }
      }
      else if (Actor.getPhaseTimer(boss) > 256) {
        Actor.setPhaseTimer(boss, 0);
        Actor.setState(boss, (byte)0);
        Actor.setStoredValue(boss, 0);
        Actor.setTimer(boss, 0);
        beachBossHurt = false;
      }
    } else if (Actor.getState(boss) == 0) {
      gaugeLevel = ((int)(gaugeLevel - (frameDelta * 6144L >> 8)));
      Actor.addTimer(boss, frameDelta);
      // Modes cycle: mode 0 lasts 32 ticks, mode 1 lasts 128, and mode 2 lasts 32. At the end of
      // mode 2 one checkpoint is launched from a free slot.
      if (Actor.getStoredValue(boss) == 1) {
        if (Actor.getTimer(boss) > 128) {
          Actor.setStoredValue(boss, 2);
          Actor.setTimer(boss, 0);
        }
      }
      else if (Actor.getStoredValue(boss) == 2) {
        if (Actor.getTimer(boss) > 32) {
          Actor.setStoredValue(boss, 0);
          Actor.setTimer(boss, 0);

          for (int i = 0; i < 32; i++) {
            if (checkpoints[i].state == -1) {
              checkpoints[i].state = 0;
              checkpoints[i].timer = 0;
              checkpoints[i].x = (Actor.getX(boss) + 14592);
              checkpoints[i].y = (Actor.getY(boss) + 10752);
              // The upward speed is (step + 48) pixels, capped at 60 pixels (15360). The sideways
              // speed is (step - 50) pixels, clamped to ±80 pixels (20480).
              checkpoints[i].dy = ((nextRoll(boss) + 48 << 8));
              checkpoints[i].dy = -checkpoints[i].dy;
              if (checkpoints[i].dy < -15360) {
                checkpoints[i].dy = -15360;
              }
              checkpoints[i].dx = ((nextRoll(boss) + 50 - 100 << 8));
              if (checkpoints[i].dx < -20480) {
                checkpoints[i].dx = -20480;
              }
              else if (checkpoints[i].dx > 20480) {
                checkpoints[i].dx = 20480;
              }
              break;
            }
          }
        }
      }
      else if (Actor.getTimer(boss) > 32) {
        Actor.setStoredValue(boss, 1);
        Actor.setTimer(boss, 0);
      }
    }
    else if (Actor.getState(boss) == 3) {
      Actor.addTimer(boss, frameDelta);
      Actor.addYLong(boss, frameDelta * 2048L >> 8);
      // Once the boss has sunk 24 pixels (6144) below its starting y, the stage is cleared:
      // phase 5 starts, the timer is reset and the clear music plays.
      if (Actor.getY(boss) - beachBossStartY > 6144) {
        Actor.setState(boss, (byte)4);
        phase = 5;
        stageTimer = 0;
        ghostChasing = false;
        startTime = System.currentTimeMillis();
        game.stopMusic();
        game.playMusic(game.clearPlayer);
      }
      // Every 32 ticks two bonus items are spawned at a fixed spot with random vertical speeds.
      if (Actor.getTimer(boss) % 32 == 0) {
        spawnBonusItem(26624, 41984, -1, nextRoll(boss) << 8);
        spawnBonusItem(26624, 41984, -1, nextRoll(boss) << 8);
      }
    }

    if (Actor.getState(boss) != 3) {
      Checkpoint shot;
      for (int i = 0; i < 32; i++) {
        shot = checkpoints[i];
        if (shot.state == -1)
          continue;
        if (shot.state == 1) {
          // A state 1 checkpoint falls 80 pixels per 256 ticks. Below y 144 pixels (36864), and 24
          // pixels clear of each side wall, it lands. Landing outside state 1 spends one of
          // bossHitsLeft, and its reaching 0 sets beachBossDefeated.
          shot.y = ((int)(shot.y + (frameDelta * 20480L >> 8)));
          if (shot.y > levelHeight) {
            shot.state = -1;
            continue;
          }
          if ((shot.y > 36864) && (shot.x > 6144) && (shot.x < levelWidth - 10240)) {
            if (Actor.getState(boss) != 1) {
              gaugeLevel = 0;
              beachBossHurt = true;

              bossHitsLeft -= 1;
              if (bossHitsLeft <= 0) {
                beachBossDefeated = true;
              }
            }
            shot.state = -1;
            Actor.setPhaseTimer(boss, 0);
            Actor.setState(boss, (byte)1);
          }
        }
        else
        {
          int shotLeft = shot.x;
          int shotRight = shotLeft + 3840;
          int shotTop = shot.y;
          int shotBottom = shotTop + 3840;
          int hitLeft = Actor.getX(BattleScreen.player) + 2816;
          int hitTop = Actor.getY(BattleScreen.player) + 4608;
          int hitRight = hitLeft + 2560;
          int hitBottom = hitTop + 3584;
          // Touching the player's hitbox kills the player. Otherwise a live checkpoint expires
          // after 3840 ticks.
          if ((shotLeft <= hitRight) && (hitLeft <= shotRight) && (shotTop <= hitBottom) && (hitTop <= shotBottom))
          {
            shot.state = -1;
            killPlayer();
          } else {
            shot.timer = ((int)(shot.timer + frameDelta));
            if (shot.timer > 3840) {
              shot.state = -1;
            } else {
              Missile bubble;
              int probeRight;
              for (int j = 0; j < 16; j++) {
                bubble = missiles[j];
                // Only missiles with status 0 can catch a checkpoint. A caught checkpoint turns
                // into a falling one (state 1).
                if ((Missile.getState(bubble) == -1) || 
                  (Missile.getState(bubble) != 0)) continue;
                hitLeft = Missile.getX(bubble) + 2816;
                hitTop = Missile.getY(bubble) + 2816;
                hitRight = hitLeft + 2304;
                hitBottom = hitTop + 3072;
                if ((shotLeft <= hitRight) && 
                  (hitLeft <= shotRight) && 
                  (shotTop <= hitBottom) && 
                  (hitTop <= shotBottom))
                {
                  shot.state = 1;
                  Missile.setDirection(bubble, (byte)0);
                  Missile.setState(bubble, (byte)1);
                  Missile.setFrame(bubble, (byte)8);
                }
              }
              if (shot.dx < 0) {
                shot.x = ((int)(shot.x + (frameDelta * shot.dx >> 8)));
                // Checkpoints bounce off the walls at 8 pixels and at levelWidthPx - 24 pixels, and
                // off the ceiling at 8 pixels. They also bounce off levelHeightPx - 24 pixels.
                if (shot.x < 2048) {
                  shot.x = 2048;
                  shot.dx = (-shot.dx);
                }
              } else {
                shot.x = ((int)(shot.x + (frameDelta * shot.dx >> 8)));
                if (shot.x > levelWidthPx - 24 << 8) {
                  shot.x = (levelWidthPx - 24 << 8);
                  shot.dx = (-shot.dx);
                }
              }
              if (shot.dy < 0) {
                shot.y = ((int)(shot.y + (frameDelta * shot.dy >> 8)));
                if (shot.y < 2048) {
                  shot.y = 2048;
                  shot.dy = (-shot.dy);
                }
              } else {
                shot.y = ((int)(shot.y + (frameDelta * shot.dy >> 8)));
                if (shot.y > levelHeightPx - 24 << 8) {
                  shot.y = (levelHeightPx - 24 << 8);
                  shot.dy = (-shot.dy);
                }
                else {
                  // Only checkpoints moving downward test blocks, using a 2x2 pixel probe. On a
                  // hit the checkpoint is placed 16 pixels above the block's top.
                  int probeLeft = shot.x + 1792;
                  probeRight = probeLeft + 512;
                  int probeTop = shot.y + 3328;
                  hitBottom = probeTop + 512;
                  int[] blocks = blockRects;
                  int length = blocks.length;
                  for (int entry = 0; entry < length; entry += 7) {
                    int blockLeft = blocks[(entry + 1)];
                    int blockTop = blocks[(entry + 2)];
                    int blockRight = blockLeft + blocks[(entry + 3)];
                    int blockBottom = blockTop + blocks[(entry + 4)];
                    if ((probeLeft <= blockRight) && 
                      (blockLeft <= probeRight) && 
                      (probeTop <= blockBottom) && 
                      (blockTop <= hitBottom))
                    {
                      // bounce off the top of the block
                      shot.y = (blockTop - 4096);
                      shot.dy = (-shot.dy);
                      break;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  private static void drawBeachBoss(Graphics g) {
    Actor boss = actors[0];

    int x = Actor.getX(boss) - cameraX >> 8;
    int y = Actor.getY(boss) - cameraY >> 8;
    if (Actor.getState(boss) == 1) {
      int partY = y + 28;

      // The boss is drawn from strips of images[0], with each clip choosing one part of the
      // sheet. The gauge moves the lower strip down by gaugeLevel >> 8 pixels.
      g.setClip(x, partY, 128, 38);
      g.drawImage(images[0], x, partY - 43, Graphics.TOP | Graphics.LEFT);

      if (!beachBossDefeated)
      {
        partY = y + 34;

        g.setClip(x, partY, 128, 29);
        g.drawImage(images[0], x, partY - 139, Graphics.TOP | Graphics.LEFT);
      }

      if (gaugeLevel > 2304) {
        gaugeLevel = 2304;
      }
      partY = y + (gaugeLevel >> 8);
      if (beachBossHurt) {
        g.setClip(x, partY, 128, 43);
        g.drawImage(images[0], x, partY - 96, Graphics.TOP | Graphics.LEFT);
        if ((gaugeLevel > 256) && 
          (!beachBossDefeated)) {
          beachBossHurt = false;
        }
      }
      else {
        g.setClip(x, partY, 128, 43);
        g.drawImage(images[0], x, partY, Graphics.TOP | Graphics.LEFT);
      }
      if (beachBossDefeated) {
        // The overlay in images[1] alternates between two 48 pixel frames every 32 ticks. It is
        // anchored at 31 pixels (7936) below beachBossStartY.
        if (Actor.getTimer(boss) % 64 < 32) {
          partY = beachBossStartY + 7936 - cameraY >> 8;
          g.setClip(x, partY, 128, 48);
          g.drawImage(images[1], x, partY, Graphics.TOP | Graphics.LEFT);
        } else {
          partY = beachBossStartY + 7936 - cameraY >> 8;
          g.setClip(x, partY, 128, 48);
          g.drawImage(images[1], x, partY - 48, Graphics.TOP | Graphics.LEFT);
        }
        // Paints the area below levelHeightPx black when the screen extends past the ground.
        if (screenHeight > levelHeightPx)
        {
          g.setClip(0, 0, screenWidthPx, screenHeight);
          g.setColor(0);
          g.fillRect(0, levelHeightPx, screenWidthPx, screenHeight - levelHeightPx);
        }
      }
    }
    else if (Actor.getState(boss) == 0) {
      int partY = y + 28;

      g.setClip(x, partY, 128, 38);
      g.drawImage(images[0], x, partY - 43, Graphics.TOP | Graphics.LEFT);

      partY = y + 34;

      g.setClip(x, partY, 128, 29);
      g.drawImage(images[0], x, partY - 139, Graphics.TOP | Graphics.LEFT);
      if (gaugeLevel < 0) {
        gaugeLevel = 0;
      }
      partY = y + (gaugeLevel >> 8);
      g.setClip(x, partY, 128, 43);
      g.drawImage(images[0], x, partY, Graphics.TOP | Graphics.LEFT);

      if (Actor.getStoredValue(boss) == 1) {
        x += 57;
        y += 42;

        if (Actor.getTimer(boss) < 64) {
          g.setClip(x, y, 15, 15);
          g.drawImage(images[0], x - 30, y - 81, Graphics.TOP | Graphics.LEFT);
        } else {
          g.setClip(x, y, 15, 15);
          g.drawImage(images[0], x - 45, y - 81, Graphics.TOP | Graphics.LEFT);
        }
      }
      else if (Actor.getStoredValue(boss) == 2) {
        x += 57;
        y += 42;

        g.setClip(x, y, 15, 15);
        g.drawImage(images[0], x - 60, y - 81, Graphics.TOP | Graphics.LEFT);
      }
    }
    else if (Actor.getState(boss) == 3) {
      int partY = y + 28;

      g.setClip(x, partY, 128, 38);
      g.drawImage(images[0], x, partY - 43, Graphics.TOP | Graphics.LEFT);

      partY = y + (gaugeLevel >> 8);
      g.setClip(x, partY, 128, 43);
      g.drawImage(images[0], x, partY - 96, Graphics.TOP | Graphics.LEFT);

      if (Actor.getTimer(boss) % 64 < 32) {
        partY = beachBossStartY + 7936 - cameraY >> 8;
        g.setClip(x, partY, 128, 48);
        g.drawImage(images[1], x, partY, Graphics.TOP | Graphics.LEFT);
      } else {
        partY = beachBossStartY + 7936 - cameraY >> 8;
        g.setClip(x, partY, 128, 48);
        g.drawImage(images[1], x, partY - 48, Graphics.TOP | Graphics.LEFT);
      }

      if (screenHeight > levelHeightPx)
      {
        g.setClip(0, 0, screenWidthPx, screenHeight);
        g.setColor(0);
        g.fillRect(0, levelHeightPx, screenWidthPx, screenHeight - levelHeightPx);
      }
    }
  }

    private static void drawBeachBossAttacks(Graphics graphics) {
        for (int i = 0; i < 32; i++) {
            Checkpoint shot = checkpoints[i];
            if (shot.state == -1) continue;
            int screenX = shot.x - cameraX >> 8;
            int screenY = shot.y - cameraY >> 8;
            if (shot.state == 1) {
                graphics.setClip(screenX, screenY, 15, 15);
                graphics.drawImage(images[0], screenX - 105, screenY - 81, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (shot.timer > 3072) {
                // blink while the timer runs
                if (shot.timer % 48 >= 24) continue;
                graphics.setClip(screenX, screenY, 15, 15);
                graphics.drawImage(images[0], screenX, screenY - 81, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            graphics.setClip(screenX, screenY, 15, 15);
            graphics.drawImage(images[0], screenX, screenY - 81, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void initForestBoss() {
        Actor boss = actors[0];
        clearForestBoss();
        bossHitsLeft = 16;
        bounceOffset = 0;
        leftDoorHits = 0;
        leftDoorHurt = false;
        leftDoorHurtTimer = 0;
        rightDoorHits = 0;
        rightDoorHurt = false;
        rightDoorHurtTimer = 0;
        orbAttackStep = 0;
        forestBossStartY = Actor.getY(boss);
        orbX = Actor.getX(boss) + 6912;
        orbY = Actor.getY(boss) - 512;
        orbSpread = 0;
        ringAngle0 = 0;
        ringAngle1 = 0;
        ringAngle2 = 0;
        ringTurns0 = 0;
        ringTurns1 = 1;
        ringTurns2 = 2;
        particles = new Particle[12];
        for (int i = 0; i < 12; i += 3) {
            particles[i] = new Particle(null);
            particles[i].group = 0;
            particles[i].x = -1;
            particles[i].y = -1;
            particles[i + 1] = new Particle(null);
            particles[i + 1].group = 1;
            particles[i + 1].x = -1;
            particles[i + 1].y = -1;
            particles[i + 2] = new Particle(null);
            particles[i + 2].group = 2;
            particles[i + 2].x = -1;
            particles[i + 2].y = -1;
        }
        orbHurt = false;
        orbHurtTimer = 0;
        pushDirection = -1;
        Actor.setStoredValue(boss, 0);
    }

    private static void clearForestBoss() {
        if (particles != null) {
            for (int i = 0; i < 12; i++) {
                particles[i] = null;
            }
        }
        particles = null;
        System.gc();
    }

    private static void updateForestBoss() {
        int i;
        int temp;
        Actor boss = actors[0];
        int hitLeft = Actor.getX(player) + 2816;
        int hitTop = Actor.getY(player) + 4608;
        int hitRight = hitLeft + 2560;
        int hitBottom = hitTop + 3584;
        if (Actor.getState(boss) == 7) {
            return;
        }
        if (Actor.getState(boss) != 6) {
            temp = orbX + 1792;
            int tempB = orbY + 1792;
            if (hitLeft <= temp + 7680 && temp <= hitRight && hitTop <= tempB + 7680 && tempB <= hitBottom) {
                killPlayer();
            }
            temp = Actor.getX(boss) + 2816;
            tempB = Actor.getY(boss) + 2816;
            if (hitLeft <= temp + 17408 && temp <= hitRight && hitTop <= tempB + 14336 && tempB <= hitBottom) {
                killPlayer();
            }
        }
        if (Actor.getState(boss) == 4) {
            temp = -(Actor.getY(boss) + 6912 - 65536);
            orbY = (int)(orbY + (temp * frameDelta >> 8));
            if (orbY > forestBossStartY - 7680) {
                for (i = 0; i < 12; ++i) {
                    particles[i].x = orbX + 2560;
                    particles[i].y = orbY + 2560;
                    particles[i].refX = (nextRoll(boss) - 50 << 8) << 2;
                    particles[i].refY = (nextRoll(boss) - 50 << 8) << 2;
                }
                Actor.setState(boss, (byte) 6);
                Actor.setPhaseTimer(boss, 0);
                Actor.setAnimTime(boss, 0);
                spawnScorePopup(Actor.getX(boss) + 6144, Actor.getY(boss) + 3584, (byte) 0x14);
                addScore(15000);
            }
        } else if (Actor.getState(boss) == 6) {
            Actor.addAnimTime(boss, frameDelta);
            Actor.addYLong(boss, frameDelta * 2048 >> 8);
            if (Actor.getY(boss) - forestBossStartY > 8192) {
                Actor.setState(boss, (byte) 7);
                phase = 5;
                stageTimer = 0;
                ghostChasing = false;
                startTime = System.currentTimeMillis();
                game.stopMusic();
                game.playMusic(game.clearPlayer);
            }
            if (Actor.getAnimTime(boss) % 32 == 0) {
                spawnBonusItem(26624, 41984, -1, nextRoll(boss) << 8);
                spawnBonusItem(26624, 41984, -1, nextRoll(boss) << 8);
            }
            for (i = 0; i < 12; ++i) {
                particles[i].x += (int)(frameDelta * particles[i].refX) >> 8;
                particles[i].y += (int)(frameDelta * particles[i].refY) >> 8;
            }
        } else {
            temp = orbX + 1792;
            int tempB = orbY + 1792;
            int tempC = temp + 7680;
            int tempD = tempB + 7680;
            if (Actor.getStoredValue(boss) == 1) {
                Actor.addPhaseTimer(boss, frameDelta);
                if (Actor.getPhaseTimer(boss) > 768) {
                    Actor.setStoredValue(boss, 2);
                    Actor.setPhaseTimer(boss, 0);
                }
                for (int i2 = 0; i2 < 12; ++i2) {
                    particles[i2].x += (int)(frameDelta * particles[i2].refX) >> 8;
                    particles[i2].y += (int)(frameDelta * particles[i2].refY) >> 8;
                }
            } else if (Actor.getStoredValue(boss) != 0 && orbAttackStep <= 1) {
                if (!orbHurt) {
                    for (i = 0; i < 16; ++i) {
                        Missile m = missiles[i];
                        if (Missile.getState(m) == -1 || Missile.getState(m) != 0) continue;
                        int mx = Missile.getX(m) + 2816;
                        int my = Missile.getY(m) + 2816;
                        if (mx > tempC || temp > mx + 2304 || my > tempD || tempB > my + 3072) continue;
                        orbHurt = true;
                        orbHurtTimer = 0;
                        --bossHitsLeft;
                        if (bossHitsLeft <= 0) {
                            Actor.setState(boss, (byte)4);
                        }
                        Missile.setDirection(m, (byte) 0);
                        Missile.setState(m, (byte) 1);
                        Missile.setFrame(m, (byte) 8);
                        break;
                    }
                } else {
                    orbHurtTimer = (int)(orbHurtTimer + frameDelta);
                    if (orbHurtTimer > 64) {
                        orbHurt = false;
                    }
                }
            }
            if (orbAttackStep != 3) {
                Actor.addPhaseTimer(boss, frameDelta);
            }
            if (Actor.getStoredValue(boss) == 0) {
                int boxLeft;
                int boxTop;
                int boxRight;
                for (i = 0; i < 12; ++i) {
                    particles[i].x += (int)(frameDelta * particles[i].refX) >> 8;
                    particles[i].y += (int)(frameDelta * particles[i].refY) >> 8;
                }
                if (leftDoorHurt) {
                    leftDoorHurtTimer = (int)(leftDoorHurtTimer + frameDelta);
                    if (leftDoorHurtTimer > 64) {
                        leftDoorHurt = false;
                    }
                }
                if (rightDoorHurt) {
                    rightDoorHurtTimer = (int)(rightDoorHurtTimer + frameDelta);
                    if (rightDoorHurtTimer > 64) {
                        rightDoorHurt = false;
                    }
                }
                if (Actor.getState(boss) != 2) {
                    if (leftDoorHits < 10) {
                        boxLeft = Actor.getX(boss) + 3328;
                        boxTop = Actor.getY(boss) + 11008;
                        boxRight = boxLeft + 6144;
                        int boxBottom = boxTop + 6912;
                        for (i = 0; i < 16; ++i) {
                            Missile m3 = missiles[i];
                            if (Missile.getState(m3) == -1 || Missile.getState(m3) != 0) continue;
                            int mx = Missile.getX(m3) + 2816;
                            int my = Missile.getY(m3) + 2816;
                            if (boxLeft > mx + 2304 || mx > boxRight || boxTop > my + 3072 || my > boxBottom) continue;
                            if (!leftDoorHurt) {
                                ++leftDoorHits;
                                leftDoorHurtTimer = 0;
                                if (leftDoorHits >= 10) {
                                    for (int i3 = 0; i3 < 12; ++i3) {
                                        particles[i3].x = boxLeft + 2560;
                                        particles[i3].y = boxTop + 2048;
                                        particles[i3].refX = (nextRoll(boss) << 1) - 100 << 8 << 2;
                                        particles[i3].refY = (nextRoll(boss) << 1) - 100 << 8 << 2;
                                    }
                                }
                                if (leftDoorHits >= 10 && rightDoorHits >= 10) {
                                    Actor.setStoredValue(boss, 1);
                                    Actor.setPhaseTimer(boss, 0);
                                }
                            }
                            leftDoorHurt = true;
                            Missile.setDirection(m3, (byte) 0);
                            Missile.setState(m3, (byte) 1);
                            Missile.setFrame(m3, (byte) 8);
                            break;
                        }
                    }
                    if (rightDoorHits < 10) {
                        boxLeft = Actor.getX(boss) + 14592;
                        boxTop = Actor.getY(boss) + 11008;
                        boxRight = boxLeft + 6144;
                        int boxBottom = boxTop + 6912;
                        for (i = 0; i < 16; ++i) {
                            Missile m4 = missiles[i];
                            if (Missile.getState(m4) == -1 || Missile.getState(m4) != 0) continue;
                            int mx = Missile.getX(m4) + 2816;
                            int my = Missile.getY(m4) + 2816;
                            if (boxLeft > mx + 2304 || mx > boxRight || boxTop > my + 3072 || my > boxBottom) continue;
                            if (!rightDoorHurt) {
                                ++rightDoorHits;
                                rightDoorHurtTimer = 0;
                                if (rightDoorHits >= 10) {
                                    for (int i3 = 0; i3 < 12; ++i3) {
                                        particles[i3].x = boxLeft + 3840;
                                        particles[i3].y = boxTop + 2560;
                                        particles[i3].refX = (nextRoll(boss) << 1) - 100 << 8 << 2;
                                        particles[i3].refY = (nextRoll(boss) << 1) - 100 << 8 << 2;
                                    }
                                }
                                if (leftDoorHits >= 10 && rightDoorHits >= 10) {
                                    Actor.setStoredValue(boss, 1);
                                    Actor.setPhaseTimer(boss, 0);
                                }
                            }
                            rightDoorHurt = true;
                            Missile.setDirection(m4, (byte) 0);
                            Missile.setState(m4, (byte) 1);
                            Missile.setFrame(m4, (byte) 8);
                            break;
                        }
                    }
                }
                if (Actor.getState(boss) == 0) {
                    if (Actor.getPhaseTimer(boss) > 512) {
                        Actor.setPhaseTimer(boss, 0);
                        Actor.setState(boss, (byte)1);
                    }
                } else if (Actor.getState(boss) == 1) {
                    bounceOffset = (int)(bounceOffset - (frameDelta * 2048 >> 8));
                    if (bounceOffset < -2048) {
                        bounceOffset = -2048;
                    }
                    if (Actor.getPhaseTimer(boss) > 256) {
                        Actor.setPhaseTimer(boss, 0);
                        Actor.setState(boss, (byte)2);
                    }
                } else if (Actor.getState(boss) == 2) {
                    if (bounceOffset == 0) {
                        if (Actor.getPhaseTimer(boss) < 512) {
                            shakeY = ((nextRoll(boss) - 50) % 4) << 8;
                            shakeX = ((nextRoll(boss) - 50) % 4) << 8;
                            if (Actor.getPlatform(player) == -2 || Actor.getPlatform(player) >= 0) {
                                if (pushDirection == -1) {
                                    if (Actor.getX(player) > screenWidth >> 1) {
                                        pushDirection = 0;
                                    } else {
                                        pushDirection = 1;
                                    }
                                }
                                if (pushDirection == 0) {
                                    Actor.subtractXLong(player, frameDelta * 4096 >> 8);
                                } else if (pushDirection == 1) {
                                    Actor.addXLong(player, frameDelta * 4096 >> 8);
                                }
                                playAnimation(player, (byte) 17);
                            }
                        } else {
                            pushDirection = -1;
                            shakeX = 0;
                            shakeY = 0;
                        }
                    } else {
                        bounceOffset = (int)(bounceOffset + (frameDelta * 32768 >> 8));
                        if (bounceOffset > 0) {
                            bounceOffset = 0;
                        }
                    }
                    if (Actor.getPhaseTimer(boss) > 512) {
                        shakeX = 0;
                        shakeY = 0;
                        Actor.setPhaseTimer(boss, 0);
                        Actor.setState(boss, (byte)0);
                    }
                }
            } else if (Actor.getStoredValue(boss) == 2) {
                int hitLeft2 = Actor.getX(player) + 2816;
                int hitTop2 = Actor.getY(player) + 4608;
                int hitRight2 = hitLeft2 + 2560;
                int hitBottom2 = hitTop2 + 3584;
                for (i = 0; i < 12; ++i) {
                    Particle particle = particles[i];
                    int pMinX = particle.x;
                    int pMinY = particle.y;
                    int pMaxX = pMinX + 3840;
                    int pMaxY = pMinY + 3840;
                    if (hitLeft2 > pMaxX || pMinX > hitRight2 || hitTop2 > pMaxY || pMinY > hitBottom2) continue;
                    killPlayer();
                    break;
                }
                if (orbAttackStep == 0) {
                    if (Actor.getState(player) != -1) {
                        int dx = Actor.getX(player) - orbX >> 2;
                        int dy = Actor.getY(player) - orbY >> 2;
                        orbX = (int)(orbX + (dx * frameDelta >> 8));
                        orbY = (int)(orbY + (dy * frameDelta >> 8));
                    }
                    if (Actor.getPhaseTimer(boss) > 1280) {
                        orbAttackStep = 1;
                        Actor.setPhaseTimer(boss, 0);
                    }
                    return;
                }
                if (orbAttackStep == 1) {
                    if (Actor.getPhaseTimer(boss) > 64) {
                        orbAttackStep = 2;
                        Actor.setPhaseTimer(boss, 0);
                        orbSpread = 0;
                        ringAngle0 = 0;
                        ringAngle1 = -3584;
                        ringAngle2 = -7424;
                        ringTurns0 = 0;
                        ringTurns1 = 0;
                        ringTurns2 = 0;
                        for (i = 0; i < 12; ++i) {
                            particles[i].x = orbX + 2816;
                            particles[i].y = orbY + 2816;
                            particles[i].refX = particles[i].x;
                            particles[i].refY = particles[i].y;
                        }
                        particles[1].y += 3584;
                        particles[2].y += 7168;
                        particles[4].y -= 3584;
                        particles[5].y -= 7168;
                        particles[7].x += 3584;
                        particles[8].x += 7168;
                        particles[10].x -= 3584;
                        particles[11].x -= 7168;
                    }
                    return;
                }
                if (orbAttackStep == 2) {
                    boolean allInPlace = true;
                    int step = (int)(frameDelta * 32768 >> 8);
                    orbSpread += step;
                    if (particles[0].refY - particles[0].y < 10240) {
                        particles[0].y -= step;
                        allInPlace = false;
                    } else {
                        particles[0].y = particles[0].refY - 10240;
                    }
                    if (particles[1].refY - particles[1].y < 10240) {
                        particles[1].y -= step;
                        allInPlace = false;
                    } else {
                        particles[1].y = particles[1].refY - 10240;
                    }
                    if (particles[2].refY - particles[2].y < 10240) {
                        particles[2].y -= step;
                        allInPlace = false;
                    } else {
                        particles[2].y = particles[2].refY - 10240;
                    }
                    if (particles[3].y - particles[3].refY < 10240) {
                        particles[3].y += step;
                        allInPlace = false;
                    } else {
                        particles[3].y = particles[3].refY + 10240;
                    }
                    if (particles[4].y - particles[4].refY < 10240) {
                        particles[4].y += step;
                        allInPlace = false;
                    } else {
                        particles[4].y = particles[4].refY + 10240;
                    }
                    if (particles[5].y - particles[5].refY < 10240) {
                        particles[5].y += step;
                        allInPlace = false;
                    } else {
                        particles[5].y = particles[5].refY + 10240;
                    }
                    if (particles[6].refX - particles[6].x < 10240) {
                        particles[6].x -= step;
                        allInPlace = false;
                    } else {
                        particles[6].x = particles[6].refX - 10240;
                    }
                    if (particles[7].refX - particles[7].x < 10240) {
                        particles[7].x -= step;
                        allInPlace = false;
                    } else {
                        particles[7].x = particles[7].refX - 10240;
                    }
                    if (particles[8].refX - particles[8].x < 10240) {
                        particles[8].x -= step;
                        allInPlace = false;
                    } else {
                        particles[8].x = particles[8].refX - 10240;
                    }
                    if (particles[9].x - particles[9].refX < 10240) {
                        particles[9].x += step;
                        allInPlace = false;
                    } else {
                        particles[9].x = particles[9].refX + 10240;
                    }
                    if (particles[10].x - particles[10].refX < 10240) {
                        particles[10].x += step;
                        allInPlace = false;
                    } else {
                        particles[10].x = particles[10].refX + 10240;
                    }
                    if (particles[11].x - particles[11].refX < 10240) {
                        particles[11].x += step;
                        allInPlace = false;
                    } else {
                        particles[11].x = particles[11].refX + 10240;
                    }
                    if (allInPlace) {
                        for (i = 0; i < 12; ++i) {
                            particles[i].refX = particles[i].x;
                            particles[i].refY = particles[i].y;
                        }
                        Actor.setPhaseTimer(boss, 0);
                        orbAttackStep = 3;
                    }
                    return;
                }
                if (orbAttackStep == 3) {
                    boolean complete = false;
                    int angleStep = (int)(frameDelta * 41984 >> 8);
                    if (ringTurns0 < 5) {
                        ringAngle0 += angleStep;
                    } else {
                        complete = true;
                    }
                    if (ringTurns1 < 5) {
                        ringAngle1 += angleStep;
                    } else {
                        complete = true;
                    }
                    if (ringTurns2 < 5) {
                        ringAngle2 += angleStep;
                    } else {
                        complete = true;
                    }
                    if (complete) {
                        Actor.setPhaseTimer(boss, 0);
                        orbAttackStep = 4;
                        orbSpread = 0;
                        return;
                    }
                    int angle1 = ringAngle0 >> 8;
                    int angle2 = ringAngle1 >> 8;
                    int angle3 = ringAngle2 >> 8;
                    if (angle1 > 255) {
                        angle1 = 0;
                        ringAngle0 = 0;
                        ++ringTurns0;
                    }
                    if (angle2 > 255) {
                        angle2 = 0;
                        ringAngle1 = 0;
                        ++ringTurns1;
                    }
                    if (angle3 > 255) {
                        angle3 = 0;
                        ringAngle2 = 0;
                        ++ringTurns2;
                    }
                    // rotate each of the three particle groups about the centre
                    int cos1 = cosineTable[angle1];
                    int sin1 = sineTable[angle1];
                    int relX;
                    int relY;
                    for (int i4 = 0; i4 < 12; i4 += 3) {
                        relX = particles[i4].refX - (orbX + 2816);
                        relY = particles[i4].refY - (orbY + 2816);
                        particles[i4].x = relX * cos1 - relY * sin1 >> 8;
                        particles[i4].y = relY * cos1 + relX * sin1 >> 8;
                        particles[i4].x += orbX + 2816;
                        particles[i4].y += orbY + 2816;
                    }
                    if (angle2 >= 0) {
                        int cos2 = cosineTable[angle2];
                        int sin2 = sineTable[angle2];
                        for (int i5 = 1; i5 < 12; i5 += 3) {
                            relX = particles[i5].refX - (orbX + 2816);
                            relY = particles[i5].refY - (orbY + 2816);
                            particles[i5].x = relX * cos2 - relY * sin2 >> 8;
                            particles[i5].y = relY * cos2 + relX * sin2 >> 8;
                            particles[i5].x += orbX + 2816;
                            particles[i5].y += orbY + 2816;
                        }
                    }
                    if (angle3 >= 0) {
                        int cos3 = cosineTable[angle3];
                        int sin3 = sineTable[angle3];
                        for (int i6 = 2; i6 < 12; i6 += 3) {
                            relX = particles[i6].refX - (orbX + 2816);
                            relY = particles[i6].refY - (orbY + 2816);
                            particles[i6].x = relX * cos3 - relY * sin3 >> 8;
                            particles[i6].y = relY * cos3 + relX * sin3 >> 8;
                            particles[i6].x += orbX + 2816;
                            particles[i6].y += orbY + 2816;
                        }
                    }
                    return;
                }
                if (orbAttackStep == 4) {
                    boolean allInPlace = true;
                    int centerX = orbX + 2816;
                    int centerY = orbY + 2816;
                    int step = (int)(frameDelta * 32768 >> 8);
                    if (centerY - particles[0].y > 0) {
                        particles[0].y += step;
                        allInPlace = false;
                    } else {
                        particles[0].y = centerY;
                    }
                    if (centerY - particles[1].y > 0) {
                        particles[1].y += step;
                        allInPlace = false;
                    } else {
                        particles[1].y = centerY;
                    }
                    if (centerY - particles[2].y > 0) {
                        particles[2].y += step;
                        allInPlace = false;
                    } else {
                        particles[2].y = centerY;
                    }
                    if (particles[3].y - centerY > 0) {
                        particles[3].y -= step;
                        allInPlace = false;
                    } else {
                        particles[3].y = centerY;
                    }
                    if (particles[4].y - centerY > 0) {
                        particles[4].y -= step;
                        allInPlace = false;
                    } else {
                        particles[4].y = centerY;
                    }
                    if (particles[5].y - centerY > 0) {
                        particles[5].y -= step;
                        allInPlace = false;
                    } else {
                        particles[5].y = centerY;
                    }
                    if (centerX - particles[6].x > 0) {
                        particles[6].x += step;
                        allInPlace = false;
                    } else {
                        particles[6].x = centerX;
                    }
                    if (centerX - particles[7].x > 0) {
                        particles[7].x += step;
                        allInPlace = false;
                    } else {
                        particles[7].x = centerX;
                    }
                    if (centerX - particles[8].x > 0) {
                        particles[8].x += step;
                        allInPlace = false;
                    } else {
                        particles[8].x = centerX;
                    }
                    if (particles[9].x - centerX > 0) {
                        particles[9].x -= step;
                        allInPlace = false;
                    } else {
                        particles[9].x = centerX;
                    }
                    if (particles[10].x - centerX > 0) {
                        particles[10].x -= step;
                        allInPlace = false;
                    } else {
                        particles[10].x = centerX;
                    }
                    if (particles[11].x - centerX > 0) {
                        particles[11].x -= step;
                        allInPlace = false;
                    } else {
                        particles[11].x = centerX;
                    }
                    if (allInPlace) {
                        for (i = 0; i < 12; ++i) {
                            particles[i].x = centerX;
                            particles[i].y = centerY;
                        }
                        Actor.setPhaseTimer(boss, 0);
                        orbAttackStep = 0;
                    }
                }
            }
        }
    }

/**
 * Draws and updates one battle scene from static state, so only one instance of this screen can be
 * active at a time. actors[0] is the boss being fought, while player is the actor the hazards
 * can hit.
 */

    /**
     * Draws the boss from several atlas cuts. Each piece is drawn by clipping to its size and
     * then shifting the image left or up by the piece's offset inside the atlas. Nothing is drawn
     * in state 7.
     */
    private static void drawForestBoss(Graphics g) {

        int doorDiff;
        int x, y, offX, offY;
        int leftFrontX, rightFrontX, frontY;
        Actor boss = actors[0];

        if (Actor.getState(boss) == 7) {
            return;
        }

        // Positions are fixed point with 8 fractional bits: subtracting the camera origin and
        // shifting right by 8 gives whole screen pixels, e.g. 0x1A00 - 0x0200 = 0x1800 gives 24
        // px.
        x = (Actor.getX(boss) - cameraX) >> 8;
        y = (Actor.getY(boss) - cameraY) >> 8;

        // Doors Y offset
        doorDiff = (bounceOffset >> 1) >> 8;

        // Front parts X and Y
        leftFrontX = x + 1;
        rightFrontX = x + 52;
        frontY = y + 38 + (bounceOffset >> 8);

        // Left door back
        if (leftDoorHits < 10) {
            if (leftDoorHurt) {
                g.setClip(x - 3, y + 11 + doorDiff, 17, 41);
                g.drawImage(images[1], x - 3, y + 11 + doorDiff, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(x - 3, y + 11 + doorDiff, 17, 41);
                g.drawImage(images[0], (x - 3) - 128, y + 11 + doorDiff, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Right door back
        if (rightDoorHits < 10) {
            if (rightDoorHurt) {
                g.setClip(x + 79, y + 11 + doorDiff, 17, 41);
                g.drawImage(images[1], (x + 79) - 17, y + 11 + doorDiff, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(x + 79 - 1, y + 11 + doorDiff, 17, 41);
                g.drawImage(images[0], (x + 79 - 1) - 144, y + 11 + doorDiff, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Chassis
        g.setClip(x, y, 92, 71);
        g.drawImage(images[0], x, y, Graphics.TOP | Graphics.LEFT);

        // At damage 2 and above the door fronts and the particles are skipped.
        if (Actor.getStoredValue(boss) < 2) {

            // Left door front
            if (leftDoorHits < 10) {
                if (Actor.getState(boss) == 2) {
                    g.setClip(leftFrontX, frontY, 34, 32);
                    g.drawImage(images[0], leftFrontX - 92, frontY, Graphics.TOP | Graphics.LEFT);
                } else if (leftDoorHurt) {
                    g.setClip(leftFrontX, frontY, 39, 32);
                    g.drawImage(images[1], leftFrontX - 34, frontY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(leftFrontX, frontY, 39, 32);
                    g.drawImage(images[0], (leftFrontX - 129), frontY - 41, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Right door front
            if (rightDoorHits < 10) {
                if (Actor.getState(boss) == 2) {
                    g.setClip(rightFrontX + 5, frontY, 34, 32);
                    g.drawImage(images[0], (rightFrontX + 5) - 92, frontY - 32, Graphics.TOP | Graphics.LEFT);
                } else if (rightDoorHurt) {
                    g.setClip(rightFrontX, frontY, 39, 32);
                    g.drawImage(images[1], (rightFrontX) - 73, frontY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(rightFrontX, frontY, 39, 32);
                    g.drawImage(images[0], (rightFrontX) - 129, frontY - 73, Graphics.TOP | Graphics.LEFT);
                }
            }

            for (int i = 0; i < 12; i++) {
                offX = (particles[i].x - cameraX) >> 8;
                offY = (particles[i].y - cameraY) >> 8;

                // Particles whose top-left corner is at or beyond the top or left screen edge are
                // skipped, which also hides slots parked at negative coordinates. Types other than
                // 0, 1 and 2 draw nothing.
                if (offX > 0 && offY > 0) {

                    switch (particles[i].group) {
                        case 0:
                            g.setClip(offX, offY, 13, 11);
                            g.drawImage(images[0], offX - 45, offY - 110, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            g.setClip(offX, offY, 14, 11);
                            g.drawImage(images[0], offX - 58, offY - 110, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2:
                            g.setClip(offX, offY, 13, 10);
                            g.drawImage(images[0], offX - 72, offY - 110, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                }
            }
        }

        // State 6 adds a two-frame overlay anchored at forestBossStartY rather than at the actor, and
        // switches frames every 32 ticks of the animation timer. This particle pass has no
        // on-screen filter.
        if (Actor.getState(boss) == 6) {

            x -= 18;
            y = (forestBossStartY - cameraY) >> 8;
            y += 31;

            if ((Actor.getAnimTime(boss) % 64) < 32) {
                g.setClip(x, y, 128, 48);
                g.drawImage(images[1], x, y - 89, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(x, y, 128, 48);
                g.drawImage(images[1], x, y - 41, Graphics.TOP | Graphics.LEFT);
            }

            for (int i = 0; i < 12; i++) {
                offX = (particles[i].x - cameraX) >> 8;
                offY = (particles[i].y - cameraY) >> 8;

                switch (particles[i].group) {
                    case 0:
                        g.setClip(offX, offY, 13, 11);
                        g.drawImage(images[0], offX - 45, offY - 110, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setClip(offX, offY, 14, 11);
                        g.drawImage(images[0], offX - 58, offY - 110, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.setClip(offX, offY, 13, 10);
                        g.drawImage(images[0], offX - 72, offY - 110, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }
    }

    /**
     * Draws the effect at orbX/orbY. Nothing is drawn in states 6 and 7. orbAttackStep selects between
     * the plain sprite, the sprite with dust trails, and an extra overlay.
     */
    private static void drawForestBossAttacks(Graphics g) {

        int x, y;
        int particleX;
        Actor boss = actors[0];

        if ((Actor.getState(boss) == 6) || (Actor.getState(boss) == 7)) {
            return;
        }

        x = (orbX - cameraX) >> 8;
        y = (orbY - cameraY) >> 8;

        if (orbAttackStep >= 1) {
            if (orbHurt) {
                g.setClip(x, y, 37, 37);
                g.drawImage(images[0], x - 75, y - 71, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(x, y, 37, 37);
                g.drawImage(images[0], x - 37, y - 71, Graphics.TOP | Graphics.LEFT);
            }

            if (orbAttackStep >= 2) {
                // Particles are read in groups of three (i, i+1, i+2) across all 12 slots. The
                // outer two of each group only appear once orbSpread passes 64*32 or 128*32
                // respectively.
                for (int i = 0; i < 12; i += 3) {

                    if (orbSpread > 128 * 32) {
                        particleX = (particles[i + 2].x - cameraX) >> 8;
                        // Y is reused here and ends up holding the last particle's row. The
                        // overlay check after the branch therefore draws relative to that row, not
                        // the effect's own row.
                        y = (particles[i + 2].y - cameraY) >> 8;
                        g.setClip(particleX, y, 15, 15);
                        g.drawImage(images[0], particleX, y - 108, Graphics.TOP | Graphics.LEFT);
                    }
                    if (orbSpread > 64 * 32) {
                        particleX = (particles[i + 1].x - cameraX) >> 8;
                        y = (particles[i + 1].y - cameraY) >> 8;
                        g.setClip(particleX, y, 15, 15);
                        g.drawImage(images[0], particleX - 15, y - 108, Graphics.TOP | Graphics.LEFT);
                    }

                    particleX = (particles[i].x - cameraX) >> 8;
                    y = (particles[i].y - cameraY) >> 8;
                    g.setClip(particleX, y, 15, 15);
                    g.drawImage(images[0], particleX - 30, y - 108, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            if (orbHurt) {
                g.setClip(x, y, 37, 37);
                g.drawImage(images[0], x - 75, y - 71, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(x, y, 37, 37);
                g.drawImage(images[0], x, y - 71, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (orbAttackStep < 2) {
            g.setClip(x + 11, y + 11, 15, 15);
            g.drawImage(images[0], x + 11 - 30, y + 11 - 108, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Rebuilds all 15 hazards as inactive (state -1) and restarts the actor in its rise state 0.
     * The actor's current Y is kept in snowBossRestY as the rest height that the intro and outro
     * movement refer to.
     */
    private static void initSnowBoss() {

        Actor boss;

        clearSnowBoss();

        boss = actors[0];
        Actor.setTimer(boss, 0);
        Actor.setState(boss, (byte) 0);
        bossHitsLeft = 16;
        snowBossHurt = false;
        snowBossRestY = Actor.getY(boss);
        // 20 << 10 is 20480, which is 80 px in the 8-bit fixed-point units.
        Actor.setX(boss, (20 << 10));
        Actor.setOriginY(boss, (5600 + 1824));
        columnX = 0;
        columnBaseY = 0;
        columnHeight = 0;
        hazards = new Hazard[15];
        for (int i = 0; i < 15; i++) {
            hazards[i] = new Hazard(null);
            hazards[i].state = -1;
            hazards[i].timer = 0;
            hazards[i].y = 0;
            hazards[i].x = 0;
        }
    }

    /**
     * Drops every hazard reference and the array itself, then asks for a collection. Callers must
     * allocate hazards again before updateSnowBoss indexes it.
     */
    private static void clearSnowBoss() {

        if (hazards != null) {
            for (int i = 0; i < 15; i++) {
                hazards[i] = null;
            }
        }
        hazards = null;
        System.gc();
    }

    /**
     * Advances one frame. Hazards cycle through -1 inactive, 0 falling, 1 rising, 2 falling again
     * and 3 dropping after a hit. The actor runs states 0 to 6 in a loop, 7 sinks after defeat and
     * 8 is finished.
     */
    private static void updateSnowBoss() {

        Actor boss = actors[0];

        int offX;
        int offY;
        int offX2;
        int offY2;
        int hitLeft;
        int hitTop;
        int hitRight;
        int hitBottom;
        Missile m;

        if (levelHeightPx > screenHeight) {
            cameraY = levelHeight - viewHeight;
        }

        // The state timer advances before the state-8 return, so it keeps counting even after the
        // sequence has ended.
        Actor.addTimer(boss, frameDelta);

        if (Actor.getState(boss) == 8) {
            return;
        }

        // Crash !
        if (snowBossHurt || (Actor.getState(boss) == 7)) {

            Actor.addAnimTime(boss, frameDelta);

            if (Actor.getAnimTime(boss) > 128) {
                snowBossHurt = false;
            }
        }

        if ((Actor.getState(boss) != 7) && (Actor.getState(boss) != 8)) {

            for (int i = 0; i < 15; i++) {
                if (hazards[i].state != -1) {
                    if (hazards[i].state == 0) {

                        // frameDelta * 16 * 1024 >> 8 moves 64 units per tick of delta, so a delta
                        // of 40 moves 2560 units, which is 10 px.
                        hazards[i].y += ((frameDelta * 16 * 1024L >> 8));

                        // Hazards bounce between rows 126 and 110 in pixels: 126*256 is the floor
                        // and 110*256 is the ceiling.
                        if (hazards[i].y > 126 * 256) {
                            hazards[i].y = 126 * 256;
                            hazards[i].state = 1;
                        }
                    } else if (hazards[i].state == 1) {
                        hazards[i].timer += frameDelta;

                        // Because both comparisons must hold, only the 7*256 one decides. A
                        // bouncing hazard expires once its timer exceeds 1792.
                        if ((5 * 256 < hazards[i].timer) && (7 * 256 < hazards[i].timer)) {
                            hazards[i].state = -1;
                        }
                        hazards[i].y -= ((frameDelta * 16 * 1024L >> 8));
                        if (hazards[i].y < (110 * 256)) {
                            hazards[i].y = (110 * 256);
                            hazards[i].state = 2;
                        }
                    } else if (hazards[i].state == 2) {
                        hazards[i].timer += frameDelta;
                        if ((5 * 256 < hazards[i].timer) && (7 * 256 < hazards[i].timer)) {
                            hazards[i].state = -1;
                        }
                        hazards[i].y += ((frameDelta * 16 * 1024L >> 8));
                        if (hazards[i].y > 126 * 256) {
                            hazards[i].y = 126 * 256;
                            hazards[i].state = 1;
                        }
                    }
                    // A hazard in state 3 no longer collides with the player or missiles; it falls
                    // at 76 px per delta unit until it leaves the level bottom or strikes the
                    // actor.
                    if (hazards[i].state != 3) {

                        offX2 = hazards[i].x;
                        offY2 = hazards[i].y;
                        offX = offX2 + 22 * 256;
                        offY = offY2 + 11 * 256;

                        if (Actor.getState(player) != -1) {
                            hitLeft = (Actor.getX(player) + 11 * 256);
                            hitTop = (Actor.getY(player) + 18 * 256);
                            hitRight = hitLeft + 10 * 256;
                            hitBottom = hitTop + 14 * 256;

                            // Standard inclusive overlap test between two boxes: the hazard box is
                            // 22x11 px and the player box is 10x14 px, placed 11 px right and 18
                            // px down from the player's position.
                            if ((hitLeft <= offX) && (offX2 <= hitRight) && (hitTop <= offY) && (offY2 <= hitBottom)) {
                                killPlayer();
                                hazards[i].state = 3;
                            }
                        }

                        for (int j = 0; j < 8 * 2; j++) {
                            m = missiles[j];
                            // Only the first missile found in state 0 that overlaps takes the hit,
                            // because of the break. That hit knocks the hazard into state 3.
                            if (Missile.getState(m) != -1 && Missile.getState(m) == 0) {
                                hitLeft = (Missile.getX(m) + 11 * 256);
                                hitTop = (Missile.getY(m) + 11 * 256);
                                hitRight = hitLeft + 9 * 256;
                                hitBottom = hitTop + 12 * 256;

                                if ((hitLeft <= offX) && (offX2 <= hitRight) && (hitTop <= offY) && (offY2 <= hitBottom)) {
                                    hazards[i].state = 3;
                                    Missile.setDirection(m, (byte) 0);
                                    Missile.setState(m, (byte) 1);
                                    Missile.setFrame(m, (byte) 8);
                                    break;
                                }
                            }
                        }
                    } else {
                        hazards[i].y += ((frameDelta * 76 * 256 >> 8));
                        if (hazards[i].y > levelHeight - (18 * 256)) {
                            hazards[i].state = -1;
                        } else {

                            // Check player hit
                            if ((Actor.getState(boss) == 1) || (Actor.getState(boss) == 2)) {
                                hitLeft = (Actor.getX(boss) + 9 * 256);
                                hitTop = (Actor.getY(boss) + 9 * 256);
                                hitRight = hitLeft + 86 * 256;
                                hitBottom = hitTop + 30 * 256;
                                offX2 = hazards[i].x;
                                offY2 = hazards[i].y;
                                offX = offX2 + 22 * 256;
                                offY = offY2 + 11 * 256;

                                if ((hitLeft <= offX) && (offX2 <= hitRight) && (hitTop <= offY) && (offY2 <= hitBottom)) {
                                    hazards[i].state = -1;
                                    snowBossHurt = true;
                                    Actor.setAnimTime(boss, 0);

                                    bossHitsLeft--;
                                    // When the count reaches zero the actor switches to its defeat
                                    // state 7, fires effect 20 and awards 15000 points.
                                    if (bossHitsLeft <= 0) {
                                        Actor.setState(boss, (byte) 7);
                                        spawnScorePopup((Actor.getX(boss) + 34 * 256), (Actor.getY(boss) + 14 * 256), (byte) 20);
                                        addScore(15000);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (Actor.getState(boss) == 0) {

            Actor.subtractYLong(boss, ((frameDelta * 48 * 256) >> 8));

            // The actor rises until it reaches snowBossRestY, and is then snapped to it exactly so a
            // large frame delta cannot overshoot.
            if (snowBossRestY - Actor.getY(boss) >= 0) {

                Actor.setY(boss, snowBossRestY);
                Actor.setState(boss, (byte) 1);
                Actor.setTimer(boss, 0);
            }
        } else if (Actor.getState(boss) == 1) {

            if (Actor.getTimer(boss) > 1024) {
                Actor.setTimer(boss, 0);
                Actor.setState(boss, (byte) 2);
            }
        } else if (Actor.getState(boss) == 2) {
            Actor.setState(boss, (byte) 3);
        } else if (Actor.getState(boss) == 3) {

            Actor.addYLong(boss, ((frameDelta * 48 * 256) >> 8));

            // The actor sinks 20*1024 units, which is 80 px, below its rest height before it is
            // snapped and moves on to state 4.
            if (((snowBossRestY + 20 * 1024) - Actor.getY(boss)) <= 0) {
                Actor.setY(boss, (snowBossRestY + 20 * 1024));
                Actor.setState(boss, (byte) 4);
                Actor.setTimer(boss, 0);
            }
        } else if (Actor.getState(boss) == 4) {

            if (Actor.getTimer(boss) > 256) {

                // The column's X is the sum of two random steps, clamped to between 8 px and
                // levelWidthPx - 23 px, then moved into fixed point. columnBaseY is in whole pixels, 48
                // px above the ground.
                columnX = nextRoll(boss);
                columnX += nextRoll(boss);
                if (columnX < 8) {
                    columnX = 8;
                }
                if (columnX > levelWidthPx - 23) {
                    columnX = levelWidthPx - 23;
                }

                columnX <<= 8;
                columnBaseY = levelHeightPx - 48;
                // columnHeight is the column height with 8 fractional bits: 256 is one segment
                // and the cap of 8*256 is eight segments.
                columnHeight = 256;
                Actor.setState(boss, (byte) 5);
                Actor.setTimer(boss, 0);
                Actor.setPhaseTimer(boss, 0);
            }
        } else if (Actor.getState(boss) == 5) {

            // Check player hit by the column
            if (Actor.getState(player) != -1) {
                // Each segment of the column is 8x11 px and stacks 24 px higher than the one below
                // it. Touching any segment kills the player, and every segment that overlaps calls
                // killPlayer again in the same frame.
                int count = (columnHeight) >> 8;
                hitLeft = (Actor.getX(player) + 11 * 256);
                hitTop = (Actor.getY(player) + 18 * 256);
                hitRight = hitLeft + 10 * 256;
                hitBottom = hitTop + 14 * 256;

                for (int i = 0; i < count; i++) {
                    offY = columnBaseY - (i * 24);
                    offY <<= 8;

                    offX = columnX;
                    offX2 = offX + 8 * 256;
                    offY2 = offY + 11 * 256;

                    if ((hitLeft <= offX2) && (offX <= hitRight) && (hitTop <= offY2) && (offY <= hitBottom)) {
                        killPlayer();
                    }
                }
            }

            // While the column is still one segment high it grows at 8 px per delta unit. Once it
            // is taller it waits until the state timer passes 512, then grows at 24 px per delta
            // unit.
            if (columnHeight > 256) {

                if (Actor.getTimer(boss) > 512) {

                    columnHeight += ((frameDelta * 24 * 256 >> 8));
                    if (columnHeight > 8 * 256) {
                        columnHeight = 8 * 256;
                    }

                    if (Actor.getTimer(boss) > 768) {
                        Actor.setState(boss, (byte) 6);
                        Actor.setTimer(boss, 0);

                        // Up to five inactive hazards are launched, spaced 32 px apart from x = 10
                        // px, starting above the top edge at a random height. If fewer than five
                        // slots are free, fewer hazards are launched.
                        int counter = 0;
                        for (int i = 0; i < 15; i++) {

                            if (hazards[i].state == -1) {
                                hazards[i].timer = 0;
                                hazards[i].state = 0;
                                // Shift precedence applies here: the sum is negated first and then
                                // shifted, so the result is a negative fixed-point Y.
                                hazards[i].y = -(14 + nextRoll(boss) + nextRoll(boss) + nextRoll(boss)) << 8;
                                hazards[i].x = ((10 + (32 * counter)) << 8);

                                counter++;
                                if (counter == 5) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {

                columnHeight += ((frameDelta * 8 * 256 >> 8));
                if (columnHeight > 8 * 256) {
                    columnHeight = 8 * 256;
                }
            }
        } else if (Actor.getState(boss) == 6) {

            // Check player hit by the column
            if (Actor.getState(player) != -1) {
                int count = (columnHeight) >> 8;
                hitLeft = (Actor.getX(player) + 11 * 256);
                hitTop = (Actor.getY(player) + 18 * 256);
                hitRight = hitLeft + 10 * 256;
                hitBottom = hitTop + 14 * 256;

                for (int i = 0; i < count; i++) {
                    offY = columnBaseY - (i * 24);
                    offY <<= 8;

                    offX = columnX;
                    offX2 = offX + 8 * 256;
                    offY2 = offY + 11 * 256;

                    if ((hitLeft <= offX2) && (offX <= hitRight) && (hitTop <= offY2) && (offY <= hitBottom)) {
                        killPlayer();
                    }
                }
            }

            // The column shrinks and is clamped at zero. After 1024 ticks the loop restarts from
            // state 0.
            columnHeight -= ((frameDelta * 24 * 256 >> 8));
            if (columnHeight < 0) {
                columnHeight = 0;
            }

            if (Actor.getTimer(boss) > 1024) {
                Actor.setTimer(boss, 0);
                Actor.setState(boss, (byte) 0);
            }
        } else if (Actor.getState(boss) == 7) {

            Actor.addYLong(boss, ((frameDelta * 32 * 256) >> 8));

            if (((snowBossRestY + 20 * 1024) - Actor.getY(boss)) <= 0) {
                Actor.setY(boss, (snowBossRestY + 20 * 1024));
                Actor.setState(boss, (byte) 8);
                Actor.setTimer(boss, 0);

                phase = 5;
                stageTimer = 0;
                ghostChasing = false;
                startTime = System.currentTimeMillis();

                game.stopMusic();
                game.playMusic(game.clearPlayer);
            }

            // Debris only spawns on frames where the animation timer is an exact multiple of 32,
            // so it depends on how the frame delta steps the timer.
            if ((Actor.getAnimTime(boss) % 32) == 0) {
                spawnBonusItem(26624, 41984, -1, (nextRoll(boss) << 8));
                spawnBonusItem(26624, 41984, -1, (nextRoll(boss) << 8));
            }
        }
    }

    /**
     * Draws the boss body in its normal or hurt frame, along with the blinking light, the facing
     * indicator, the timed flash in state 1 and the trapdoor during vertical moves.
     */
    private static void drawSnowBoss(Graphics g) {

        int x, y;
        int offX, offY;
        int trapdoorY;
        Actor boss = actors[0];

        if (Actor.getState(boss) == 8) {
            return;
        }

        x = (Actor.getX(boss) - cameraX) >> 8;
        y = (Actor.getY(boss) - cameraY) >> 8;

        // Chassis
        if (snowBossHurt) {
            g.setClip(x, y, 111, 51);
            g.drawImage(images[0], x, y - 67, Graphics.TOP | Graphics.LEFT);
        } else {

            g.setClip(x, y, 111, 51);
            g.drawImage(images[0], x, y, Graphics.TOP | Graphics.LEFT);

            // Blinking part
            if ((Actor.getTimer(boss) % 64) < 32) {
                offX = x + 51;
                offY = y + 38;
                g.setClip(offX, offY, 23, 13);
                g.drawImage(images[0], offX - 92, offY - 51, Graphics.TOP | Graphics.LEFT);
            }

            // Faces left or right depending on the player's position
            if ((Actor.getX(player) + 16 * 256) < ((levelWidth >> 1) - (16 * 256))) {
                offX = x + 21;
                offY = y + 20;
                g.setClip(offX, offY, 12, 12);
                g.drawImage(images[0], offX - 12, offY - 51, Graphics.TOP | Graphics.LEFT);
            } else if ((Actor.getX(player) + 16 * 256) > ((levelWidth >> 1) + (16 * 256))) {
                offX = x + 21;
                offY = y + 20;
                g.setClip(offX, offY, 12, 12);
                g.drawImage(images[0], offX - 24, offY - 51, Graphics.TOP | Graphics.LEFT);
            }

            if (Actor.getState(boss) == 1 && Actor.getTimer(boss) > 512) {
                offX = x;
                offY = y + 32;
                // The flash uses two frames: before state-timer 640 it shows one frame, and from
                // then until state 1 ends it shows the other.
                if (Actor.getTimer(boss) < 640) {
                    g.setClip(offX, offY, 28, 16);
                    g.drawImage(images[0], offX - 36, offY - 51, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(offX, offY, 28, 16);
                    g.drawImage(images[0], offX - 64, offY - 51, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Trapdoor opening
        if ((Actor.getState(boss) == 0) || (Actor.getState(boss) == 3) || (Actor.getState(boss) == 7)) {
            // The trapdoor is pinned to the rest height snowBossRestY rather than to the moving boss,
            // 30 px below it.
            trapdoorY = (snowBossRestY - cameraY) >> 8;
            trapdoorY += (30);

            if (Actor.getY(boss) < levelHeight) {
                if ((Actor.getTimer(boss) % 64) < 32) {
                    g.setClip(x, trapdoorY, 122, 33);
                    g.drawImage(images[1], x, trapdoorY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(x, trapdoorY, 122, 33);
                    g.drawImage(images[1], x, trapdoorY - 33, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Black out the area below the ground
            if (screenHeight > levelHeightPx) {
                g.setClip(0, 0, BattleScreen.screenWidthPx, BattleScreen.screenHeight);
                g.setColor(0x000000);
                g.fillRect(0, levelHeightPx, BattleScreen.screenWidthPx, BattleScreen.screenHeight - levelHeightPx);
            }
        }
    }

// World coordinates are fixed-point values with 8 fractional bits.
    /**
     * Shared game screen; updatePrehistoricBoss calls stopMusic() and playMusic(clearPlayer) on it when the
     * boss leaves the level, so it must be set before that can happen.
     */

    /**
     * Draws the overlay parts and the 15 hazards, all cut from images[0]. Nothing is drawn while
     * the boss is in state 7 or 8. Each part uses a clip rectangle plus an offset draw, so only
     * one cell of the sheet shows. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private static void drawSnowBossAttacks(Graphics g) {
        Actor boss = actors[0];

        if (Actor.getState(boss) != 8 && Actor.getState(boss) != 7) {
            if (Actor.getState(boss) == 5 || Actor.getState(boss) == 6) {
                // Subtraction binds tighter than the shift, so this is (columnX - cameraX) >>
                // 8: world fixed-point to screen pixels.
                int columnScreenX = columnX - cameraX >> 8;
                // Whole pixels of columnHeight, used as a segment count; zero draws nothing.
                int segments = columnHeight >> 8;

                if (segments != 0) {
                    // Swaps between two sheet cells every 32 ticks of the boss timer, giving a
                    // 64-tick blink cycle.
                    if (Actor.getTimer(boss) % 64 < 32) {
                        for (int i = 0; i < segments; i++) {
                            // columnBaseY is in whole pixels. It is shifted into fixed-point only after
                            // stacking 24-pixel segments upward, then turned into screen pixels.
                            // For example, columnBaseY 200 and i 2 gives a world y of 152 px.
                            int py = (columnBaseY - (i * 24) << 8) - cameraY >> 8;
                            g.setClip(columnScreenX, py, 8, 24);
                            g.drawImage(images[0], columnScreenX - 111, py - 78, Graphics.TOP | Graphics.LEFT);
                        }

                        // Cap sits 15 px below the top of the stacked segments, in fixed-point.
                        int capY = (columnBaseY - (segments * 24) << 8) + (15 << 8);
                        int beamX = columnScreenX - 15;
                        int beamY = capY - cameraY >> 8;
                        g.setClip(beamX, beamY, 38, 13);
                        g.drawImage(images[0], beamX, beamY - 118, Graphics.TOP | Graphics.LEFT);

                        // Pulse sits 30 px above the bottom of the level, whatever the segment
                        // count.
                        int pulseY = levelHeight - (30 << 8) - cameraY >> 8;
                        int pulseX = beamX + 10;
                        g.setClip(pulseX, pulseY, 17, 10);
                        g.drawImage(images[0], pulseX - 111, pulseY - 20, Graphics.TOP | Graphics.LEFT);
                    } else {
                        for (int i2 = 0; i2 < segments; i2++) {
                            int py2 = (columnBaseY - (i2 * 24) << 8) - cameraY >> 8;
                            g.setClip(columnScreenX, py2, 8, 24);
                            g.drawImage(images[0], columnScreenX - 120, py2 - 78, Graphics.TOP | Graphics.LEFT);
                        }

                        int capY2 = (columnBaseY - (segments * 24) << 8) + (15 << 8);
                        int beamX2 = columnScreenX - 15;
                        int beamY2 = capY2 - cameraY >> 8;
                        g.setClip(beamX2, beamY2, 38, 13);
                        g.drawImage(images[0], beamX2, beamY2 - 131, Graphics.TOP | Graphics.LEFT);

                        int pulseY2 = levelHeight - (30 << 8) - cameraY >> 8;
                        int pulseX2 = beamX2 + 10;
                        g.setClip(pulseX2, pulseY2, 17, 10);
                        g.drawImage(images[0], pulseX2 - 111, pulseY2 - 10, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // All 15 hazard slots are scanned; type -1 marks an empty slot.
            for (int z = 0; z < 15; z++) {
                int screenX = hazards[z].x - cameraX >> 8;
                int screenY = hazards[z].y - cameraY >> 8;

                if (hazards[z].state != -1) {
                    if (hazards[z].state == 0) {
                        if (Actor.getTimer(boss) % 64 < 32) {
                            g.setClip(screenX, screenY, 22, 11);
                            g.drawImage(images[0], screenX - 40, screenY - 121, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.setClip(screenX, screenY, 22, 11);
                            g.drawImage(images[0], screenX - 40, screenY - 132, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (hazards[z].state == 1) {
                        // Hazards of type 1 and 2 draw steadily until their timer passes 1280.
                        // After that they blink, drawn 8 ticks out of every 16.
                        if (hazards[z].timer <= 1280 || hazards[z].timer % 16 >= 8) {
                            g.setClip(screenX, screenY, 22, 11);
                            g.drawImage(images[0], screenX - 40, screenY - 121, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (hazards[z].state == 2) {
                        if (hazards[z].timer <= 1280 || hazards[z].timer % 16 >= 8) {
                            g.setClip(screenX, screenY, 22, 11);
                            g.drawImage(images[0], screenX - 40, screenY - 132, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (hazards[z].state == 3) {
                        if (Actor.getTimer(boss) % 64 < 32) {
                            g.setClip(screenX, screenY, 31, 20);
                            g.drawImage(images[0], screenX - 63, screenY - 119, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.setClip(screenX, screenY, 31, 20);
                            g.drawImage(images[0], screenX - 94, screenY - 119, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the boss for a new attack and rebuilds the 8-slot shot pool. Every slot starts free
     * (state -1). launchShots and updatePrehistoricBoss index all 8 slots, so this must run first.
     */
    private static void initPrehistoricBoss() {
        Actor boss = actors[0];
        clearPrehistoricBoss();

        Actor.setState(boss, (byte) 0);
        Actor.setStoredValue(boss, 0);
        // The boss takes 16 hits before it is destroyed.
        bossHitsLeft = 16;
        prehistoricBossHurt = false;
        decorations = new Decoration[8];

        for (int i = 0; i < 8; i++) {
            decorations[i] = new Decoration(null);
            decorations[i].x = 0;
            decorations[i].y = 0;
            decorations[i].animTimer = 0;
            decorations[i].frame = 0;
            decorations[i].facing = 2;
            decorations[i].state = -1;
            decorations[i].timer = 0;
        }
    }

    /**
     * Drops the pool references so the collector can reclaim them; decorations is null afterwards.
     */
    private static void clearPrehistoricBoss() {
        if (decorations != null) {
            for (int i = 0; i < 8; i++) {
                decorations[i] = null;
            }
        }

        decorations = null;
        System.gc();
    }

    /**
     * Claims up to 4 free slots, stopping after the fourth. Each shot starts at the boss's hand,
     * 43 px or 29 px in depending on facing, and 68 px down. Shots are staggered by count: a start
     * delay of count*32 ticks and a landing height of 104 px plus 24 px per shot. For example, the
     * third shot waits 64 ticks and lands at 152 px. While falling, animTimer holds that landing
     * height.
     */
    private static void launchShots(Actor boss) {
        int count = 0;

        for (int i = 0; i < 8; i++) {
            Decoration shot = decorations[i];

            if (shot.state == -1) {
                shot.facing = Actor.getFacing(boss);
                shot.state = 0;

                if (shot.facing == 0) {
                    shot.x = Actor.getX(boss) + (43 << 8);
                } else {
                    shot.x = Actor.getX(boss) + (29 << 8);
                }

                shot.y = Actor.getY(boss) + (68 << 8);
                shot.animTimer = (104 << 8) + count * (24 << 8);
                shot.frame = 0;
                shot.timer = count * 32;
                count++;

                if (count > 3) {
                    break;
                }
            }
        }
    }

    /**
     * Advances the boss one frame: movement states, hit detection against the player and missiles,
     * and the shot pool. State 4 means the boss is gone, so nothing is done.
     */
    private static void updatePrehistoricBoss() {
        Actor boss = actors[0];

        if (Actor.getState(boss) == 4) {
            ;
        } else {
            Actor.addAnimTime(boss, frameDelta);
            Actor.addTimer(boss, frameDelta);

            if (Actor.getAnimTime(boss) > 64) {
                Actor.setAnimTime(boss, 0);

                if (Actor.incrementStoredValue(boss) > 1) {
                    Actor.setStoredValue(boss, 0);
                }
            }

            if (Actor.getState(boss) == 3) {
                // Debris is spawned every 32 ticks of age while the boss falls after its last hit.
                if (Actor.getAnimTime(boss) % 32 == 0) {
                    spawnBonusItem(Actor.getX(boss) + (48 << 8), Actor.getY(boss) + (48 << 8), -1, nextRoll(boss) << 8);
                    spawnBonusItem(Actor.getX(boss) + (48 << 8), Actor.getY(boss) + (48 << 8), -1, nextRoll(boss) << 8);
                }

                // Falls at 150 px per 256 delta units (38400 is 150 << 8). All speeds follow this
                // pattern: a fixed-point rate times frameDelta, shifted right by 8.
                Actor.addYLong(boss, 38400L * frameDelta >> 8);

                // Once fully below the level, the stage moves to phase 5 and the clear sequence
                // starts. stageTimer, ghostChasing and startTime are reset for that phase.
                if (Actor.getY(boss) > levelHeight) {
                    Actor.setState(boss, (byte) 4);
                    phase = 5;
                    stageTimer = 0;
                    ghostChasing = false;
                    startTime = System.currentTimeMillis();
                    game.stopMusic();
                    game.playMusic(game.clearPlayer);
                }
            } else {
                int hitboxLeft;
                int hitboxTop;
                int hitboxRight;
                int hitboxBottom;
                int playerLeft;
                int playerTop;
                int shotLeft;
                int shotTop;
                int shotRight;

                switch (Actor.getState(boss)) {
                    case 0:
                        // Reused as a flag: 1 means the boss hit a wall and must start its dive.
                        hitboxLeft = 0;

                        if (Actor.getFacing(boss) == 0) {
                            // Patrols at 30 px per 256 delta units. At either wall it turns,
                            // always launches shots, and dives only while it has lives left.
                            Actor.subtractXLong(boss, 7680L * frameDelta >> 8);

                            if (Actor.getX(boss) < 0) {
                                Actor.setX(boss, 0);
                                Actor.setFacing(boss, (byte) 1);

                                if (Actor.getVelocityY(boss) > 0) {
                                    hitboxLeft = 1;
                                }

                                launchShots(boss);
                            }
                        } else {
                            Actor.addXLong(boss, 7680L * frameDelta >> 8);

                            // The right limit keeps the 96-pixel-wide sprite inside the level.
                            if (Actor.getX(boss) > levelWidth - (96 << 8)) {
                                Actor.setX(boss, levelWidth - (96 << 8));
                                Actor.setFacing(boss, (byte) 0);

                                if (Actor.getVelocityY(boss) > 0) {
                                    hitboxLeft = 1;
                                }

                                launchShots(boss);
                            }
                        }

                        if (hitboxLeft != 0) {
                            Actor.setTimer(boss, 0);
                            Actor.setState(boss, (byte) 1);
                            // The timer is loaded with the current Y on entry to the new state.
                            Actor.setOriginY(boss, Actor.getY(boss));
                        }
                        break;
                    case 1:
                        if (Actor.getTimer(boss) > 256) {
                            Actor.addYLong(boss, 12800L * frameDelta >> 8);

                            // 36864 is 144 << 8. The boss descends at most 144 px below columnBaseY,
                            // then rises back the same distance above it in state 2.
                            if (Actor.getY(boss) - Actor.getOriginY(boss) > 36864) {
                                Actor.setY(boss, Actor.getOriginY(boss) + 36864);
                                Actor.setTimer(boss, 0);
                                Actor.setState(boss, (byte) 2);
                                Actor.setOriginY(boss, Actor.getY(boss));
                            }
                        }
                        break;
                    case 2:
                        Actor.subtractYLong(boss, 12800L * frameDelta >> 8);

                        if (Actor.getOriginY(boss) - Actor.getY(boss) > 36864) {
                            Actor.setY(boss, Actor.getOriginY(boss) - 36864);
                            Actor.setTimer(boss, 0);
                            Actor.setState(boss, (byte) 0);
                            Actor.setStoredValue(boss, 0);
                        }
                        break;
                }

                // When not recently hit, the body box is tested against the player and the
                // missiles. The box depends on the frame: frame 0 covers 64x68 px at (16,9), other
                // frames 92x60 px at (2,13).
                if (!prehistoricBossHurt) {
                    if (Actor.getStoredValue(boss) == 0) {
                        hitboxLeft = Actor.getX(boss) + (16 << 8);
                        hitboxTop = Actor.getY(boss) + (9 << 8);
                        hitboxRight = hitboxLeft + (64 << 8);
                        hitboxBottom = hitboxTop + (68 << 8);
                    } else {
                        hitboxLeft = Actor.getX(boss) + (2 << 8);
                        hitboxTop = Actor.getY(boss) + (13 << 8);
                        hitboxRight = hitboxLeft + (92 << 8);
                        hitboxBottom = hitboxTop + (60 << 8);
                    }

                    if (Actor.getState(BattleScreen.player) != -1) {
                        playerLeft = Actor.getX(BattleScreen.player) + (11 << 8);
                        playerTop = Actor.getY(BattleScreen.player) + (18 << 8);

                        // Axis-aligned overlap test. The player box is 10x14 px at offset (11,18).
                        if (playerLeft <= hitboxRight && hitboxLeft <= playerLeft + 10 * 256 && playerTop <= hitboxBottom && hitboxTop <= playerTop + 14 * 256) {
                            killPlayer();
                        }
                    }

                    // At most one missile can hurt the boss per frame, because of the break below.
                    for (int i = 0; i < 16; i++) {
                        Missile bubble = missiles[i];

                        if (Missile.getState(bubble) == 0) {
                            int bubbleLeft = Missile.getX(bubble) + (11 << 8);
                            int bubbleTop = Missile.getY(bubble) + (11 << 8);

                            if (bubbleLeft <= hitboxRight && hitboxLeft <= bubbleLeft + 9 * 256 && bubbleTop <= hitboxBottom && hitboxTop <= bubbleTop + 12 * 256) {
                                bossHitsLeft--;

                                if (bossHitsLeft <= 0) {
                                    // The last hit switches to the falling state, spawns an
                                    // explosion and awards 20000 points.
                                    Actor.setState(boss, (byte) 3);

                                    spawnScorePopup(Actor.getX(boss) + (32 << 8), Actor.getY(boss) + (32 << 8), (byte) 21);
                                    addScore(20000);
                                }

                                // Starts a window in which no new hits register; it ends once
                                // the phase timer passes 64.
                                prehistoricBossHurt = true;
                                Actor.setPhaseTimer(boss, 0);
                                Missile.setDirection(bubble, (byte) 0);
                                Missile.setState(bubble, (byte) 1);
                                // The missile that hit is set to state 1 with timer 8, so it stops
                                // counting as live (state 0) for collisions.
                                Missile.setFrame(bubble, (byte) 8);
                                break;
                            }
                        }
                    }
                } else {
                    Actor.addPhaseTimer(boss, frameDelta);

                    if (Actor.getPhaseTimer(boss) > 64) {
                        prehistoricBossHurt = false;
                    }
                }

                // Shot states: -1 free, 0 waiting or falling, 1 landed, 2 moving sideways, 3 to 10
                // exploding.
                for (int i = 0; i < 8; i++) {
                    Decoration shot = decorations[i];

                    if (shot.state != -1) {
                        if (shot.state >= 3) {
                            shot.animTimer = (int) (shot.animTimer + frameDelta);

                            // Explosion frames advance every 16 ticks. States 3 to 6 alternate
                            // frames 0 and 1, states 7 and later alternate frames 2 and 3. Past
                            // state 10 the slot is freed.
                            if (shot.animTimer > 16) {
                                shot.animTimer = 0;

                                if (shot.state > 6) {
                                    shot.frame++;

                                    if (shot.frame > 3) {
                                        shot.frame = 2;
                                    }
                                } else {
                                    shot.frame++;

                                    if (shot.frame > 1) {
                                        shot.frame = 0;
                                    }
                                }

                                shot.state++;

                                if (shot.state > 10) {
                                    shot.state = -1;
                                }
                            }

                            // Exploding shots drift at 60 px per 256 delta units. A shot is freed
                            // once it is 32 px (8192) beyond either level edge.
                            if (shot.facing == 1) {
                                shot.x = shot.x - (int) (6 * 2560 * frameDelta >> 8);

                                if (shot.x < -8192) {
                                    shot.state = -1;
                                }
                            } else {
                                shot.x = shot.x + (int) (6 * 2560 * frameDelta >> 8);

                                if (shot.x > levelWidth + 8192) {
                                    shot.state = -1;
                                }
                            }
                        } else {
                            if (shot.state == 0) {
                                shot.timer = (int) (shot.timer - frameDelta);

                                // The fall starts only after the staggered delay set in
                                // launchShots has run out.
                                if (shot.timer < 0) {
                                    shot.y = shot.y + (int) (10 * 2560 * frameDelta >> 8);

                                    // Clamps to the landing height stored in animTimer. animTimer
                                    // is then reused as a frame timer, starting at -64 so the
                                    // first frame change comes 96 ticks later instead of 32.
                                    if (shot.y >= shot.animTimer) {
                                        shot.y = shot.animTimer;
                                        shot.state = 1;
                                        shot.animTimer = -64;
                                    }
                                }
                            } else {
                                shot.animTimer = (int) (shot.animTimer + frameDelta);

                                if (shot.animTimer > 32) {
                                    shot.animTimer = 0;
                                    shot.frame++;

                                    if (shot.frame > 2) {
                                        shot.frame = 0;

                                        // After one full 3-frame cycle on the ground, the shot
                                        // lifts 8 px (2048) and heads toward the player's side.
                                        if (shot.state == 1) {
                                            shot.state = 2;
                                            shot.y = shot.y - 2048;

                                            if (Actor.getX(BattleScreen.player) + (16 << 8) < shot.x + (11 << 8)) {
                                                shot.facing = 0;
                                            } else {
                                                shot.facing = 1;
                                            }
                                        }
                                    }
                                }

                                if (shot.state == 2) {
                                    if (shot.facing == 0) {
                                        // Sideways speed is 90 px per 256 delta units, with the
                                        // same 32-pixel off-level freeing as above.
                                        shot.x = shot.x - (int) (9 * 2560 * frameDelta >> 8);

                                        if (shot.x < -8192) {
                                            shot.state = -1;
                                        }
                                    } else {
                                        shot.x = shot.x + (int) (9 * 2560 * frameDelta >> 8);

                                        if (shot.x > levelWidth + 8192) {
                                            shot.state = -1;
                                        }
                                    }
                                }
                            }

                            // Only a moving shot can take out a missile. Its box is 14x16 px at
                            // (8,13); the box of a landed or falling shot is 23x22 px at its
                            // origin.
                            if (shot.state == 2) {
                                shotLeft = shot.x + 2048;
                                shotTop = shot.y + (13 << 8);
                                shotRight = shotLeft + (14 << 8);
                                hitboxBottom = shotTop + (16 << 8);

                                for (int j = 0; j < 16; j++) {
                                    Missile bubble = missiles[j];

                                    if (Missile.getState(bubble) == 0) {
                                        int bubbleLeft = Missile.getX(bubble) + (11 << 8);
                                        int bubbleTop = Missile.getY(bubble) + (11 << 8);

                                        if (bubbleLeft <= shotRight && shotLeft <= bubbleLeft + 9 * 256 && bubbleTop <= hitboxBottom && shotTop <= bubbleTop + 12 * 256) {
                                            shot.state = 3;
                                            Missile.setDirection(bubble, (byte) 0);
                                            Missile.setState(bubble, (byte) 1);
                                            Missile.setFrame(bubble, (byte) 8);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                shotLeft = shot.x;
                                shotTop = shot.y;
                                shotRight = shotLeft + (23 << 8);
                                hitboxBottom = shotTop + (22 << 8);
                            }

                            if (Actor.getState(BattleScreen.player) != -1) {
                                playerLeft = Actor.getX(BattleScreen.player) + (11 << 8);
                                playerTop = Actor.getY(BattleScreen.player) + (18 << 8);

                                if (playerLeft <= shotRight && shotLeft <= playerLeft + 10 * 256 && playerTop <= hitboxBottom && shotTop <= playerTop + 14 * 256) {
                                    killPlayer();

                                    // Touching the player turns a moving shot into an explosion.
                                    // Other states keep going.
                                    if (shot.state == 2) {
                                        shot.state = 3;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the shots, the boss's held shot, the boss sprite and the ground mask. Nothing is drawn
     * in state 4.
     */
    private static void drawPrehistoricBoss(Graphics g) {
        Actor boss = actors[0];

        if (Actor.getState(boss) == 4) {
            ;
        } else {
            int screenX = Actor.getX(boss) - cameraX >> 8;
            int screenY = Actor.getY(boss) - cameraY >> 8;

            for (int i = 0; i < 8; i++) {
                Decoration shot = decorations[i];

                if (shot.state != -1) {
                    if (shot.state == 0 || shot.state == 1) {
                        // A shot still in its start delay (timer not yet negative) is not drawn.
                        if (shot.timer < 0) {
                            int screenX2 = shot.x - cameraX >> 8;
                            int screenY2 = shot.y - cameraY >> 8;

                            g.setClip(screenX2, screenY2, 23, 26);
                            // The frame index selects a 23-pixel-wide cell from the strip in
                            // images[1].
                            g.drawImage(images[1], screenX2 - shot.frame * 23, screenY2 - 75, Graphics.TOP | Graphics.LEFT);
                        } else {
                            ;
                        }
                    } else if (shot.state == 2) {
                        int screenX3 = shot.x - cameraX >> 8;
                        int screenY3 = shot.y - cameraY >> 8;

                        g.setClip(screenX3, screenY3, 32, 32);

                        if (shot.facing == 0) {
                            // Transform 2 is Sprite.TRANS_MIRROR, used for shots facing 0.
                            enemySprites[2].setTransform(Sprite.TRANS_MIRROR);
                        } else {
                            enemySprites[2].setTransform(Sprite.TRANS_NONE);
                        }

                        enemySprites[2].setFrame(shot.frame);
                        enemySprites[2].setPosition(screenX3, screenY3);
                        enemySprites[2].paint(g);
                    } else if (shot.state >= 3) {
                        int screenX4 = shot.x - cameraX >> 8;
                        int screenY4 = shot.y - cameraY >> 8;

                        g.setClip(screenX4, screenY4, 32, 32);

                        if (shot.facing == 0) {
                            electricSprite.setTransform(Sprite.TRANS_MIRROR);
                        } else {
                            electricSprite.setTransform(Sprite.TRANS_NONE);
                        }

                        electricSprite.setFrame(shot.frame);
                        electricSprite.setPosition(screenX4, screenY4);
                        electricSprite.paint(g);
                    }
                }
            }

            // The held shot shows only while patrolling or rising, at the same hand offset
            // launchShots uses.
            if (Actor.getState(boss) == 0 || Actor.getState(boss) == 2) {
                if (Actor.getFacing(boss) == 0) {
                    int handX = screenX + 43;
                    int handY = screenY + 68;
                    g.setClip(handX, handY, 23, 26);
                    g.drawImage(images[1], handX, handY - 75, Graphics.TOP | Graphics.LEFT);
                } else {
                    int handX2 = screenX + 29;
                    int handY2 = screenY + 68;
                    g.setClip(handX2, handY2, 23, 26);
                    g.drawImage(images[1], handX2, handY2 - 75, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                ;
            }

            // After a hit, the hurt sprite is shown instead of the animated one until the hit
            // window ends.
            if (prehistoricBossHurt) {
                g.setClip(screenX, screenY, 96, 75);

                if (Actor.getFacing(boss) == 0) {
                    enemySprites[1].setTransform(Sprite.TRANS_NONE);
                } else {
                    enemySprites[1].setTransform(Sprite.TRANS_MIRROR);
                }

                enemySprites[1].setFrame(0);
                enemySprites[1].setPosition(screenX, screenY);
                enemySprites[1].paint(g);
            } else {
                g.setClip(screenX, screenY, 96, 75);

                if (Actor.getFacing(boss) == 0) {
                    enemySprites[0].setTransform(Sprite.TRANS_NONE);
                } else {
                    enemySprites[0].setTransform(Sprite.TRANS_MIRROR);
                }

                enemySprites[0].setFrame(Actor.getStoredValue(boss));
                enemySprites[0].setPosition(screenX, screenY);
                enemySprites[0].paint(g);
            }

            // While the boss dives or rises, the area below levelHeightPx is filled black, so the part
            // of the sprite below the ground is hidden.
            if ((Actor.getState(boss) == 1 || Actor.getState(boss) == 2) && screenHeight > levelHeightPx) {
                g.setClip(0, 0, screenWidthPx, screenHeight);
                g.setColor(0);
                g.fillRect(0, levelHeightPx, screenWidthPx, screenHeight - levelHeightPx);
            }
        }
    }

    /**
     * Rebuilds the effect pools, 24 and 8 slots, all free (state -1). It also resets the boss: 16
     * hits, nudged 2 px left (512), state 0.
     */
    private static void initLavaBoss() {
        Actor boss = actors[0];
        clearLavaBoss();

        mines = new Effect2[24];

        for (int i = 0; i < 24; i++) {
            mines[i] = new Effect2(null);
            mines[i].vy = 0;
            mines[i].age = 0;
            mines[i].speed = 0;
            mines[i].y = 0;
            mines[i].tick = 0;
            mines[i].x = 0;
            mines[i].dir = 2;
            mines[i].state = -1;
            mines[i].frame = 0;
        }

        bossShots = new Effect[8];

        for (int i = 0; i < 8; i++) {
            bossShots[i] = new Effect(null);
            bossShots[i].x = 0;
            bossShots[i].tick = 0;
            bossShots[i].frame = 0;
            bossShots[i].y = 0;
            bossShots[i].vx = 0;
            bossShots[i].vy = 0;
            bossShots[i].state = -1;
        }

        lavaBossHurt = false;
        bossHitsLeft = 16;
        mineVolleys = 0;
        lavaBossTopY = Actor.getY(boss);
        Actor.subtractXLong(boss, 512);
        Actor.setState(boss, (byte) 0);
        Actor.setStoredValue(boss, 1);
    }

    /**
     * Drops both effect pools so the collector can reclaim them; both arrays are null afterwards.
     */
    private static void clearLavaBoss() {
        if (mines != null) {
            for (int i = 0; i < 24; i++) {
                mines[i] = null;
            }
        }

        mines = null;

        if (bossShots != null) {
            for (int i = 0; i < 8; i++) {
                bossShots[i] = null;
            }
        }

        bossShots = null;
        System.gc();
    }

    // Positions and speeds are fixed-point values with 8 fractional bits.
    private static void updateLavaBoss() {
        Actor boss = actors[0];
        if (Actor.getState(boss) == -1) {
            return;
        }
        Actor.addTimer(boss, frameDelta);
        Actor.addAnimTime(boss, frameDelta);
        if (Actor.getState(boss) == 4) {
            // The timer moves by frameDelta, so this modulo test is met only when the timer lands
            // exactly on a multiple of 32; with other delta values, bursts of particles may come
            // unevenly.
            if ((Actor.getTimer(boss) % 32) == 0) {
                spawnBonusItem(Actor.getX(boss) + 56 * 256, Actor.getY(boss) + 40 * 256, -1, nextRoll(boss) << 8);
                spawnBonusItem(Actor.getX(boss) + 56 * 256, Actor.getY(boss) + 40 * 256, -1, nextRoll(boss) << 8);
            }
            // The timer is checked against 768*4 before 256*4, so on the last update the state
            // becomes -1 and the phase switches to 5 while the rise code still runs for that
            // frame.
            if (Actor.getTimer(boss) > 768 * 4) {
                Actor.setState(boss, (byte) -1);
                phase = 5;
                stageTimer = 0;
                ghostChasing = false;
                startTime = System.currentTimeMillis();
                BattleScreen.game.stopMusic();
                game.playMusic(game.clearPlayer);
            }
            if (Actor.getTimer(boss) > 256 * 4) {
                Actor.addStoredValueLong(boss, (128 * 256) * frameDelta >> 8);
                // The phase is wrapped before it is shifted down by 8, so the index into sineTable
                // stays at 255 or below.
                if (Actor.getStoredValue(boss) > 0x0100 * 255) {
                    Actor.setStoredValue(boss, 0);
                }
                Actor.setVelocityY(boss, SpriteTables.sineTable[Actor.getStoredValue(boss) >> 8]);
                Actor.addYLong(boss, (16 * 256) * frameDelta >> 8);
            }
            // In state 4 the state timer is advanced twice per update, so this sequence runs at
            // double speed.
            Actor.addAnimTime(boss, frameDelta);
            if (Actor.getAnimTime(boss) <= 32) {
                return;
            }
            Actor.setAnimTime(boss, 0);
            if (Actor.incrementFrame(boss) <= 1) {
                return;
            }
            Actor.setFrame(boss, 0);
            return;
        }
        switch (Actor.getState(boss)) {
            default: {
                break;
            }
            case 0: {
                Actor.setFrame(boss, 0);
                // The boss waits 256 timer units in state 0 before opening to drop mines.
                if (Actor.getTimer(boss) <= 256) break;
                Actor.setState(boss, (byte) 1);
                Actor.setTimer(boss, 0);
                break;
            }
            case 1: {
                if (Actor.getFrame(boss) == 0) {
                    if (Actor.getAnimTime(boss) <= 32) break;
                    Actor.setAnimTime(boss, 0);
                    Actor.setFrame(boss, 1);
                    break;
                }
                if (Actor.getAnimTime(boss) <= 32) {
                    break;
                }
                Actor.setAnimTime(boss, 0);
                Actor.setFrame(boss, 0);
                // drop two mines into free slots, the first moving left, the second moving right
                int spawned = 0;
                for (int i = 0; i < 24; ++i) {
                    if (BattleScreen.mines[i].state != -1) continue;
                    BattleScreen.mines[i].y = Actor.getY(boss) + 40 * 256;
                    BattleScreen.mines[i].tick = 0;
                    BattleScreen.mines[i].frame = 0;
                    BattleScreen.mines[i].state = 0;
                    BattleScreen.mines[i].vy = -96 * 256;
                    BattleScreen.mines[i].speed = 48 * 256;
                    BattleScreen.mines[i].age = 0;
                    if (spawned == 0) {
                        BattleScreen.mines[i].dir = 0;
                        BattleScreen.mines[i].x = Actor.getX(boss) + 24 * 256;
                        ++spawned;
                    } else {
                        BattleScreen.mines[i].dir = 1;
                        BattleScreen.mines[i].x = Actor.getX(boss) + 75 * 256;
                        break;
                    }
                }
                // mineVolleys counts the mine volleys: after nine volleys
                // the boss goes on to its move state 2.
                ++mineVolleys;
                if (mineVolleys > 8) {
                    Actor.setState(boss, (byte) 2);
                    Actor.setTimer(boss, 0);
                    break;
                }
                Actor.setState(boss, (byte) 0);
                Actor.setTimer(boss, 0);
                break;
            }
            case 2: {
                // State 2 advances the timer a second time, so its animation runs twice as fast as
                // in the other states.
                Actor.addAnimTime(boss, frameDelta);
                if (Actor.getAnimTime(boss) > 64) {
                    Actor.setAnimTime(boss, 0);
                    if (Actor.incrementFrame(boss) > 1) {
                        Actor.setFrame(boss, 0);
                    }
                }
                // Phase 1 moves down until y passes 56 px and then goes on to the shot state 3;
                // phase 0 moves up until it reaches lavaBossTopY, the top limit.
                if (Actor.getStoredValue(boss) == 1) {
                    Actor.addYLong(boss, (0x001E * 256) * frameDelta >> 8);
                    if (Actor.getY(boss) > 0x0038 * 256) {
                        Actor.setY(boss, 0x0038 * 256);
                        Actor.setStoredValue(boss, 0);
                        Actor.setTimer(boss, 0);
                        mineVolleys = 0;
                        Actor.setFrame(boss, 0);
                        Actor.setState(boss, (byte) 3);
                    }
                    break;
                }
                if (Actor.getStoredValue(boss) != 0) break;
                Actor.subtractYLong(boss, (0x001E * 256) * frameDelta >> 8);
                if (Actor.getY(boss) >= lavaBossTopY) break;
                Actor.setY(boss, lavaBossTopY);
                Actor.setStoredValue(boss, 1);
                Actor.setTimer(boss, 0);
                mineVolleys = 0;
                Actor.setState(boss, (byte) 0);
                break;
            }
            case 3: {
                if (Actor.getFrame(boss) == 0) {
                    if (Actor.getTimer(boss) <= 512) break;
                    // All free slots receive the boss position, but the velocities below are set
                    // on all eight slots whatever their state.
                    for (int n = 0; n < 8; ++n) {
                        if (BattleScreen.bossShots[n].state != -1) continue;
                        BattleScreen.bossShots[n].x = Actor.getX(boss) + 56 * 256;
                        BattleScreen.bossShots[n].y = Actor.getY(boss) + 36 * 256;
                        BattleScreen.bossShots[n].tick = 0;
                        BattleScreen.bossShots[n].frame = 0;
                        BattleScreen.bossShots[n].state = 0;
                    }
                    // eight shots spread in all directions
                    BattleScreen.bossShots[0].vx = 0;
                    BattleScreen.bossShots[0].vy = -48 * 256;
                    BattleScreen.bossShots[1].vx = 0;
                    BattleScreen.bossShots[1].vy = 48 * 256;
                    BattleScreen.bossShots[2].vx = -48 * 256;
                    BattleScreen.bossShots[2].vy = 0;
                    BattleScreen.bossShots[3].vx = 48 * 256;
                    BattleScreen.bossShots[3].vy = 0;
                    BattleScreen.bossShots[4].vx = 24 * 256;
                    BattleScreen.bossShots[4].vy = -24 * 256;
                    BattleScreen.bossShots[5].vx = 24 * 256;
                    BattleScreen.bossShots[5].vy = 24 * 256;
                    BattleScreen.bossShots[6].vx = -24 * 256;
                    BattleScreen.bossShots[6].vy = -24 * 256;
                    BattleScreen.bossShots[7].vx = -24 * 256;
                    BattleScreen.bossShots[7].vy = 24 * 256;
                    // Loops set to 1 switches this state to moving the shots on later updates.
                    Actor.setFrame(boss, 1);
                    break;
                }
                int alive = 0;
                for (int n = 0; n < 8; ++n) {
                    Effect fx = BattleScreen.bossShots[n];
                    if (fx.state == -1) continue;
                    fx.tick = (int) (fx.tick + frameDelta);
                    // Shots flip between two frames every 64 units of tick.
                    if (fx.tick > 64) {
                        fx.tick = 0;
                        ++fx.frame;
                        if (fx.frame > 1) {
                            fx.frame = 0;
                        }
                    }
                    ++alive;
                    fx.y = (int) (fx.y + (fx.vy * frameDelta >> 8));
                    fx.x = (int) (fx.x + (fx.vx * frameDelta >> 8));
                    // After leaving the level a shot is marked dead but still hit-tested for this
                    // update.
                    if (fx.x < -32 * 256) {
                        fx.state = -1;
                    } else if (fx.x > levelWidth) {
                        fx.state = -1;
                    }
                    if (fx.y < -32 * 256) {
                        fx.state = -1;
                    } else if (fx.y > levelHeight) {
                        fx.state = -1;
                    }
                    int hitX = fx.x + 2 * 256;
                    int hitY = fx.y + 2 * 256;
                    int hitR = hitX + 20 * 256;
                    int hitB = hitY + 22 * 256;
                    if (Actor.getState(player) != -1) {
                        int objLeft = Actor.getX(player) + 11 * 256;
                        int objTop = Actor.getY(player) + 18 * 256;
                        int objRight = objLeft + 10 * 256;
                        int objBottom = objTop + 14 * 256;
                        if (objLeft <= hitR && hitX <= objRight && objTop <= hitB && hitY <= objBottom) {
                            killPlayer();
                            fx.state = -1;
                        }
                    }
                    for (int k = 0; k < 16; ++k) {
                        Missile m = BattleScreen.missiles[k];
                        if (Missile.getState(m) == 0) {
                            int mLeft = Missile.getX(m) + 11 * 256;
                            int mTop = Missile.getY(m) + 11 * 256;
                            int mRight = mLeft + 9 * 256;
                            int mBottom = mTop + 12 * 256;
                            if (mLeft <= hitR && hitX <= mRight && mTop <= hitB && hitY <= mBottom) {
                                fx.state = -1;
                                Missile.setDirection(m, (byte) 0);
                                Missile.setState(m, (byte) 1);
                                Missile.setFrame(m, (byte) 8);
                                break;
                            }
                        }
                    }
                }
                // Once all eight shots have gone, the boss goes back to state 2 to move again.
                if (alive != 0) break;
                Actor.setState(boss, (byte) 2);
                Actor.setTimer(boss, 0);
                break;
            }
        }
        // lavaBossHurt marks a short invulnerable time after a hit; the body hit box is only checked
        // while it is false.
        if (!BattleScreen.lavaBossHurt) {
            int bodyLeft;
            int bodyTop;
            int bodyRight;
            int bodyBottom;
            // Facing 0 and facing 1 use different body boxes, 83x78 and 105x70 px.
            if (Actor.getFrame(boss) == 0) {
                bodyLeft = Actor.getX(boss) + 24 * 256;
                bodyTop = Actor.getY(boss) + 7 * 256;
                bodyRight = bodyLeft + 83 * 256;
                bodyBottom = bodyTop + 78 * 256;
            } else {
                bodyLeft = Actor.getX(boss) + 10 * 256;
                bodyTop = Actor.getY(boss) + 7 * 256;
                bodyRight = bodyLeft + 105 * 256;
                bodyBottom = bodyTop + 70 * 256;
            }
            if (Actor.getState(player) != -1) {
                int objLeft = Actor.getX(player) + 11 * 256;
                int objTop = Actor.getY(player) + 18 * 256;
                int objRight = objLeft + 10 * 256;
                int objBottom = objTop + 14 * 256;
                if (objLeft <= bodyRight && bodyLeft <= objRight && objTop <= bodyBottom && bodyTop <= objBottom) {
                    killPlayer();
                }
            }
            for (int i = 0; i < 16; ++i) {
                Missile m = BattleScreen.missiles[i];
                if (Missile.getState(m) == 0) {
                    int mLeft = Missile.getX(m) + 11 * 256;
                    int mTop = Missile.getY(m) + 11 * 256;
                    int mRight = mLeft + 9 * 256;
                    int mBottom = mTop + 12 * 256;
                    if (mLeft <= bodyRight && bodyLeft <= mRight && mTop <= bodyBottom && bodyTop <= mBottom) {
                        // Each missile hit takes one from bossHitsLeft; when it reaches
                        // zero the boss enters the death state 4 and 20000 points are awarded.
                        --bossHitsLeft;
                        if (bossHitsLeft <= 0) {
                            Actor.setState(boss, (byte) 4);
                            BattleScreen.spawnScorePopup(Actor.getX(boss) + 38 * 256, Actor.getY(boss) + 32 * 256, (byte) 21);
                            BattleScreen.addScore(20000);
                            Actor.setTimer(boss, 0);
                        }
                        BattleScreen.lavaBossHurt = true;
                        Actor.setPhaseTimer(boss, 0);
                        Missile.setDirection(m, (byte) 0);
                        Missile.setState(m, (byte) 1);
                        Missile.setFrame(m, (byte) 8);
                        break;
                    }
                }
            }
        } else {
            Actor.addPhaseTimer(boss, frameDelta);
            // The invulnerable time ends after the recover counter passes 64.
            if (Actor.getPhaseTimer(boss) > 16 * 4) {
                lavaBossHurt = false;
            }
        }
        BattleScreen.updateLavaBossMines();
    }

    // Returns the offset of the first rectangle (7 ints per entry) the effect overlaps, or -1.
    private static int findBarrier(Effect2 effect, int whichList) {
        // A whichList of 0 selects blockRects; any other value selects barriers.
        int[] list = whichList == 0 ? blockRects : barriers;
        int left = effect.x + 14 * 256;
        int top = effect.y + 15 * 256;
        int right = left + 4 * 256;
        int bottom = top + 10 * 256;
        int len = list.length;
        // Each entry takes 7 ints: index 1 and 2 hold x and y, index 3 and 4 hold width and
        // height; the other slots are not read here. An array whose length is not a multiple of 7
        // would read past its end.
        for (int i = 0; i < len; i += 7) {
            int x1 = list[i + 1];
            int y1 = list[i + 2];
            int x2 = x1 + list[i + 3];
            int y2 = y1 + list[i + 4];
            // Edges count as touching, so rectangles that only share a border still overlap.
            if (left <= x2 && x1 <= right && top <= y2 && y1 <= bottom) {
                return i;
            }
        }
        return -1;
    }

    private static void updateLavaBossMines() {
        for (int i = 0; i < 24; ++i) {
            Effect2 mine = mines[i];
            if (mine.state == -1) continue;
            mine.age = (int) (mine.age + frameDelta);
            mine.tick = (int) (mine.tick + frameDelta);
            if (mine.tick > 64) {
                mine.tick = 0;
                ++mine.frame;
                if (mine.frame > 3) {
                    mine.frame = 0;
                }
            }
            // gravity, capped at a terminal speed
            mine.vy += (int) (frameDelta * (16 * 4096) >> 8);
            // Gravity adds 16*4096*frameDelta/256 = 256*frameDelta per update, so with frameDelta
            // 16 the speed grows by 4096 (16 px/s) each frame; without the cap a long fall would
            // push the mine through thin blocks in one step.
            if (mine.vy > 300 * 256) {
                mine.vy = 300 * 256;
            }
            if (mine.dir == 1) {
                mine.x += (int) (frameDelta * mine.speed >> 8);
            } else if (mine.dir == 0) {
                mine.x -= (int) (frameDelta * mine.speed >> 8);
            }
            mine.y += (int) (frameDelta * mine.vy >> 8);
            int bubbleLeft;
            int bubbleTop;
            if (mine.vy > 0) {
                int barrierIndex;
                // Ground clamp happens only while falling (vy > 0), so the upward launch speed of
                // -96*256 is never zeroed at spawn height.
                if (mine.y > levelHeightPx - 33 << 8) {
                    mine.y = levelHeightPx - 33 << 8;
                    mine.vy = 0;
                }
                // Only blockRects are tested here (whichList 0); the mine is set 25 px above
                // the top edge of the block it touches, which matches the 10 px tall hit box
                // starting 15 px below its y.
                if ((barrierIndex = BattleScreen.findBarrier(mine, 0)) != -1) {
                    mine.y = BattleScreen.blockRects[barrierIndex + 2] - 25 * 256;
                    mine.vy = 0;
                }
            }
            // Direction 2 moves neither left nor right, so the side walls only bounce mines with
            // direction 0 or 1.
            if (mine.dir != 2) {
                if (mine.x < 0) {
                    mine.x = 0;
                    mine.dir = 1;
                }
                // levelWidthPx is in whole pixels and shifted here, while levelWidth elsewhere is
                // compared directly with fixed-point positions.
                if (mine.x > levelWidthPx - 30 << 8) {
                    mine.x = levelWidthPx - 30 << 8;
                    mine.dir = 0;
                }
            }
            // Mines live 8*256 units of age, for example 128 updates at frameDelta 16; drawLavaBoss
            // starts blinking them after 6*256.
            if (mine.age > 8 * 256) {
                mine.state = -1;
                continue;
            }
            int hitX = mine.x + 8 * 256;
            int hitY = mine.y + 4 * 256;
            int hitR = hitX + 20 * 256;
            int hitB = hitY + 20 * 256;
            if (Actor.getState(player) != -1) {
                int objLeft = Actor.getX(player) + 11 * 256;
                int objTop = Actor.getY(player) + 18 * 256;
                int objRight = objLeft + 10 * 256;
                int objBottom = objTop + 14 * 256;
                if (objLeft <= hitR && hitX <= objRight && objTop <= hitB && hitY <= objBottom) {
                    killPlayer();
                    mine.state = -1;
                }
            }
            // Only the first missile hit by a mine is destroyed; the break stops a single mine
            // from clearing several in one update.
            int j = 0;
            while (j < 16) {
                Missile m = missiles[j];
                if (Missile.getState(m) == 0) {
                    bubbleLeft = Missile.getX(m) + 11 * 256;
                    bubbleTop = Missile.getY(m) + 11 * 256;
                    int mRight = bubbleLeft + 9 * 256;
                    int mBottom = bubbleTop + 12 * 256;
                    if (bubbleLeft <= hitR && hitX <= mRight && bubbleTop <= hitB && hitY <= mBottom) {
                        mine.state = -1;
                        Missile.setDirection(m, (byte) 0);
                        Missile.setState(m, (byte) 1);
                        Missile.setFrame(m, (byte) 8);
                        break;
                    }
                }
                ++j;
            }
        }
    }

    private static void drawLavaBoss(Graphics g) {
        Actor boss = actors[0];
        if (Actor.getState(boss) == -1) {
            return;
        }
        // Fixed-point world coordinates minus the camera, shifted by 8, give whole screen pixels.
        int dx = Actor.getX(boss) - cameraX >> 8;
        int dy = Actor.getY(boss) - cameraY >> 8;
        if (Actor.getState(boss) == 4) {
            // flicker between the full sprite and the small frame, faster as time goes on
            int frame = 0;
            // The blink interval halves from 64 to 32 to 16 timer units as the timer passes 128*4
            // and then 192*4; after 256*4 only the small frame is drawn.
            if (Actor.getTimer(boss) < 256 * 4) {
                if (Actor.getTimer(boss) > 192 * 4) {
                    if ((Actor.getTimer(boss) % 16) < 8) {
                        frame = 1;
                    }
                } else if (Actor.getTimer(boss) > 128 * 4) {
                    if ((Actor.getTimer(boss) % 32) < 16) {
                        frame = 1;
                    }
                } else if ((Actor.getTimer(boss) % 64) < 32) {
                    frame = 1;
                }
            }
            if (frame != 0) {
                g.setClip(dx, dy, 132, 90);
                g.drawImage(images[1], dx, dy, Graphics.TOP | Graphics.LEFT);
            } else {
                dx += 48;
                dy += 32;
                g.setClip(dx, dy, 32, 32);
                // The small frame is taken from row 139 of the sheet, with the column chosen by
                // facing in 32 px steps.
                g.drawImage(images[1], dx - (Actor.getFrame(boss) << 5), dy - 139, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        if (lavaBossHurt) {
            g.setClip(dx, dy, 132, 90);
            g.drawImage(images[1], dx, dy, Graphics.TOP | Graphics.LEFT);
        } else if (Actor.getFrame(boss) == 0) {
            g.setClip(dx, dy, 132, 90);
            g.drawImage(images[0], dx, dy, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(dx, dy, 132, 90);
            // Facing 1 uses the lower 90 px half of images[0].
            g.drawImage(images[0], dx, dy - 90, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < 24; ++i) {
            boolean visible = true;
            if (BattleScreen.mines[i].state == -1) continue;
            Effect2 fx = BattleScreen.mines[i];
            int screenX = fx.x - cameraX >> 8;
            int screenY = fx.y - cameraY >> 8;
            // blink before the mine disappears
            if (fx.age > 7 * 256 && (fx.age % 16) < 8) {
                visible = false;
            }
            if (fx.age > 6 * 256 && (fx.age % 32) < 16) {
                visible = false;
            }
            if (!visible) continue;
            g.setClip(screenX, screenY, 32, 25);
            g.drawImage(images[1], screenX - (fx.frame << 5), screenY - 96, Graphics.TOP | Graphics.LEFT);
        }
        for (int k2 = 0; k2 < 8; ++k2) {
            Effect fx = BattleScreen.bossShots[k2];
            if (fx.state != -1) {
                dx = fx.x - cameraX >> 8;
                dy = fx.y - cameraY >> 8;
                g.setClip(dx, dy, 24, 18);
                g.drawImage(images[1], dx - 68 - fx.frame * 24, dy - 122, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static void drawBossHealthBar(Graphics g, int y) {
        // The boss bar has 16 cells 8 px wide starting at x 24; the source column moves from 0 to
        // -8 to -16 as the count rises past 4 and 9, and the empty cells use column -24.
        for (int i = 0; i < bossHitsLeft; ++i) {
            int x = 24 + (i << 3);
            if (i < 4) {
                g.setClip(x, y, 8, 16);
                g.drawImage(images[3], x, y, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (i < 9) {
                g.setClip(x, y, 8, 16);
                g.drawImage(images[3], x - 8, y, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            g.setClip(x, y, 8, 16);
            g.drawImage(images[3], x - 16, y, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = bossHitsLeft; i < 16; ++i) {
            int x = 24 + (i << 3);
            g.setClip(x, y, 8, 16);
            g.drawImage(images[3], x - 24, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static boolean recordExists() {
        try {
            // Opening with createIfNecessary false throws when the store is absent, which is the
            // test used here.
            RecordStore rs = RecordStore.openRecordStore("MCSGF", false);
            rs.closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static void deleteRecord() {
        if (!recordExists()) {
            return;
        }
        try {
            RecordStore.deleteRecordStore("MCSGF");
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * With newGame true, a fresh record is written: byte 0, int 0 and the current levelNumber.
     * Otherwise it stores world, levelOffset and world*10+1.
     */
    private static void saveRecord(boolean newGame) {
        if (game.demoMode) {
            return;
        }
        if (quickPlay) {
            return;
        }
        try {
            byte[] data;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(os);
            data = null;
            RecordStore recordstore = RecordStore.openRecordStore("MCSGF", true);
            try {
                if (newGame) {
                    out.writeByte(0);
                    out.writeInt(0);
                    out.writeByte(levelNumber);
                } else {
                    out.writeByte(world);
                    out.writeInt(levelOffset);
                    out.writeByte(world * 10 + 1);
                }
                data = os.toByteArray();
                out.close();
                os.close();
                os = null;
                out = null;
                System.gc();
            }
            catch (IOException e) {
                game.showError(e.toString());
            }
            try {
                if (data != null) {
                    // The record store keeps one record; it is always id 1, added the first time and
                    // overwritten after that.
                    if (recordstore.getNumRecords() <= 0) {
                        recordstore.addRecord(data, 0, data.length);
                    } else {
                        recordstore.setRecord(1, data, 0, data.length);
                    }
                }
            }
            finally {
                recordstore.closeRecordStore();
            }
            recordstore = null;
            data = null;
            System.gc();
        }
        catch (RecordStoreException recordstoreexception) {
            game.showError(recordstoreexception.toString());
        }
    }

    /**
     * The field order must match saveRecord: byte, int, byte.
     */
    private static void loadRecord() {
        if (game.demoMode) {
            return;
        }
        if (quickPlay) {
            return;
        }
        try {
            RecordStore recordstore = RecordStore.openRecordStore("MCSGF", true);
            try {
                // Opening with create true on an empty store makes getRecord(1) throw a
                // RecordStoreException, which is reported through showError.
                byte[] data = recordstore.getRecord(1);
                ByteArrayInputStream is2 = new ByteArrayInputStream(data);
                DataInputStream in2 = new DataInputStream(is2);
                world = in2.readByte();
                levelOffset = in2.readInt();
                levelNumber = in2.readByte();
                is2.close();
                in2.close();
                is2 = null;
                in2 = null;
                data = null;
                System.gc();
            }
            catch (IOException e) {
                game.showError(e.toString());
            }
            finally {
                recordstore.closeRecordStore();
            }
            recordstore = null;
        }
        catch (RecordStoreException recordstoreexception) {
            game.showError(recordstoreexception.toString());
        }
    }

    public static void onCommand(Command command, Displayable displayable) {
        if (exiting) {
            return;
        }
    }
}
