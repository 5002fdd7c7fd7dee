import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and updates one battle scene from static state, so only one instance of this screen can be
 * active at a time. players[0] is the vehicle being fought, while player is the actor the hazards
 * can hit.
 */
public class BattleScreen implements SpriteTables {

    public static GameScreen game;
    public static long frameDelta; // Delta between 2 frames
    public static int viewHeight; // Playfield height
    public static int screenWidth2; // Screen width
    public static int screenHeight; // Screen height
    public static int levelWidth; // Current level width
    public static int levelHeight; // Current level height
    public static int levelWidth2;
    public static int groundY; // Current ground Y
    public static byte phase;
    private static int hudHeight;
    private static Image[] images;
    private static Hazard[] hazards;
    private static Missile[] enemies;
    private static int stageTimer;
    private static Actor[] players;
    private static boolean loaded;
    private static long startTime;
    private static int cameraX; // Level view origin
    private static int cameraY;
    private static int highScore;
    private static int baseY;
    private static int outroTimer;
    private static int introTimer;
    private static boolean crashed; // True when car crashed
    private static Particle[] particles;
    private static int groundY2;
    private static boolean flipped;
    private static byte animFrame;
    private static int dustLevel;
    private static int mapX;
    private static int mapY;
    private static int ammo;
    private static Actor player;
    private static int maxHitPoints;
    private static boolean leftDoorOpen;
    private static int leftHits;
    private static boolean invulnerable;
    private static int bounceOffset;

    /**
     * Draws the vehicle from several atlas cuts. Each piece is drawn by clipping to its size and
     * then shifting the image left or up by the piece's offset inside the atlas. Nothing is drawn
     * in state 7.
     */
    private static void drawVehicle(Graphics g) {

        int doorDiff;
        int X, Y, offX, offY;
        int leftFrontX, rightFrontX, frontY;
        Actor a = players[0];

        if (Actor.getState(a) == 7) {
            return;
        }

        // Positions are fixed point with 8 fractional bits: subtracting the camera origin and
        // shifting right by 8 gives whole screen pixels, e.g. 0x1A00 - 0x0200 = 0x1800 gives 24
        // px.
        X = (Actor.getX(a) - cameraX) >> 8;
        Y = (Actor.getY(a) - cameraY) >> 8;

        // Doors Y offset
        doorDiff = (bounceOffset >> 1) >> 8;

        // Front parts X and Y
        leftFrontX = X + 1;
        rightFrontX = X + 52;
        frontY = Y + 38 + (bounceOffset >> 8);

        // Left door back
        if (leftHits < 10) {
            if (leftDoorOpen) {
                g.setClip(X - 3, Y + 11 + doorDiff, 17, 41);
                g.drawImage(images[1], X - 3, Y + 11 + doorDiff, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(X - 3, Y + 11 + doorDiff, 17, 41);
                g.drawImage(images[0], (X - 3) - 128, Y + 11 + doorDiff, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Right door back
        if (maxHitPoints < 10) {
            if (invulnerable) {
                g.setClip(X + 79, Y + 11 + doorDiff, 17, 41);
                g.drawImage(images[1], (X + 79) - 17, Y + 11 + doorDiff, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(X + 79 - 1, Y + 11 + doorDiff, 17, 41);
                g.drawImage(images[0], (X + 79 - 1) - 144, Y + 11 + doorDiff, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Chassis
        g.setClip(X, Y, 92, 71);
        g.drawImage(images[0], X, Y, Graphics.TOP | Graphics.LEFT);

        // At damage 2 and above the door fronts and the particles are skipped.
        if (Actor.getDamage(a) < 2) {

            // Left door front
            if (leftHits < 10) {
                if (Actor.getState(a) == 2) {
                    g.setClip(leftFrontX, frontY, 34, 32);
                    g.drawImage(images[0], leftFrontX - 92, frontY, Graphics.TOP | Graphics.LEFT);
                } else if (leftDoorOpen) {
                    g.setClip(leftFrontX, frontY, 39, 32);
                    g.drawImage(images[1], leftFrontX - 34, frontY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(leftFrontX, frontY, 39, 32);
                    g.drawImage(images[0], (leftFrontX - 129), frontY - 41, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Right door front
            if (maxHitPoints < 10) {
                if (Actor.getState(a) == 2) {
                    g.setClip(rightFrontX + 5, frontY, 34, 32);
                    g.drawImage(images[0], (rightFrontX + 5) - 92, frontY - 32, Graphics.TOP | Graphics.LEFT);
                } else if (invulnerable) {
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

                    switch (particles[i].type) {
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

        // State 6 adds a two-frame overlay anchored at groundY2 rather than at the actor, and
        // switches frames every 32 ticks of the animation timer. This particle pass has no
        // on-screen filter.
        if (Actor.getState(a) == 6) {

            X -= 18;
            Y = (groundY2 - cameraY) >> 8;
            Y += 31;

            if ((Actor.getAnimTimer(a) % 64) < 32) {
                g.setClip(X, Y, 128, 48);
                g.drawImage(images[1], X, Y - 89, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(X, Y, 128, 48);
                g.drawImage(images[1], X, Y - 41, Graphics.TOP | Graphics.LEFT);
            }

            for (int i = 0; i < 12; i++) {
                offX = (particles[i].x - cameraX) >> 8;
                offY = (particles[i].y - cameraY) >> 8;

                switch (particles[i].type) {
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
     * Draws the effect at mapX/mapY. Nothing is drawn in states 6 and 7. animFrame selects between
     * the plain sprite, the sprite with dust trails, and an extra overlay.
     */
    private static void drawEffects(Graphics g) {

        int X, Y;
        int spring;
        Actor a = players[0];

        if ((Actor.getState(a) == 6) || (Actor.getState(a) == 7)) {
            return;
        }

        X = (mapX - cameraX) >> 8;
        Y = (mapY - cameraY) >> 8;

        if (animFrame >= 1) {
            if (flipped) {
                g.setClip(X, Y, 37, 37);
                g.drawImage(images[0], X - 75, Y - 71, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(X, Y, 37, 37);
                g.drawImage(images[0], X - 37, Y - 71, Graphics.TOP | Graphics.LEFT);
            }

            if (animFrame >= 2) {
                // Particles are read in groups of three (i, i+1, i+2) across all 12 slots. The
                // outer two of each group only appear once dustLevel passes 64*32 or 128*32
                // respectively.
                for (int i = 0; i < 12; i += 3) {

                    if (dustLevel > 128 * 32) {
                        spring = (particles[i + 2].x - cameraX) >> 8;
                        // Y is reused here and ends up holding the last particle's row. The
                        // overlay check after the branch therefore draws relative to that row, not
                        // the effect's own row.
                        Y = (particles[i + 2].y - cameraY) >> 8;
                        g.setClip(spring, Y, 15, 15);
                        g.drawImage(images[0], spring, Y - 108, Graphics.TOP | Graphics.LEFT);
                    }
                    if (dustLevel > 64 * 32) {
                        spring = (particles[i + 1].x - cameraX) >> 8;
                        Y = (particles[i + 1].y - cameraY) >> 8;
                        g.setClip(spring, Y, 15, 15);
                        g.drawImage(images[0], spring - 15, Y - 108, Graphics.TOP | Graphics.LEFT);
                    }

                    spring = (particles[i].x - cameraX) >> 8;
                    Y = (particles[i].y - cameraY) >> 8;
                    g.setClip(spring, Y, 15, 15);
                    g.drawImage(images[0], spring - 30, Y - 108, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            if (flipped) {
                g.setClip(X, Y, 37, 37);
                g.drawImage(images[0], X - 75, Y - 71, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(X, Y, 37, 37);
                g.drawImage(images[0], X, Y - 71, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (animFrame < 2) {
            g.setClip(X + 11, Y + 11, 15, 15);
            g.drawImage(images[0], X + 11 - 30, Y + 11 - 108, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * Rebuilds all 15 hazards as inactive (state -1) and restarts the actor in its rise state 0.
     * The actor's current Y is kept in introTimer as the rest height that the intro and outro
     * movement refer to.
     */
    private static void resetLevel2() {

        Actor a;

        clearHazards();

        a = players[0];
        Actor.setStateTimer(a, 0);
        Actor.setState(a, (byte) 0);
        ammo = 16;
        crashed = false;
        introTimer = Actor.getY(a);
        // 20 << 10 is 20480, which is 80 px in the 8-bit fixed-point units.
        Actor.setX(a, (20 << 10));
        Actor.setSpawnY(a, (5600 + 1824));
        outroTimer = 0;
        baseY = 0;
        highScore = 0;
        hazards = new Hazard[15];
        for (int i = 0; i < 15; i++) {
            hazards[i] = new Hazard();
            hazards[i].state = -1;
            hazards[i].timer = 0;
            hazards[i].y = 0;
            hazards[i].x = 0;
        }
    }

    /**
     * Drops every hazard reference and the array itself, then asks for a collection. Callers must
     * allocate hazards again before updateGame indexes it.
     */
    private static void clearHazards() {

        Actor a = players[0];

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
    private static void updateGame() {

        Actor a = players[0];

        int offX;
        int offY;
        int offX2;
        int offY2;
        int offX3;
        int offY3;
        int offX4;
        int offY4;
        Missile m;

        if (groundY > screenHeight) {
            cameraY = levelHeight - viewHeight;
        }

        // The state timer advances before the state-8 return, so it keeps counting even after the
        // sequence has ended.
        Actor.advanceStateTimer(a, frameDelta);

        if (Actor.getState(a) == 8) {
            return;
        }

        // Crash !
        if (crashed || (Actor.getState(a) == 7)) {

            Actor.advanceAnimTimer(a, frameDelta);

            if (Actor.getAnimTimer(a) > 128) {
                crashed = false;
            }
        }

        if ((Actor.getState(a) != 7) && (Actor.getState(a) != 8)) {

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
                            offX3 = (Actor.getX(player) + 11 * 256);
                            offY3 = (Actor.getY(player) + 18 * 256);
                            offX4 = offX3 + 10 * 256;
                            offY4 = offY3 + 14 * 256;

                            // Standard inclusive overlap test between two boxes: the hazard box is
                            // 22x11 px and the player box is 10x14 px, placed 11 px right and 18
                            // px down from the player's position.
                            if ((offX3 <= offX) && (offX2 <= offX4) && (offY3 <= offY) && (offY2 <= offY4)) {
                                killPlayer();
                                hazards[i].state = 3;
                            }
                        }

                        m = null;
                        for (int j = 0; j < 8 * 2; j++) {
                            m = enemies[j];
                            // Only the first missile found in state 0 that overlaps takes the hit,
                            // because of the break. That hit knocks the hazard into state 3.
                            if (Missile.getState(m) != -1 && Missile.getState(m) == 0) {
                                offX3 = (Missile.getX(m) + 11 * 256);
                                offY3 = (Missile.getY(m) + 11 * 256);
                                offX4 = offX3 + 9 * 256;
                                offY4 = offY3 + 12 * 256;

                                if ((offX3 <= offX) && (offX2 <= offX4) && (offY3 <= offY) && (offY2 <= offY4)) {
                                    hazards[i].state = 3;
                                    Missile.setState(m, (byte) 0);
                                    Missile.setHit(m, (byte) 1);
                                    Missile.setTimer(m, (byte) 8);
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
                            if ((Actor.getState(a) == 1) || (Actor.getState(a) == 2)) {
                                offX3 = (Actor.getX(a) + 9 * 256);
                                offY3 = (Actor.getY(a) + 9 * 256);
                                offX4 = offX3 + 86 * 256;
                                offY4 = offY3 + 30 * 256;
                                offX2 = hazards[i].x;
                                offY2 = hazards[i].y;
                                offX = offX2 + 22 * 256;
                                offY = offY2 + 11 * 256;

                                if ((offX3 <= offX) && (offX2 <= offX4) && (offY3 <= offY) && (offY2 <= offY4)) {
                                    hazards[i].state = -1;
                                    crashed = true;
                                    Actor.setAnimTimer(a, 0);

                                    ammo--;
                                    // When the count reaches zero the actor switches to its defeat
                                    // state 7, fires effect 20 and awards 15000 points.
                                    if (ammo <= 0) {
                                        Actor.setState(a, (byte) 7);
                                        spawnShot((Actor.getX(a) + 34 * 256), (Actor.getY(a) + 14 * 256), (byte) 20);
                                        addScore(15000);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (Actor.getState(a) == 0) {

            Actor.moveUp(a, ((frameDelta * 48 * 256) >> 8));

            // The actor rises until it reaches introTimer, and is then snapped to it exactly so a
            // large frame delta cannot overshoot.
            if (introTimer - Actor.getY(a) >= 0) {

                Actor.setY(a, introTimer);
                Actor.setState(a, (byte) 1);
                Actor.setStateTimer(a, 0);
            }
        } else if (Actor.getState(a) == 1) {

            if (Actor.getStateTimer(a) > 1024) {
                Actor.setStateTimer(a, 0);
                Actor.setState(a, (byte) 2);
            }
        } else if (Actor.getState(a) == 2) {
            Actor.setState(a, (byte) 3);
        } else if (Actor.getState(a) == 3) {

            Actor.moveDown(a, ((frameDelta * 48 * 256) >> 8));

            // The actor sinks 20*1024 units, which is 80 px, below its rest height before it is
            // snapped and moves on to state 4.
            if (((introTimer + 20 * 1024) - Actor.getY(a)) <= 0) {
                Actor.setY(a, (introTimer + 20 * 1024));
                Actor.setState(a, (byte) 4);
                Actor.setStateTimer(a, 0);
            }
        } else if (Actor.getState(a) == 4) {

            if (Actor.getStateTimer(a) > 256) {

                // The column's X is the sum of two random steps, clamped to between 8 px and
                // levelWidth2 - 23 px, then moved into fixed point. baseY is in whole pixels, 48
                // px above the ground.
                outroTimer = nextStep(a);
                outroTimer += nextStep(a);
                if (outroTimer < 8) {
                    outroTimer = 0;
                }
                if (outroTimer > levelWidth2 - 23) {
                    outroTimer = levelWidth2 - 23;
                }

                outroTimer <<= 8;
                baseY = groundY - 48;
                // highScore here is the column height with 8 fractional bits: 256 is one segment
                // and the cap of 8*256 is eight segments.
                highScore = 256;
                Actor.setState(a, (byte) 5);
                Actor.setStateTimer(a, 0);
                Actor.setCounter(a, 0);
            }
        } else if (Actor.getState(a) == 5) {

            // Check player hit by the column
            if (Actor.getState(player) != -1) {
                // Each segment of the column is 8x11 px and stacks 24 px higher than the one below
                // it. Touching any segment kills the player, and every segment that overlaps calls
                // killPlayer again in the same frame.
                int count = (highScore) >> 8;
                offX3 = (Actor.getX(player) + 11 * 256);
                offY3 = (Actor.getY(player) + 18 * 256);
                offX4 = offX3 + 10 * 256;
                offY4 = offY3 + 14 * 256;

                for (int i = 0; i < count; i++) {
                    offY = baseY - (i * 24);
                    offY <<= 8;

                    offX = outroTimer;
                    offX2 = offX + 8 * 256;
                    offY2 = offY + 11 * 256;

                    if ((offX3 <= offX2) && (offX <= offX4) && (offY3 <= offY2) && (offY <= offY4)) {
                        killPlayer();
                    }
                }
            }

            // While the column is still one segment high it grows at 8 px per delta unit. Once it
            // is taller it waits until the state timer passes 512, then grows at 24 px per delta
            // unit.
            if (highScore > 256) {

                if (Actor.getStateTimer(a) > 512) {

                    highScore += ((frameDelta * 24 * 256 >> 8));
                    if (highScore > 8 * 256) {
                        highScore = 8 * 256;
                    }

                    if (Actor.getStateTimer(a) > 768) {
                        Actor.setState(a, (byte) 6);
                        Actor.setStateTimer(a, 0);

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
                                hazards[i].y = -(14 + nextStep(a) + nextStep(a) + nextStep(a)) << 8;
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

                highScore += ((frameDelta * 8 * 256 >> 8));
                if (highScore > 8 * 256) {
                    highScore = 8 * 256;
                }
            }
        } else if (Actor.getState(a) == 6) {

            // Check player hit by the column
            if (Actor.getState(player) != -1) {
                int count = (highScore) >> 8;
                offX3 = (Actor.getX(player) + 11 * 256);
                offY3 = (Actor.getY(player) + 18 * 256);
                offX4 = offX3 + 10 * 256;
                offY4 = offY3 + 14 * 256;

                for (int i = 0; i < count; i++) {
                    offY = baseY - (i * 24);
                    offY <<= 8;

                    offX = outroTimer;
                    offX2 = offX + 8 * 256;
                    offY2 = offY + 11 * 256;

                    if ((offX3 <= offX2) && (offX <= offX4) && (offY3 <= offY2) && (offY <= offY4)) {
                        killPlayer();
                    }
                }
            }

            // The column shrinks and is clamped at zero. After 1024 ticks the loop restarts from
            // state 0.
            highScore -= ((frameDelta * 24 * 256 >> 8));
            if (highScore < 0) {
                highScore = 0;
            }

            if (Actor.getStateTimer(a) > 1024) {
                Actor.setStateTimer(a, 0);
                Actor.setState(a, (byte) 0);
            }
        } else if (Actor.getState(a) == 7) {

            Actor.moveDown(a, ((frameDelta * 32 * 256) >> 8));

            if (((introTimer + 20 * 1024) - Actor.getY(a)) <= 0) {
                Actor.setY(a, (introTimer + 20 * 1024));
                Actor.setState(a, (byte) 8);
                Actor.setStateTimer(a, 0);

                phase = 5;
                stageTimer = 0;
                loaded = false;
                startTime = System.currentTimeMillis();

                game.stopMusic();
                game.playMusic(game.clearPlayer);
            }

            // Debris only spawns on frames where the animation timer is an exact multiple of 32,
            // so it depends on how the frame delta steps the timer.
            if ((Actor.getAnimTimer(a) % 32) == 0) {
                spawnParticles(26624, 41984, -1, (nextStep(a) << 8));
                spawnParticles(26624, 41984, -1, (nextStep(a) << 8));
            }
        }
    }

    /**
     * Draws the car body in its normal or crashed frame, along with the blinking light, the facing
     * indicator, the timed flash in state 1 and the trapdoor during vertical moves.
     */
    private static void drawCar(Graphics g) {

        int X, Y;
        int offX, offY;
        int offY2;
        Actor a = players[0];

        if (Actor.getState(a) == 8) {
            return;
        }

        X = (Actor.getX(a) - cameraX) >> 8;
        Y = (Actor.getY(a) - cameraY) >> 8;

        // Chassis
        if (crashed) {
            g.setClip(X, Y, 111, 51);
            g.drawImage(images[0], X, Y - 67, Graphics.TOP | Graphics.LEFT);
        } else {

            g.setClip(X, Y, 111, 51);
            g.drawImage(images[0], X, Y, Graphics.TOP | Graphics.LEFT);

            // Blinking part
            if ((Actor.getStateTimer(a) % 64) < 32) {
                offX = X + 51;
                offY = Y + 38;
                g.setClip(offX, offY, 23, 13);
                g.drawImage(images[0], offX - 92, offY - 51, Graphics.TOP | Graphics.LEFT);
            }

            // Faces left or right depending on the player's position
            if ((Actor.getX(player) + 16 * 256) < ((levelWidth >> 1) - (16 * 256))) {
                offX = X + 21;
                offY = Y + 20;
                g.setClip(offX, offY, 12, 12);
                g.drawImage(images[0], offX - 12, offY - 51, Graphics.TOP | Graphics.LEFT);
            } else if ((Actor.getX(player) + 16 * 256) > ((levelWidth >> 1) + (16 * 256))) {
                offX = X + 21;
                offY = Y + 20;
                g.setClip(offX, offY, 12, 12);
                g.drawImage(images[0], offX - 24, offY - 51, Graphics.TOP | Graphics.LEFT);
            }

            if (Actor.getState(a) == 1 && Actor.getStateTimer(a) > 512) {
                offX = X;
                offY = Y + 32;
                // The flash uses two frames: before state-timer 640 it shows one frame, and from
                // then until state 1 ends it shows the other.
                if (Actor.getStateTimer(a) < 640) {
                    g.setClip(offX, offY, 28, 16);
                    g.drawImage(images[0], offX - 36, offY - 51, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(offX, offY, 28, 16);
                    g.drawImage(images[0], offX - 64, offY - 51, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Trapdoor opening
        if ((Actor.getState(a) == 0) || (Actor.getState(a) == 3) || (Actor.getState(a) == 7)) {
            // The trapdoor is pinned to the rest height introTimer rather than to the moving car,
            // 30 px below it.
            offY2 = (introTimer - cameraY) >> 8;
            offY2 += (30);

            if (Actor.getY(a) < levelHeight) {
                if ((Actor.getStateTimer(a) % 64) < 32) {
                    g.setClip(X, offY2, 122, 33);
                    g.drawImage(images[1], X, offY2, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(X, offY2, 122, 33);
                    g.drawImage(images[1], X, offY2 - 33, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Black out the area below the ground
            if (screenHeight > groundY) {
                g.setClip(0, 0, BattleScreen.screenWidth2, BattleScreen.screenHeight);
                g.setColor(0x000000);
                g.fillRect(0, groundY, BattleScreen.screenWidth2, BattleScreen.screenHeight - groundY);
            }
        }
    }

}
