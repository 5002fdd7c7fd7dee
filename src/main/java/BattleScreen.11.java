import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// World coordinates are fixed-point values with 8 fractional bits.
public class BattleScreen implements SpriteTables {
    /**
     * Shared game screen; updatePlayer calls stopMusic() and start(clearPlayer) on it when the
     * boss leaves the level, so it must be set before that can happen.
     */
    public static GameScreen game;

    public static long frameDelta;
    public static int screenWidth2;
    public static int screenHeight;
    public static int levelWidth;
    public static int levelHeight;

    public static int groundY;

    private static int stageTimer;
    private static int cameraX;
    private static int cameraY;
    private static long startTime;
    private static int ammo;

    private static int outroTimer;
    private static int baseY;
    private static int cameraShakeAmount;
    private static int cameraShakeTimer;

    public static byte phase;
    private static boolean loaded;

    private static Sprite defaultSprite;

    private static Actor[] players;
    private static Missile[] enemies;
    private static Actor player;

    private static int highScore;
    private static Image[] images;
    private static Sprite[] enemySprites;

    private static Hazard[] hazards;
    private static Decoration[] decorations;

    private static Effect2[] effects;
    private static Effect[] effects2;

    private static boolean hit;
    private static boolean active;

    /**
     * Draws the overlay parts and the 15 hazards, all cut from images[0]. Nothing is drawn while
     * the boss is in state 7 or 8. Each part uses a clip rectangle plus an offset draw, so only
     * one cell of the sheet shows. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private static void drawItems(Graphics g) {
        Actor actor = players[0];

        if (actor.getState() != 8 && actor.getState() != 7) {
            if (actor.getState() == 5 || actor.getState() == 6) {
                // Subtraction binds tighter than the shift, so this is (outroTimer - cameraX) >>
                // 8: world fixed-point to screen pixels.
                int center = outroTimer - cameraX >> 8;
                // Whole pixels of highScore, used as a segment count; zero draws nothing.
                int targetY = highScore >> 8;

                if (targetY != 0) {
                    // Swaps between two sheet cells every 32 ticks of the boss timer, giving a
                    // 64-tick blink cycle.
                    if (actor.getTimer() % 64 < 32) {
                        for (int i = 0; i < targetY; i++) {
                            // baseY is in whole pixels. It is shifted into fixed-point only after
                            // stacking 24-pixel segments upward, then turned into screen pixels.
                            // For example, baseY 200 and i 2 gives a world y of 152 px.
                            int py = (baseY - (i * 24) << 8) - cameraY >> 8;
                            g.setClip(center, py, 8, 24);
                            g.drawImage(images[0], center - 111, py - 78, 20);
                        }

                        // Cap sits 15 px below the top of the stacked segments, in fixed-point.
                        int outroY = (baseY - (targetY * 24) << 8) + (15 << 8);
                        int beamX = center - 15;
                        int beamY = outroY - cameraY >> 8;
                        g.setClip(beamX, beamY, 38, 13);
                        g.drawImage(images[0], beamX, beamY - 118, 20);

                        // Pulse sits 30 px above the bottom of the level, whatever the segment
                        // count.
                        int pulseY = levelHeight - (30 << 8) - cameraY >> 8;
                        int pulseX = beamX + 10;
                        g.setClip(pulseX, pulseY, 17, 10);
                        g.drawImage(images[0], pulseX - 111, pulseY - 20, 20);
                    } else {
                        for (int i2 = 0; i2 < targetY; i2++) {
                            int py2 = (baseY - (i2 * 24) << 8) - cameraY >> 8;
                            g.setClip(center, py2, 8, 24);
                            g.drawImage(images[0], center - 120, py2 - 78, 20);
                        }

                        int outroY2 = (baseY - (targetY * 24) << 8) + (15 << 8);
                        int beamX2 = center - 15;
                        int beamY2 = outroY2 - cameraY >> 8;
                        g.setClip(beamX2, beamY2, 38, 13);
                        g.drawImage(images[0], beamX2, beamY2 - 131, 20);

                        int pulseY2 = levelHeight - (30 << 8) - cameraY >> 8;
                        int pulseX2 = beamX2 + 10;
                        g.setClip(pulseX2, pulseY2, 17, 10);
                        g.drawImage(images[0], pulseX2 - 111, pulseY2 - 10, 20);
                    }
                }
            }

            // All 15 hazard slots are scanned; type -1 marks an empty slot.
            for (int z = 0; z < 15; z++) {
                int screenX = hazards[z].x - cameraX >> 8;
                int screenY = hazards[z].y - cameraY >> 8;

                if (hazards[z].type != -1) {
                    if (hazards[z].type == 0) {
                        if (actor.getTimer() % 64 < 32) {
                            g.setClip(screenX, screenY, 22, 11);
                            g.drawImage(images[0], screenX - 40, screenY - 121, 20);
                        } else {
                            g.setClip(screenX, screenY, 22, 11);
                            g.drawImage(images[0], screenX - 40, screenY - 132, 20);
                        }
                    } else if (hazards[z].type == 1) {
                        // Hazards of type 1 and 2 draw steadily until their timer passes 1280.
                        // After that they blink, drawn 8 ticks out of every 16.
                        if (hazards[z].timer <= 1280 || hazards[z].timer % 16 >= 8) {
                            g.setClip(screenX, screenY, 22, 11);
                            g.drawImage(images[0], screenX - 40, screenY - 121, 20);
                        }
                    } else if (hazards[z].type == 2) {
                        if (hazards[z].timer <= 1280 || hazards[z].timer % 16 >= 8) {
                            g.setClip(screenX, screenY, 22, 11);
                            g.drawImage(images[0], screenX - 40, screenY - 132, 20);
                        }
                    } else if (hazards[z].type == 3) {
                        if (actor.getTimer() % 64 < 32) {
                            g.setClip(screenX, screenY, 31, 20);
                            g.drawImage(images[0], screenX - 63, screenY - 119, 20);
                        } else {
                            g.setClip(screenX, screenY, 31, 20);
                            g.drawImage(images[0], screenX - 94, screenY - 119, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the boss for a new attack and rebuilds the 8-slot shot pool. Every slot starts free
     * (state -1). launchShots and updatePlayer index all 8 slots, so this must run first.
     */
    private static void initShots() {
        Actor actor = players[0];
        clearShots();

        actor.setState((byte) 0);
        actor.setVy(0);
        // The boss takes 16 hits before it is destroyed.
        ammo = 16;
        hit = false;
        decorations = new Decoration[8];

        for (int i = 0; i < 8; i++) {
            decorations[i] = new Decoration();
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
    private static void clearShots() {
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
    private static void launchShots(Actor player) {
        Object target = null;
        int count = 0;

        for (int i = 0; i < 8; i++) {
            Decoration shot = decorations[i];

            if (shot.state == -1) {
                shot.facing = player.getFacing();
                shot.state = 0;

                if (shot.facing == 0) {
                    shot.x = player.getX() + (43 << 8);
                } else {
                    shot.x = player.getX() + (29 << 8);
                }

                shot.y = player.getY() + (68 << 8);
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
    private static void updatePlayer() {
        Actor player = players[0];

        if (player.getState() == 4) {
            ;
        } else {
            player.addWait(frameDelta);
            player.tick(frameDelta);

            if (player.getAge() > 64) {
                player.addWait(0);

                if (player.getShots() > 1) {
                    player.tick(0);
                }
            }

            if (player.getState() == 3) {
                // Debris is spawned every 32 ticks of age while the boss falls after its last hit.
                if (player.getAge() % 32 == 0) {
                    spawnParticles(player.getX() + (48 << 8), player.getY() + (48 << 8), -1, nextStep(player) << 8);
                    spawnParticles(player.getX() + (48 << 8), player.getY() + (48 << 8), -1, nextStep(player) << 8);
                }

                // Falls at 150 px per 256 delta units (38400 is 150 << 8). All speeds follow this
                // pattern: a fixed-point rate times frameDelta, shifted right by 8.
                player.addY(38400L * frameDelta >> 8);

                // Once fully below the level, the stage moves to phase 5 and the clear sequence
                // starts. stageTimer, loaded and startTime are reset for that phase.
                if (player.getY() > levelHeight) {
                    player.setState((byte) 4);
                    phase = 5;
                    stageTimer = 0;
                    loaded = false;
                    startTime = System.currentTimeMillis();
                    game.stopMusic();
                    game.start(game.clearPlayer);
                }
            } else {
                int screenX;
                int screenY;
                int hitboxX;
                int hitboxBottom;
                int screenY2;
                int screenX3;
                int midY;
                int tailX;
                int tailBottom;
                int letterSizeY;

                switch (player.getState()) {
                    case 0:
                        // Reused as a flag: 1 means the boss hit a wall and must start its dive.
                        screenX = 0;

                        if (player.getFacing() == 0) {
                            // Patrols at 30 px per 256 delta units. At either wall it turns,
                            // always launches shots, and dives only while it has lives left.
                            player.moveLeft(7680L * frameDelta >> 8);

                            if (player.getX() < 0) {
                                player.setX(0);
                                player.setFacing((byte) 1);

                                if (player.getLives() > 0) {
                                    screenX = 1;
                                }

                                launchShots(player);
                            }
                        } else {
                            player.moveRight(7680L * frameDelta >> 8);

                            // The right limit keeps the 96-pixel-wide sprite inside the level.
                            if (player.getX() > levelWidth - (96 << 8)) {
                                player.setX(levelWidth - (96 << 8));
                                player.setFacing((byte) 0);

                                if (player.getLives() > 0) {
                                    screenX = 1;
                                }

                                launchShots(player);
                            }
                        }

                        if (screenX != 0) {
                            player.setFrame(0);
                            player.setState((byte) 1);
                            // The timer is loaded with the current Y on entry to the new state.
                            player.setTimer(player.getY());
                        }
                        break;
                    case 1:
                        if (player.getTimer() > 256) {
                            player.addY(12800L * frameDelta >> 8);

                            // 36864 is 144 << 8. The boss descends at most 144 px below baseY,
                            // then rises back the same distance above it in state 2.
                            if (player.getY() - player.getBaseY() > 36864) {
                                player.setY(player.getBaseY() + 36864);
                                player.setFrame(0);
                                player.setState((byte) 2);
                                player.setTimer(player.getY());
                            }
                        }
                        break;
                    case 2:
                        player.moveUp(12800L * frameDelta >> 8);

                        if (player.getBaseY() - player.getY() > 36864) {
                            player.setY(player.getBaseY() - 36864);
                            player.setFrame(0);
                            player.setState((byte) 0);
                            player.setVy(0);
                        }
                        break;
                }

                // When not recently hit, the body box is tested against the player and the
                // missiles. The box depends on the frame: frame 0 covers 64x68 px at (16,9), other
                // frames 92x60 px at (2,13).
                if (!hit) {
                    if (player.getFrame() == 0) {
                        screenX = player.getX() + (16 << 8);
                        screenY = player.getY() + (9 << 8);
                        hitboxX = screenX + (64 << 8);
                        hitboxBottom = screenY + (68 << 8);
                    } else {
                        screenX = player.getX() + (2 << 8);
                        screenY = player.getY() + (13 << 8);
                        hitboxX = screenX + (92 << 8);
                        hitboxBottom = screenY + (60 << 8);
                    }

                    if (BattleScreen.player.getState() != -1) {
                        screenY2 = BattleScreen.player.getX() + (11 << 8);
                        screenX3 = BattleScreen.player.getY() + (18 << 8);

                        // Axis-aligned overlap test. The player box is 10x14 px at offset (11,18).
                        if (screenY2 <= hitboxX && screenX <= screenY2 + 10 * 256 && screenX3 <= hitboxBottom && screenY <= screenX3 + 14 * 256) {
                            killPlayer();
                        }
                    }

                    Object target2 = null;

                    // At most one missile can hurt the boss per frame, because of the break below.
                    for (int i = 0; i < 16; i++) {
                        Missile enemy = enemies[i];

                        if (enemy.getState() == 0) {
                            int screenX5 = enemy.getX() + (11 << 8);
                            int sourceY = enemy.getY() + (11 << 8);

                            if (screenX5 <= hitboxX && screenX <= screenX5 + 9 * 256 && sourceY <= hitboxBottom && screenY <= sourceY + 12 * 256) {
                                ammo--;

                                if (ammo <= 0) {
                                    // The last hit switches to the falling state, spawns an
                                    // explosion and awards 20000 points.
                                    player.setState((byte) 3);

                                    spawnShot(player.getX() + (32 << 8), player.getY() + (32 << 8), (byte) 21);
                                    addScore(20000);
                                }

                                // Starts a window in which no new hits register; it ends once
                                // hitTime passes 64.
                                hit = true;
                                player.setHitTime(0);
                                enemy.setType((byte) 0);
                                enemy.setState((byte) 1);
                                // The missile that hit is set to state 1 with timer 8, so it stops
                                // counting as live (state 0) for collisions.
                                enemy.setTimer((byte) 8);
                                break;
                            }
                        }
                    }
                } else {
                    player.addHitTime(frameDelta);

                    if (player.getHitTime() > 64) {
                        hit = false;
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
                                midY = (int) (6 * 2560 * frameDelta >> 8);
                                shot.x = (int) (shot.x - midY);

                                if (shot.x < -8192) {
                                    shot.state = -1;
                                }
                            } else {
                                midY = (int) (6 * 2560 * frameDelta >> 8);
                                shot.x = (int) (shot.x + midY);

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
                                    screenY2 = (int) (10 * 2560 * frameDelta >> 8);

                                    shot.y = (int) (shot.y + screenY2);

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

                                            if (BattleScreen.player.getX() + (16 << 8) < shot.x + (11 << 8)) {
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
                                        letterSizeY = (int) (9 * 2560 * frameDelta >> 8);
                                        shot.x = (int) (shot.x - letterSizeY);

                                        if (shot.x < -8192) {
                                            shot.state = -1;
                                        }
                                    } else {
                                        letterSizeY = (int) (9 * 2560 * frameDelta >> 8);
                                        shot.x = (int) (shot.x + letterSizeY);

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
                                midY = shot.x + 2048;
                                tailX = shot.y + (13 << 8);
                                tailBottom = midY + (14 << 8);
                                hitboxBottom = tailX + (16 << 8);
                                Object target = null;

                                for (int j = 0; j < 16; j++) {
                                    Missile enemy = enemies[j];

                                    if (enemy.getState() == 0) {
                                        int rightX = enemy.getX() + (11 << 8);
                                        int lowerY = enemy.getY() + (11 << 8);

                                        if (rightX <= tailBottom && midY <= rightX + 9 * 256 && lowerY <= hitboxBottom && tailX <= lowerY + 12 * 256) {
                                            shot.state = 3;
                                            enemy.setType((byte) 0);
                                            enemy.setState((byte) 1);
                                            enemy.setTimer((byte) 8);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                midY = shot.x;
                                tailX = shot.y;
                                tailBottom = midY + (23 << 8);
                                hitboxBottom = tailX + (22 << 8);
                            }

                            if (BattleScreen.player.getState() != -1) {
                                screenY2 = BattleScreen.player.getX() + (11 << 8);
                                screenX3 = BattleScreen.player.getY() + (18 << 8);

                                if (screenY2 <= tailBottom && midY <= screenY2 + 10 * 256 && screenX3 <= hitboxBottom && tailX <= screenX3 + 14 * 256) {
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
    private static void drawScene(Graphics g) {
        Actor player = players[0];

        if (player.getState() == 4) {
            ;
        } else {
            int screenX = player.getX() - cameraX >> 8;
            int screenY = player.getY() - cameraY >> 8;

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
                            g.drawImage(images[1], screenX2 - shot.frame * 23, screenY2 - 75, 20);
                        } else {
                            ;
                        }
                    } else if (shot.state == 2) {
                        int screenX3 = shot.x - cameraX >> 8;
                        int screenY3 = shot.y - cameraY >> 8;

                        g.setClip(screenX3, screenY3, 32, 32);

                        if (shot.facing == 0) {
                            // Transform 2 is Sprite.TRANS_MIRROR, used for shots facing 0.
                            enemySprites[2].setTransform(2);
                        } else {
                            enemySprites[2].setTransform(0);
                        }

                        enemySprites[2].setFrame(shot.frame);
                        enemySprites[2].setPosition(screenX3, screenY3);
                        enemySprites[2].paint(g);
                    } else if (shot.state >= 3) {
                        int screenX4 = shot.x - cameraX >> 8;
                        int screenY4 = shot.y - cameraY >> 8;

                        g.setClip(screenX4, screenY4, 32, 32);

                        if (shot.facing == 0) {
                            defaultSprite.setTransform(2);
                        } else {
                            defaultSprite.setTransform(0);
                        }

                        defaultSprite.setFrame(shot.frame);
                        defaultSprite.setPosition(screenX4, screenY4);
                        defaultSprite.paint(g);
                    }
                }
            }

            // The held shot shows only while patrolling or rising, at the same hand offset
            // launchShots uses.
            if (player.getState() == 0 || player.getState() == 2) {
                if (player.getFacing() == 0) {
                    int handX = screenX + 43;
                    int handY = screenY + 68;
                    g.setClip(handX, handY, 23, 26);
                    g.drawImage(images[1], handX, handY - 75, 20);
                } else {
                    int handX2 = screenX + 29;
                    int handY2 = screenY + 68;
                    g.setClip(handX2, handY2, 23, 26);
                    g.drawImage(images[1], handX2, handY2 - 75, 20);
                }
            } else {
                ;
            }

            // After a hit, the hurt sprite is shown instead of the animated one until the hit
            // window ends.
            if (hit) {
                g.setClip(screenX, screenY, 96, 75);

                if (player.getFacing() == 0) {
                    enemySprites[1].setTransform(0);
                } else {
                    enemySprites[1].setTransform(2);
                }

                enemySprites[1].setFrame(0);
                enemySprites[1].setPosition(screenX, screenY);
                enemySprites[1].paint(g);
            } else {
                g.setClip(screenX, screenY, 96, 75);

                if (player.getFacing() == 0) {
                    enemySprites[0].setTransform(0);
                } else {
                    enemySprites[0].setTransform(2);
                }

                enemySprites[0].setFrame(player.getFrame());
                enemySprites[0].setPosition(screenX, screenY);
                enemySprites[0].paint(g);
            }

            // While the boss dives or rises, the area below groundY is filled black, so the part
            // of the sprite below the ground is hidden.
            if ((player.getState() == 1 || player.getState() == 2) && screenHeight > groundY) {
                g.setClip(0, 0, screenWidth2, screenHeight);
                g.setColor(0);
                g.fillRect(0, groundY, screenWidth2, screenHeight - groundY);
            }
        }
    }

    /**
     * Rebuilds the effect pools, 24 and 8 slots, all free (state -1). It also resets the boss: 16
     * hits, nudged 2 px left (512), state 0.
     */
    private static void initParticles() {
        Actor player = players[0];
        clearParticles();

        effects = new Effect2[24];

        for (int i = 0; i < 24; i++) {
            effects[i] = new Effect2();
            effects[i].vy = 0;
            effects[i].life = 0;
            effects[i].vx = 0;
            effects[i].y = 0;
            effects[i].animTimer = 0;
            effects[i].x = 0;
            effects[i].type = 2;
            effects[i].state = -1;
            effects[i].frame = 0;
        }

        effects2 = new Effect[8];

        for (int i = 0; i < 8; i++) {
            effects2[i] = new Effect();
            effects2[i].x = 0;
            effects2[i].timer = 0;
            effects2[i].frame = 0;
            effects2[i].y = 0;
            effects2[i].kind = 0;
            effects2[i].speed = 0;
            effects2[i].state = -1;
        }

        active = false;
        ammo = 16;
        cameraShakeAmount = 0;
        cameraShakeTimer = player.getY();
        player.moveLeft(512);
        player.setState((byte) 0);
        player.setVy(1);
    }

    /**
     * Drops both effect pools so the collector can reclaim them; both arrays are null afterwards.
     */
    private static void clearParticles() {
        if (effects != null) {
            for (int i = 0; i < 24; i++) {
                effects[i] = null;
            }
        }

        effects = null;

        if (effects2 != null) {
            for (int i = 0; i < 8; i++) {
                effects2[i] = null;
            }
        }

        effects2 = null;
        System.gc();
    }
}
