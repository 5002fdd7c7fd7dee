import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BattleScreen implements SpriteTables {

    public static GameScreen world;
    public static boolean demoMode;
    public static boolean boofed;
    public static boolean exiting;
    public static int viewHeight;
    public static int levelWidth;
    public static int levelHeight;
    public static int levelWidth2;
    public static int groundY;
    public static byte phase;
    public static byte mode;
    private static byte uiState;
    private static int cameraLimit;
    private static short[] scoreTable = {100, 100, 200, 300, 300, 400, 400, 500, 600, 700, 800, 900, 900, 900, 1000, 1500};
    private static Image cloudBg;
    private static Image mapImage;
    private static Image platformImage;
    private static Image cloudImage;
    private static Sprite playerSprite;
    private static Image backgroundImage2;
    public static Image bannerImage;
    private static Image effectImage;
    private static Image electricImage;
    private static Image hazardImage;
    private static Sprite defaultSprite;
    private static Image pointsImage;
    public static Image[] hudImages;
    private static Image[] sprites;
    private static Sprite[] enemySprites;
    private static Actor wisp;
    private static boolean levelLoaded;
    private static int cameraMode;
    private static int[] blockData;
    private static int[] exData;
    private static int[] itemData;
    private static Actor[] enemies;
    private static Block[] blocks;
    private static Pickup[] pickups;
    // offset of the next level's data in levels.bin
    private static int levelTimer;
    private static byte playerPose;
    private static byte frameBase;
    private static byte spawnCount;
    private static boolean levelDone;
    private static boolean bossLevel;
    private static int cameraX;
    private static int cameraY;
    private static int tickCount;
    private static long startTime;
    private static Actor playerActor;
    private static Sprite cloudSprite;
    private static long spawnTime;
    private static boolean playerPresent;
    private static int blinkTimer;
    private static boolean specFlag;
    private static int cursorIndex;
    private static int spawnX;
    private static int spawnY;
    private static byte selection;

    /**
     * Starts the next level. It cleans up after a boss level, moves the level and world counters
     * on, then either shows a stage screen or reads the level from levels.bin and readies it for
     * play.
     */
    private static void loadLevel() {
        selection = -1;
        // bossLevel still describes the level just finished here. Each world has its own boss
        // cleanup, chosen by frameBase, and the flag is cleared only afterwards.
        if (bossLevel) {
            switch (frameBase) {
                case 0:
                    init();
                    break;
                case 1:
                    clearSegments();
                    break;
                case 2:
                    clearHazards();
                    break;
                case 3:
                    clearShots();
                    break;
                case 4:
                    clearParticles();
            }
        }

        bossLevel = false;
        if (demoMode) {
            ++playerPose;
            // playerPose counts levels. A world ends once it passes 11 + frameBase * 10, so world
            // 0 ends after level 11 and world 1 after level 21.
            if (playerPose > 11 + frameBase * 10) {
                ++frameBase;
                levelDone = true;
            }
        } else if (boofed) {
            ++playerPose;
            levelDone = true;
        } else if (++playerPose > 11 + frameBase * 10) {
            ++frameBase;
            levelDone = true;
            // A record is saved only for world changes up to level 50. Past that point the branch
            // below loads stage 6.
            if (playerPose <= 50) {
                saveRecord(false);
            }
        }

        // In demo mode, reaching world 1 goes to the stage screen instead of loading level data.
        if (frameBase == 1 && world.demoMode) {
            loadStage(frameBase);
            phase = 1;
            uiState = 0;
            cameraLimit = -32768;
        } else if (playerPose > 51) {
            loadStage(6);
            phase = 1;
            uiState = 0;
            cameraLimit = -32768;
            mode = 6;
        } else {
            // Releasing the old world's images before gc leaves room to load the next world's
            // images.
            if (levelDone) {
                world.stopMusic();
                mapImage = null;
                hazardImage = null;
                defaultSprite = null;
                platformImage = null;
                if (sprites != null) {
                    sprites[0] = null;
                    sprites[1] = null;
                    sprites[2] = null;
                    sprites[3] = null;
                }

                if (enemySprites != null) {
                    enemySprites[0] = null;
                    enemySprites[1] = null;
                    enemySprites[2] = null;
                    enemySprites[3] = null;
                }
            }

            System.gc();
            if (levelDone) {
                world.loadLoadBar();
            }

            // All level state is reset before reading, so no records from the previous level
            // survive a shorter level.
            resetRecords();
            levelLoaded = false;
            phase = 0;
            blockData = null;
            exData = null;
            itemData = null;
            resetLevel();
            resetEnemies();
            resetPlatforms();
            resetBullets();
            resetBlocks();
            resetCoins();
            resetActors();
            System.gc();

            try {
                // The file is reopened on every call, and levelTimer bytes are skipped to reach
                // this level.
                InputStream maybeLoadsounds = world.getClass().getResourceAsStream("/levels.bin");
                DataInputStream receptacle = new DataInputStream(maybeLoadsounds);
                // skip the levels before this one
                receptacle.skipBytes(levelTimer);
                // each section starts with its record count
                byte blockCount = receptacle.readByte();
                // Counts are read as signed bytes, so any section holding more than 127 records
                // would come back negative.
                int totalCount = blockCount;
                // levelTimer moves past this level's bytes as each count is read, so the next call
                // can skip straight to the following level. Each section adds one count byte plus
                // count * record size. For example, counts 2, 1, 0, 3, 1, 2 add 7 + 4 + 1 + 25 + 5
                // + 9 = 51 bytes.
                ++levelTimer;

                // Each 3-byte record on disk expands to 7 ints in memory. The last four ints come
                // from the type switch below, not from the file.
                blockData = new int[blockCount * 7];
                int blockBytes = blockCount * 3;
                levelTimer += blockBytes;
                byte exCount = receptacle.readByte();
                totalCount += exCount;
                ++levelTimer;
                exData = new int[exCount * 7];
                int exBytes = exCount * 3;
                levelTimer += exBytes;
                byte itemCount = receptacle.readByte();
                totalCount += itemCount;
                ++levelTimer;
                itemData = new int[itemCount * 7];
                int finalValue = itemCount * 3;
                levelTimer += finalValue;
                byte dataChunks = receptacle.readByte();
                totalCount += dataChunks;
                ++levelTimer;
                levelTimer += dataChunks * 8;
                byte pickupCount = receptacle.readByte();
                totalCount += pickupCount;
                ++levelTimer;
                levelTimer += pickupCount * 4;
                spawnCount = 0;
                byte actorCount = receptacle.readByte();
                totalCount += actorCount;
                ++levelTimer;
                levelTimer += actorCount * 4;
                // The + binds before <<, so this is 6553600 / ((totalCount + 14) * 256), which
                // equals 25600 / (totalCount + 14). With 36 records the step is 25600 / 50 = 512.
                // About totalCount + 14 calls to advanceLoad then add up to roughly 25600 (100 <<
                // 8), which is one full load bar.
                int progressStep = 6553600 / (totalCount + 14 << 8);

                // every record holds type, x, y, width, height and the frame position in the image
                int pos = 0;

                for (int n = 0; n < blockBytes; n += 3) {
                    blockData[pos] = receptacle.readUnsignedByte();
                    // Coordinates are stored as whole pixels and kept as fixed point with 8
                    // fraction bits, so 10 px becomes 2560.
                    blockData[pos + 1] = receptacle.readUnsignedByte() << 8;
                    blockData[pos + 2] = receptacle.readUnsignedByte() << 8;
                    switch (blockData[pos]) {
                        case 0:
                            // Sizes are also fixed point: 4096 is 16 px and 2048 is 8 px. The last
                            // two values are the frame position in the image. A type with no case
                            // keeps zeros in these slots.
                            blockData[pos + 3] = 4096;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 0;
                            blockData[pos + 6] = 32;
                            break;
                        case 1:
                            blockData[pos + 3] = 6144;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 16;
                            blockData[pos + 6] = 32;
                            break;
                        case 2:
                            blockData[pos + 3] = 8192;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 80;
                            blockData[pos + 6] = 8;
                            break;
                        case 3:
                            blockData[pos + 3] = 10240;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 40;
                            blockData[pos + 6] = 32;
                            break;
                        case 4:
                            blockData[pos + 3] = 12288;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 64;
                            blockData[pos + 6] = 0;
                            break;
                        case 5:
                            blockData[pos + 3] = 14336;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 80;
                            blockData[pos + 6] = 32;
                            break;
                        case 6:
                            blockData[pos + 3] = 16384;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 0;
                            blockData[pos + 6] = 0;
                            break;
                        case 7:
                            blockData[pos + 3] = 20480;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 0;
                            blockData[pos + 6] = 8;
                            break;
                        case 8:
                            blockData[pos + 3] = 24576;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 0;
                            blockData[pos + 6] = 16;
                            break;
                        case 9:
                            blockData[pos + 3] = 28672;
                            blockData[pos + 4] = 2048;
                            blockData[pos + 5] = 0;
                            blockData[pos + 6] = 24;
                    }

                    // The load bar only advances when a new world is being loaded (levelDone),
                    // because that is the only time the bar is shown.
                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    pos += 7;
                }

                pos = 0;

                for (int n = 0; n < exBytes; n += 3) {
                    exData[pos] = receptacle.readUnsignedByte();
                    exData[pos + 1] = receptacle.readUnsignedByte() << 8;
                    exData[pos + 2] = receptacle.readUnsignedByte() << 8;
                    // This section uses types 10 to 14, and the item section below uses 15 and 16.
                    // The type numbering is shared across the three sections.
                    switch (exData[pos]) {
                        case 10:
                            exData[pos + 3] = 2048;
                            exData[pos + 4] = 2048;
                            exData[pos + 5] = 112;
                            exData[pos + 6] = 0;
                            break;
                        case 11:
                            exData[pos + 3] = 2048;
                            exData[pos + 4] = 4096;
                            exData[pos + 5] = 112;
                            exData[pos + 6] = 8;
                            break;
                        case 12:
                            exData[pos + 3] = 2048;
                            exData[pos + 4] = 8192;
                            exData[pos + 5] = 120;
                            exData[pos + 6] = 0;
                            break;
                        case 13:
                            exData[pos + 3] = 2048;
                            exData[pos + 4] = 4096;
                            exData[pos + 5] = 128;
                            exData[pos + 6] = 16;
                            break;
                        case 14:
                            exData[pos + 3] = 2048;
                            exData[pos + 4] = 4096;
                            exData[pos + 5] = 128;
                            exData[pos + 6] = 0;
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    pos += 7;
                }

                pos = 0;

                for (int n = 0; n < finalValue; n += 3) {
                    itemData[pos] = receptacle.readUnsignedByte();
                    itemData[pos + 1] = receptacle.readUnsignedByte() << 8;
                    itemData[pos + 2] = receptacle.readUnsignedByte() << 8;
                    switch (itemData[pos]) {
                        case 15:
                            itemData[pos + 3] = 2048;
                            itemData[pos + 4] = 2048;
                            itemData[pos + 5] = 104;
                            itemData[pos + 6] = 16;
                            break;
                        case 16:
                            itemData[pos + 3] = 2048;
                            itemData[pos + 4] = 2048;
                            itemData[pos + 5] = 96;
                            itemData[pos + 6] = 16;
                            break;
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    pos += 7;
                }

                // Moving-block records are read only when there are at most 64 of them. Each
                // record is 8 bytes: six signed bytes, then x and y in pixels.
                if (dataChunks <= 64) {
                    for (int n = 0; n < dataChunks; ++n) {
                        blocks[n].kind = receptacle.readByte();
                        blocks[n].width = receptacle.readByte();
                        blocks[n].height = receptacle.readByte();
                        blocks[n].speed = receptacle.readByte();
                        blocks[n].moveX = receptacle.readByte();
                        blocks[n].moveY = receptacle.readByte();
                        blocks[n].x = receptacle.readUnsignedByte() << 8;
                        blocks[n].y = receptacle.readUnsignedByte() << 8;
                        if (levelDone) {
                            world.advanceLoad(progressStep);
                        }
                    }
                }

                for (int n = 0; n < pickupCount; ++n) {
                    pickups[n].type = receptacle.readByte();
                    pickups[n].x = receptacle.readUnsignedByte() << 8;
                    pickups[n].y = receptacle.readUnsignedByte() << 8;
                    pickups[n].extent = receptacle.readUnsignedByte() << 8;
                    pickups[n].state = (byte) 0;
                    pickups[n].timer = 0;
                    // A pickup icon that fails to load is silently left null in hudImages. Each
                    // icon is loaded only once per type and is kept across levels.
                    try {
                        switch (pickups[n].type) {
                            case 0:
                                if (hudImages[pickups[n].type] == null) {
                                    hudImages[pickups[n].type] = Image.createImage("/pupshoes.png");
                                }
                                break;
                            case 1:
                                if (hudImages[pickups[n].type] == null) {
                                    hudImages[pickups[n].type] = Image.createImage("/pupspeed.png");
                                }
                                break;
                            case 2:
                                if (hudImages[pickups[n].type] == null) {
                                    hudImages[pickups[n].type] = Image.createImage("/puprapid.png");
                                }
                                break;
                            case 3:
                                if (hudImages[pickups[n].type] == null) {
                                    hudImages[pickups[n].type] = Image.createImage("/pupdist.png");
                                }
                                break;
                            case 4:
                                if (hudImages[pickups[n].type] == null) {
                                    hudImages[pickups[n].type] = Image.createImage("/icon.png");
                                }
                                break;
                        }
                    } catch (Exception ignored) {
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }
                }

                try {
                    if (cloudBg == null) {
                        cloudBg = Image.createImage("/cloud.png");
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    if (cloudImage == null) {
                        cloudImage = Image.createImage("/starsclouds.png");
                    }

                    // MIDP Sprite needs the image size to be a multiple of the 32x32 frame, or the
                    // constructor throws. That exception would land in the IMG handler below.
                    if (playerSprite == null) {
                        playerSprite = new Sprite(cloudImage, 32, 32);
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    if (backgroundImage2 == null) {
                        backgroundImage2 = Image.createImage("/ash.png");
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    if (bannerImage == null) {
                        bannerImage = Image.createImage("/hud.png");
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    if (effectImage == null) {
                        effectImage = Image.createImage("/pickups.png");
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    if (electricImage == null) {
                        electricImage = Image.createImage("/ghost.png");
                    }

                    if (wisp == null) {
                        wisp = new Actor();
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    if (pointsImage == null) {
                        pointsImage = Image.createImage("/points.png");
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }

                    // World graphics are reloaded only when the world changes. They were released
                    // earlier in this call under the same levelDone condition.
                    if (levelDone) {
                        switch (frameBase) {
                            case 0:
                                mapImage = Image.createImage("/beach.png");
                                world.advanceLoad(progressStep);
                                platformImage = Image.createImage("/platformsbeach.png");
                                world.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    hazardImage = Image.createImage("/elecbeach.png");
                                    defaultSprite = new Sprite(hazardImage, 32, 32);
                                    world.advanceLoad(progressStep);
                                    sprites[0] = Image.createImage("/crab.png");
                                    world.advanceLoad(progressStep);
                                    sprites[1] = Image.createImage("/turtle.png");
                                    world.advanceLoad(progressStep);
                                    sprites[2] = Image.createImage("/hermitcrab.png");
                                    world.advanceLoad(progressStep);
                                    sprites[3] = Image.createImage("/pelican.png");
                                    world.advanceLoad(progressStep);
                                } else {
                                    // This skips the five steps the enemy images would have used,
                                    // so the bar total stays the same.
                                    world.advanceLoad(progressStep * 5);
                                }
                                break;
                            case 1:
                                mapImage = Image.createImage("/forest.png");
                                world.advanceLoad(progressStep);
                                platformImage = Image.createImage("/platformsforest.png");
                                world.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    hazardImage = Image.createImage("/elecforest.png");
                                    defaultSprite = new Sprite(hazardImage, 32, 32);
                                    world.advanceLoad(progressStep);
                                    sprites[0] = Image.createImage("/snake.png");
                                    world.advanceLoad(progressStep);
                                    sprites[1] = Image.createImage("/bug.png");
                                    world.advanceLoad(progressStep);
                                    sprites[2] = Image.createImage("/grub.png");
                                    world.advanceLoad(progressStep);
                                    sprites[3] = Image.createImage("/bee.png");
                                    world.advanceLoad(progressStep);
                                } else {
                                    world.advanceLoad(progressStep * 5);
                                }
                                break;
                            case 2:
                                mapImage = Image.createImage("/snow.png");
                                world.advanceLoad(progressStep);
                                platformImage = Image.createImage("/platformssnow.png");
                                world.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    hazardImage = Image.createImage("/elecsnow.png");
                                    defaultSprite = new Sprite(hazardImage, 32, 32);
                                    world.advanceLoad(progressStep);
                                    sprites[0] = Image.createImage("/penguin.png");
                                    world.advanceLoad(progressStep);
                                    sprites[1] = Image.createImage("/polarbear.png");
                                    world.advanceLoad(progressStep);
                                    sprites[2] = Image.createImage("/seal.png");
                                    world.advanceLoad(progressStep);
                                    sprites[3] = Image.createImage("/walrus.png");
                                    world.advanceLoad(progressStep);
                                } else {
                                    world.advanceLoad(progressStep * 5);
                                }
                                break;
                            case 3:
                                mapImage = Image.createImage("/prehistoric.png");
                                world.advanceLoad(progressStep);
                                platformImage = Image.createImage("/platformsprehistoric.png");
                                world.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    hazardImage = Image.createImage("/elecprehistoric.png");
                                    defaultSprite = new Sprite(hazardImage, 32, 32);
                                    world.advanceLoad(progressStep);
                                    sprites[0] = Image.createImage("/pterodactyl.png");
                                    world.advanceLoad(progressStep);
                                    sprites[1] = Image.createImage("/triceratops.png");
                                    world.advanceLoad(progressStep);
                                    sprites[2] = Image.createImage("/trex.png");
                                    world.advanceLoad(progressStep);
                                    sprites[3] = Image.createImage("/steggosaurus.png");
                                    world.advanceLoad(progressStep);
                                } else {
                                    world.advanceLoad(progressStep * 5);
                                }
                                break;
                            case 4:
                                mapImage = Image.createImage("/lava.png");
                                world.advanceLoad(progressStep);
                                platformImage = Image.createImage("/platformslava.png");
                                world.advanceLoad(progressStep);
                                if (!bossLevel) {
                                    hazardImage = Image.createImage("/eleclava.png");
                                    defaultSprite = new Sprite(hazardImage, 32, 32);
                                    world.advanceLoad(progressStep);
                                    sprites[0] = Image.createImage("/flame.png");
                                    world.advanceLoad(progressStep);
                                    sprites[1] = Image.createImage("/rockmonster.png");
                                    world.advanceLoad(progressStep);
                                    sprites[2] = Image.createImage("/fireslug.png");
                                    world.advanceLoad(progressStep);
                                    sprites[3] = Image.createImage("/dragon.png");
                                    world.advanceLoad(progressStep);
                                } else {
                                    world.advanceLoad(progressStep * 5);
                                }
                        }

                        // The level size is kept twice: in fixed point for movement and in plain
                        // pixels for drawing.
                        levelWidth = mapImage.getWidth() << 8;
                        levelHeight = mapImage.getHeight() << 8;
                        levelWidth2 = mapImage.getWidth();
                        groundY = mapImage.getHeight();
                        if (!bossLevel) {
                            enemySprites[0] = new Sprite(sprites[0], 32, 32);
                            enemySprites[1] = new Sprite(sprites[1], 32, 32);
                            enemySprites[2] = new Sprite(sprites[2], 32, 32);
                            enemySprites[3] = new Sprite(sprites[3], 32, 32);
                        }
                    }
                } catch (Exception imageError) {
                    // The IMG and DIS prefixes tell image failures apart from data failures.
                    // Returning here leaves the level half reset, with levelDone still set.
                    world.showError(("IMG" + imageError.toString()));
                    return;
                }

                // once the player record is read, the following actors fill the enemy slots from the start
                int skipped = 0;

                // The player record (type -1) takes no enemy slot. Because skipped stays 1 after
                // it, every later actor n goes into enemies[n - 1].
                for (int n = 0; n < actorCount; ++n) {
                    Actor actor = enemies[n - skipped];
                    byte actorType = receptacle.readByte();
                    int spawnDir = receptacle.readUnsignedByte();
                    if (actorType == -1) {
                        skipped = 1;
                        if (playerActor == null) {
                            playerActor = new Actor();
                        }

                        if (cloudSprite == null) {
                            cloudSprite = new Sprite(cloudBg, 32, 32);
                        }

                        playerPresent = true;
                        blinkTimer = 0;
                        cursorIndex = 0;
                        specFlag = false;
                        spawnTime = System.currentTimeMillis();
                        playerActor.type = actorType;
                        spawnX = playerActor.x = receptacle.readUnsignedByte() << 8;
                        // The extra 256 places actors 1 px lower than the stored row. floorY below
                        // sits 8192 (32 px) under the spawn point.
                        spawnY = playerActor.y = (receptacle.readUnsignedByte() << 8) + 256;
                        playerActor.spriteData = SpriteTables.spriteDataA;
                        playerActor.health = 129;
                        ++actorType;
                        playerActor.frame = 0;
                        playerActor.state = (byte) 0;
                        // Any direction byte other than 0 or 1 becomes orientation 2.
                        if (spawnDir == 0) {
                            playerActor.orientation = (byte) 0;
                        } else if (spawnDir == 1) {
                            playerActor.orientation = (byte) 1;
                        } else {
                            playerActor.orientation = (byte) 2;
                        }

                        playerActor.boxX = 2816;
                        playerActor.boxY = 4608;
                        playerActor.boxWidth = 2560;
                        playerActor.boxHeight = 3584;
                        playerActor.homeY = playerActor.y;
                        playerActor.floorY = playerActor.y + 8192;
                        playerActor.action = (byte) 0;
                        playerActor.baseBoxY = playerActor.boxY;
                    } else if (actorType != 20 && actorType != 21 && actorType != 22 && actorType != 23 && actorType != 24) {
                        ++spawnCount;
                        actor.type = actorType;
                        actor.x = receptacle.readUnsignedByte() << 8;
                        actor.y = (receptacle.readUnsignedByte() << 8) + 256;
                        actor.spriteData = SpriteTables.spriteDataIndex[actorType];
                        // tileFlags holds 8 entries per actor type, and entries 2 to 5 are the hit
                        // box. For type 3 that means indexes 26 to 29.
                        actor.boxX = SpriteTables.tileFlags[(actorType << 3) + 2];
                        actor.boxY = SpriteTables.tileFlags[(actorType << 3) + 3];
                        actor.boxWidth = SpriteTables.tileFlags[(actorType << 3) + 4];
                        actor.boxHeight = SpriteTables.tileFlags[(actorType << 3) + 5];
                        actor.frame = 0;
                        // Types 3, 7, 12 and 16 start in state 12, resting on their spawn row,
                        // with their hit rect taken from their first frame count. All other
                        // enemies start in state 1, with the floor 32 px below.
                        switch (actor.type) {
                            case 3:
                            case 7:
                            case 12:
                            case 16:
                                actor.state = (byte) 12;
                                findHitRect(actor, SpriteTables.frameCounts[(actor.type << 3) + 0]);
                                actor.floorY = actor.y;
                                if (actor.type == 12) {
                                    actor.direction = 1;
                                }
                                break;
                            default:
                                actor.state = (byte) 1;
                                actor.floorY = actor.y + 8192;
                        }

                        if (spawnDir == 0) {
                            actor.orientation = (byte) 0;
                        } else if (spawnDir == 1) {
                            actor.orientation = (byte) 1;
                        } else {
                            actor.orientation = (byte) 2;
                        }

                        actor.homeY = actor.y;
                        actor.action = (byte) 0;
                        // Ordinary enemies get a health value too large to run out. Bosses, below,
                        // start at 0.
                        actor.health = 999999;
                        // Type 12 alone starts with direction 1. Every other enemy starts with -1.
                        if (actor.type != 12) {
                            actor.direction = -1;
                        }
                    } else {
                        // types 20 to 24 are bosses: the level's enemy graphics make room for the boss's
                        bossLevel = true;
                        world.stopMusic();
                        world.loadLoadBar();
                        hazardImage = null;
                        if (sprites != null) {
                            sprites[0] = null;
                            sprites[1] = null;
                            sprites[2] = null;
                            sprites[3] = null;
                        }

                        if (enemySprites != null) {
                            enemySprites[0] = null;
                            enemySprites[1] = null;
                            enemySprites[2] = null;
                            enemySprites[3] = null;
                        }

                        System.gc();
                        ++spawnCount;
                        actor.type = actorType;
                        actor.x = receptacle.readUnsignedByte() << 8;
                        if (actorType == 21) {
                            actor.offsetX = 512;
                        }

                        actor.y = (receptacle.readUnsignedByte() << 8) + 256;
                        actor.frame = 0;
                        actor.state = (byte) 0;
                        actor.floorY = actor.y + 8192;
                        if (spawnDir == 0) {
                            actor.orientation = (byte) 0;
                        } else if (spawnDir == 1) {
                            actor.orientation = (byte) 1;
                        } else {
                            actor.orientation = (byte) 2;
                        }

                        actor.homeY = actor.y;
                        actor.action = (byte) 0;
                        actor.health = 0;
                        actor.type = actorType;
                        switch (actorType) {
                            case 20:
                                sprites[0] = Image.createImage("/bossbeach1.png");
                                sprites[1] = Image.createImage("/bossbeach2.png");
                                sprites[3] = Image.createImage("/pbar.png");
                                // The two 12800 steps add up to 25600, which is one full bar for
                                // the boss load bar opened above.
                                world.advanceLoad(12800);
                                loadBeachBoss();
                                world.advanceLoad(12800);
                                break;
                            case 21:
                                sprites[0] = Image.createImage("/bossforest1.png");
                                sprites[1] = Image.createImage("/bossforest2.png");
                                sprites[3] = Image.createImage("/pbar.png");
                                world.advanceLoad(12800);
                                loadForestBoss();
                                world.advanceLoad(12800);
                                break;
                            case 22:
                                sprites[0] = Image.createImage("/bosssnow1.png");
                                sprites[1] = Image.createImage("/bosssnow2.png");
                                sprites[3] = Image.createImage("/pbar.png");
                                world.advanceLoad(12800);
                                resetLevel2();
                                world.advanceLoad(12800);
                                break;
                            case 23:
                                sprites[0] = Image.createImage("/bossprehistoric1.png");
                                // The prehistoric boss uses 96x75 frames and reuses the
                                // pterodactyl and hazard graphics. Its five steps of 5120 also
                                // total 25600.
                                enemySprites[0] = new Sprite(sprites[0], 96, 75);
                                world.advanceLoad(5120);
                                sprites[1] = Image.createImage("/bossprehistoric2.png");
                                enemySprites[1] = new Sprite(sprites[1], 96, 75);
                                world.advanceLoad(5120);
                                hazardImage = Image.createImage("/elecprehistoric.png");
                                defaultSprite = new Sprite(hazardImage, 32, 32);
                                sprites[2] = Image.createImage("/pterodactyl.png");
                                world.advanceLoad(5120);
                                enemySprites[2] = new Sprite(sprites[2], 32, 32);
                                sprites[3] = Image.createImage("/pbar.png");
                                world.advanceLoad(5120);
                                actor.speed = 4096;
                                initShots();
                                world.advanceLoad(5120);
                                break;
                            case 24:
                                sprites[0] = Image.createImage("/bosslava1.png");
                                sprites[1] = Image.createImage("/bosslava2.png");
                                sprites[3] = Image.createImage("/pbar.png");
                                world.advanceLoad(12800);
                                initParticles();
                                world.advanceLoad(12800);
                        }

                        world.unloadLoadBar();
                    }

                    if (levelDone) {
                        world.advanceLoad(progressStep);
                    }
                }

                System.gc();
            } catch (Exception loadError) {
                world.showError(("DIS" + loadError.toString()));
                return;
            }

            if (levelDone) {
                // One render is drawn while the load bar is still up, then the bar is removed.
                world.render();
                world.unloadLoadBar();
            }

            cameraX = 0;
            // The camera starts at the left edge and at the bottom of the level.
            cameraY = levelHeight - viewHeight;
            // Play starts at once when boofed is set, or when no world change happened and
            // playerPose is not 2. Otherwise the stage screen for the current world is shown
            // first.
            if (boofed || playerPose != 2 && !levelDone) {
                startTime = System.currentTimeMillis();
                mode = 4;
                phase = 3;
                if (!exiting) {
                    world.clearCommands();
                    // In MIDP, Command type 2 is BACK. It is given priority 2.
                    Command command = new Command("Pause", 2, 2);
                    world.menuCommands.addElement(command);
                    world.addCommand(command);
                }
            } else {
                loadStage(frameBase);
                phase = 1;
                uiState = 0;
                cameraLimit = -32768;
            }

            // These flags are cleared last because every branch above reads them.
            boofed = false;
            cameraMode = 0;
            levelDone = false;
            System.gc();
        }
    }

}
