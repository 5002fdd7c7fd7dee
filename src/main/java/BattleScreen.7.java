import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements SpriteTables
{
    public static GameScreen game;

    /** Time step of the current frame. */
    public static long frameDelta;

    public static int levelWidth;
    public static int levelWidth2;
    public static int groundY;

    private static short[] scoreTable = {100, 100, 200, 300, 300, 400, 400, 500, 600, 700, 800, 900, 900, 900, 1000, 1500};

    private static Image particleImage;

    public static Image[] hudImages;

    private static int[] blockRects;
    private static int[] barriers;

    private static Enemy[] enemies2;
    private static Pickup[] pickups;
    private static Burst[] bursts;

    private static int cameraX;
    private static int cameraY;

    private static Actor player;
    private static byte lives;
    private static int goldAmount;
    private static int comboCount;
    private static int bonusValue;
    private static int hardMode;
    private static int difficulty;

    public static void updatePlayer(Actor p)
    {
        // State indexes an eight-entry row in the sprite tables, so state 2 reads entries 16 to 23
        // of tileSizes, tileFlags and frameCounts.
        int n = Actor.getState(p) << 3;

        if (Actor.getSprite(p) == null) {
            return;
        }

        if (Actor.getType(p) != 8 && Actor.getType(p) != -1)
        {
            // types 12 and 13 also run the walking logic below
            boolean walking = false;

            switch (Actor.getType(p))
            {
                case 12:
                    walking = true;
                    break;
                case 13:
                {
                    boolean flag = true;

                    if (Actor.getState(p) == 7)
                    {
                        flag = false;

                        Actor.advanceTimer(p, frameDelta);

                        if (Actor.getTimer(p) > 128)
                            flag = true;
                    }

                    if (flag)
                    {
                        // frameDelta times a per-state speed, shifted right by 8, scales the speed
                        // by the frame time. For example, a delta of 512 and a speed of 3 gives 3
                        // * 2, which is 6.
                        Actor.advanceDrop(p, frameDelta * (tileSizes[n + 1]) >> 8);

                        // The low 16 bits of tileFlags entry 7 hold the drop distance. Once the
                        // actor is that far below its origin, it switches to state 12.
                        if (Actor.getY(p) - Actor.getOriginY(p) > (tileFlags[n + 7] & 0xFFFF))
                        {
                            Actor.setState(p, (byte) 12);
                            Actor.setSpeed(p, 1);
                            setUnitState(p, frameCounts[n + 0]);
                        }
                    }
                    walking = true;
                    break;
                }
                case 14:
                {
                    Actor.advanceRise(p, frameDelta * tileSizes[n + 1] >> 8);
                    // The rise stops once it passes the target Y, and the actor is snapped exactly
                    // onto that target.
                    if (Actor.getTargetY(p) - Actor.getY(p) > 0)
                    {
                        Actor.setY(p, Actor.getTargetY(p));
                        Actor.setState(p, (byte) 12);
                        setUnitState(p, frameCounts[n + 0]);
                    }

                    if (Actor.getDirection(p) == 0) // left
                        Actor.advanceX(p, frameDelta * tileSizes[n + 0] >> 8);
                    else if (Actor.getDirection(p) == 1) // right
                        Actor.advanceY(p, frameDelta * tileSizes[n + 0] >> 8);
                    break;
                }
                default:
                    break;
            }

            if (walking)
            {
                boolean flag = true;

                Actor.advanceTimer(p, frameDelta);

                if ((Actor.getState(p) != 12) && (Actor.getState(p) != 16))
                {
                    // In phase 1, after 350 time units outside states 12 and 16, the actor
                    // switches to state 14. The timer is reused to hold the Y it started rising
                    // from.
                    if (Actor.getPhase(p) == 1) {
                        if (Actor.getTimer(p) > 350) {
                            Actor.setState(p, (byte) 14);
                            Actor.setTimer(p, Actor.getY(p));
                            Actor.setSpeed(p, 0);
                            setUnitState(p, frameCounts[n + 2]);
                        }
                    }
                }

                if (Actor.getState(p) == 7)
                {
                    if (Actor.getTimer(p) < 128) {
                        flag = false;
                    }
                }

                if (flag)
                {
                    if (Actor.getDirection(p) == 0) {
                        Actor.advanceX(p, frameDelta * tileSizes[n + 0] >> 8);
                    } else if (Actor.getDirection(p) == 1) {
                        Actor.advanceY(p, frameDelta * tileSizes[n + 0] >> 8);
                    }
                }
            }

            if (Actor.getDirection(p) == 0) // left
            {
                // Positions are fixed point with 8 fraction bits, so (1 << 8) * 8 is 8 pixels. The
                // actor is held 8 pixels inside the left edge and turned to face right.
                if ((Actor.getX(p) + Actor.getOffsetX(p)) < ((1 << 8) * 8)) {
                    Actor.setX(p, ((1 << 8) * 8) - Actor.getOffsetX(p));
                    Actor.setDirection(p, (byte) 1); // right
                }
            }
            else if (Actor.getDirection(p) == 1) // right
            {
                // This mirrors the left bound: the right edge of the hitbox (x + offset + width)
                // must stay 8 pixels short of levelWidth.
                if ((Actor.getX(p) + Actor.getOffsetX(p) + Actor.getWidth(p)) > (levelWidth - ((1 << 8) * 8)))
                {
                    Actor.setX(p, levelWidth - ((1 << 8) * 8) - (Actor.getOffsetX(p) + Actor.getWidth(p)));
                    Actor.setDirection(p, (byte) 0); // left
                }
            }

            if (Actor.getType(p) == 12) {
                int n3 = findHitRect(p, 1); // barriers
                if (n3 != -1) {
                    if (Actor.getDirection(p) == 1) { // right
                        // A barrier stops the actor from both sides. The actor's reference point
                        // (x plus 16 pixels) is compared with the barrier's centre (its x plus 4
                        // pixels), and the actor is pushed 1 pixel clear before it turns.
                        if ((Actor.getX(p) + (((1 << 8) * 16))) < (barriers[n3 + 1] + (((1 << 8) * 4)))) {
                            Actor.setX(p, (barriers[n3 + 1] - (Actor.getOffsetX(p) + Actor.getWidth(p))) - ((1 << 8)));
                            Actor.setDirection(p, (byte) 0); // left
                        }
                    } else if (Actor.getDirection(p) == 0) { //  left
                        if ((Actor.getX(p) + (((1 << 8) * 16))) > (barriers[n3 + 1] + (((1 << 8) * 4)))) {
                            Actor.setX(p, (barriers[n3 + 1]) + (2 * ((1 << 8) * 4)) - Actor.getOffsetX(p) + ((1 << 8)));
                            Actor.setDirection(p, (byte) 1); // right
                        }
                    }
                }
            }

            if ((Actor.getType(p) == 12) && (Actor.getTimer(p) > 512) && (Actor.getState(p) != -2) &&
                (Actor.getType(p) != 7 && Actor.getType(p) != 8 && Actor.getType(p) != -1))
            {
                // This is the player's hitbox: 10 by 14 pixels, starting 11 pixels right of and 18
                // pixels below the player's origin. hitParticle and collectPickup use the same
                // box.
                int x = (Actor.getX(player) + 11 * ((1 << 8)));
                int y = (Actor.getY(player) + 18 * ((1 << 8)));
                int x2 = (x + 10 * ((1 << 8)));
                int y2 = (y + 14 * ((1 << 8)));

                // tileFlags entry 7 packs two values: the reach is kept above bit 8 and the
                // vertical slack in the low 16 bits. These overlap in bits 8 to 15, so both values
                // read those bits.
                int l1 = tileFlags[n + 7] >> 8;
                int xoff = tileFlags[n + 7] & 0xFFFF;
                int a1 = Actor.getY(p) + Actor.getHeight(p) + xoff;

                int a;
                int aEnd;

                if (Actor.getDirection(p) == 1) // right
                {
                    a = Actor.getX(p) + Actor.getOffsetX(p);
                    aEnd = a + l1;
                }
                else
                {
                    // When facing left, the reach is shifted back by the gap between the actor's
                    // width and the reach, so it extends from the other side.
                    int d = Actor.getWidth(p) - (tileFlags[n + 7] >> 8);

                    if (d < 0)
                    {
                        d = -d;
                    }
                    a = Actor.getX(p) + Actor.getOffsetX(p) - d;
                    aEnd = a + l1;
                }

                // In state 12 the reach starts 16 pixels further right.
                if (Actor.getState(p) == 12)
                {
                    a += (((1 << 8) * 16));
                }

                int b = Actor.getY(p) + Actor.getHeight(p);

                // This is an inclusive overlap test on both axes, so rectangles that only touch
                // edges still count as hits.
                if ((x <= aEnd && a <= x2) && (y <= (b + xoff) && b <= y2))
                {
                    if (Actor.getState(p) == 12)
                    {
                        // Only phase 1 fires. Speed and vertical velocity are zeroed first so the
                        // actor stays still while shooting.
                        if (Actor.getPhase(p) == 1)
                        {
                            Actor.setSpeed(p, 0);
                            Actor.setVelocityY(p, 0);

                            if (Actor.getDirection(p) == 0) {
                                spawnShot(Actor.getX(p) + ((1 << 8)) * 2, Actor.getY(p) + (16 * ((1 << 8))), -1, 50 * ((1 << 8)), (byte) 1, p);
                            } else if (Actor.getDirection(p) == 1) {
                                spawnShot((Actor.getX(p) - ((1 << 8))), Actor.getY(p) + (16 * ((1 << 8))), 0, 50 * ((1 << 8)), (byte) 1, p);
                            }
                        }
                    }
                    else if (Actor.getState(p) == 16)
                    {
                        // In state 16 the actor waits until its timer passes 1280 before firing a
                        // type 2 shot.
                        if (Actor.getTimer(p) > 1280) {
                            Actor.setSpeed(p, 0);
                            Actor.setVelocityY(p, 0);

                            if (Actor.getDirection(p) == 0) { // left
                                spawnShot(Actor.getX(p) + ((1 << 8)) * 0, Actor.getY(p) + (6 * ((1 << 8))), 0, 30 * ((1 << 8)), (byte) 2, p);
                            } else if (Actor.getDirection(p) == 1) { // right
                                spawnShot(Actor.getX(p) + ((1 << 8)), Actor.getY(p) + (6 * ((1 << 8))), 0, 30 * ((1 << 8)), (byte) 2, p);
                            }
                        }
                    }
                    else
                    {
                        // If the player is in reach and the actor is in any state other than 12 or
                        // 16, it switches to state 13. The timer is reused to store the current Y.
                        Actor.setVelocityY(p, 0);
                        Actor.setState(p, (byte) 13);
                        Actor.setTimer(p, Actor.getY(p));
                        setUnitState(p, frameCounts[n + 1]);
                    }
                }
            }

            if (Actor.getState(p) == 12)
            {
                if (Actor.getPhase(p) == 0) {
                    if (Actor.getTimer(p) > 512) {
                        Actor.setSpeed(p, 1);
                    }
                }
            }

            // ground check
            if (Actor.getType(p) == 7)
            {
                // Type 7 falls at twice its state's speed until it lands on a block, or on the
                // floor 38 pixels above groundY.
                Actor.advanceDrop(p, frameDelta * (tileSizes[n + 1] * 2) >> 8);

                int n3 = findHitRect(p, 0);
                if (n3 != -1)
                {
                    // The block index is recorded so later code knows which block the actor stands
                    // on. A value of -2 marks the floor.
                    Actor.setY(p, blockRects[n3 + 2] - (30 * ((1 << 8))));
                    Actor.setBlockIndex(p, n3);
                }
                else
                {
                    if (Actor.getY(p) >= (groundY - 38) << 8) {
                        Actor.setY(p, (groundY - 38) << 8);
                        Actor.setBlockIndex(p, -2);
                    }
                }
            }

            updateUnit(p);
            return;
        }

        if (Actor.getType(p) == 8)
        {
            Actor.advanceTimer(p, frameDelta);
            // After 256 time units, type 8 bursts into particles, is launched upward, and is
            // marked with state -1.
            if (Actor.getTimer(p) > 256) {
                spawnParticles(Actor.getX(p) + 512 * 4, Actor.getY(p) + 1024 * 4, 0, 0);

                Actor.setVelocityY(p, -1024 * 4);
                Actor.setState(p, (byte) -1);

                setUnitState(p, (byte) (frameCounts[n + 5] + 3));

                Actor.advanceHeight(p, 256 * 4);
            }
        }

        updateUnit(p);
    }

    private static byte nextStep(Actor actor)
    {
        // The shuffle entry is read before the counter wraps, so the value returned does not
        // depend on the reset.
        byte result = shuffleTable[Actor.getFrameIndex(actor)];

        // The animation counter wraps to 0 at 100.
        if (Actor.getAnimCount(actor) >= 100) {
            Actor.setAnimCount(actor, (byte) 0);
        }

        return result;
    }

    private static void spawnParticles(int x, int y, int type, int velocity)
    {
        Enemy flyer = null;

        // This takes the first free slot, where a kind of -1 marks it free. If every slot is in
        // use, nothing is spawned.
        for (int i = 0; i < 15; i++)
        {
            if (Enemy.getKind(enemies2[i]) == -1)
            {
                flyer = enemies2[i];

                // type -1 spawns a pair moving apart
                if (type == -1)
                {
                    Enemy.setPhase(flyer, 0);

                    Enemy.setX(flyer, x - ((1 << 8)) * 12);
                    Enemy.setY(flyer, y);
                    Enemy.setSpeed(flyer, velocity);

                    Enemy.setVelocity(flyer, -50 * 1536);
                    Enemy.setDirection(flyer, (byte) 0); // left
                    Enemy.setActive(flyer, true);
                    Enemy.setVisible(flyer, true);

                    // Random.nextInt() % 16 can be negative, so its sign is flipped to get a state
                    // in the range 0 to 15.
                    byte dir = (byte) (game.random.nextInt() % 16);
                    if (dir < 0) {
                        dir = (byte) (-dir);
                    }

                    Enemy.setState(flyer, dir);

                    // The second particle of the pair takes the very next slot, which the loop has
                    // not checked for being free.
                    flyer = enemies2[++i];

                    Enemy.setPhase(flyer, 0);

                    Enemy.setX(flyer, x - ((1 << 8)) * 4);
                    Enemy.setY(flyer, y);
                    Enemy.setSpeed(flyer, velocity);

                    Enemy.setVelocity(flyer, -50 * 1536);
                    Enemy.setDirection(flyer, (byte) 1); // right
                    Enemy.setActive(flyer, true);
                    Enemy.setVisible(flyer, true);

                    dir = (byte) (game.random.nextInt() % 16);
                    if (dir < 0) {
                        dir = (byte) (-dir);
                    }

                    Enemy.setState(flyer, dir);
                }
                else
                {
                    Enemy.setPhase(flyer, 0);

                    Enemy.setX(flyer, x);
                    Enemy.setY(flyer, y);
                    Enemy.setSpeed(flyer, 0);

                    // Single particles start with an upward velocity of -85 * 512 and direction 2,
                    // which the edge and bounce logic below leaves alone.
                    Enemy.setVelocity(flyer, -85 * 512);
                    Enemy.setDirection(flyer, (byte) 2);
                    Enemy.setActive(flyer, true);
                    Enemy.setVisible(flyer, true);

                    byte t = (byte) ((byte) (game.random.nextInt() % 16) % 16);
                    if (t < 0) {
                        t = (byte) (-t);
                    }
                    Enemy.setState(flyer, t);
                }
                return;
            }
        }
    }

    private static void updateParticles()
    {
        Enemy p = null;

        for (int i = 0; i < 16; i++)
        {
            if (Enemy.getKind(enemies2[i]) != -1)
            {
                p = enemies2[i];
                Enemy.advance(p, frameDelta);

                // Particles expire once their phase passes 2560. drawParticles starts blinking
                // them after 2048.
                if (Enemy.getPhase(p) > 2560)
                {
                    Enemy.setState(p, (byte) -1);
                }
                else
                {
                    if (Enemy.isActive(p))
                    {
                        // Acceleration grows with phase. Vertical velocity is then capped at 80
                        // pixels per 256 time units.
                        Enemy.addVelocityX(p, (int) ((frameDelta * (Enemy.getPhase(p) << 11)) >> 8));

                        if (Enemy.getVelocity(p) > 80 << 8) {
                            Enemy.setVelocity(p, 80 << 8);
                        }

                        if (Enemy.getDirection(p) == 1) // right
                        {
                            Enemy.moveRight(p, (int) ((frameDelta * Enemy.getSpeed(p)) >> 8));
                        }
                        else if (Enemy.getDirection(p) == 0) // left
                        {
                            Enemy.advanceX(p, (int) ((frameDelta * Enemy.getSpeed(p)) >> 8));
                        }

                        Enemy.addVelocityY(p, (int) ((frameDelta * Enemy.getVelocity(p)) >> 8));
                    }

                    if (Enemy.isAlive(p))
                    {
                        // Only falling particles are stopped, either by the floor 23 pixels above
                        // groundY or by the top of a block. Landing also clears the active and
                        // visible flags.
                        if (Enemy.getVelocity(p) > 0)
                        {
                            if (Enemy.getY(p) > ((groundY - 23) << 8)) {
                                Enemy.setY(p, (groundY - 23) << 8);
                                Enemy.setVelocity(p, 0);
                                Enemy.setActive(p, false);
                                Enemy.setVisible(p, false);
                            }
                            else
                            {
                                int a = findObstacle(p, 0);

                                if (a != -1)
                                {
                                    Enemy.setY(p, blockRects[a + 2] - (15 * ((1 << 8))));
                                    Enemy.setVelocity(p, 0);
                                    Enemy.setActive(p, false);
                                    Enemy.setVisible(p, false);
                                }
                            }
                        }

                        if (Enemy.getDirection(p) != 2)
                        {
                            // Direction 2 particles are not bounced. Others stay between 8 pixels
                            // and 16 pixels short of levelWidth2.
                            if (Enemy.getX(p) < (8 * ((1 << 8)))) {
                                Enemy.setX(p, (8 * ((1 << 8))));
                                Enemy.setDirection(p, (byte) 1); // right
                            }

                            if (Enemy.getX(p) > ((levelWidth2 - 16) << 8)) {
                                Enemy.setX(p, (levelWidth2 - 16) << 8);
                                Enemy.setDirection(p, (byte) 0); // left
                            }
                        }

                        int a = findObstacle(p, 1);
                        if (a != -1)
                        {
                            if (Enemy.getDirection(p) == 1) // right
                            {
                                Enemy.setX(p, barriers[a + 1] - (16 * ((1 << 8))));
                                Enemy.setDirection(p, (byte) 0); // left
                            }
                            else
                            {
                                Enemy.setX(p, barriers[a + 1] + (8 * ((1 << 8))));
                                Enemy.setDirection(p, (byte) 1); // right
                            }
                        }
                    }
                }
            }
        }
    }

    private static void drawParticles(Graphics g)
    {
        Enemy flyer = null;
        for (int i = 0; i < 16; i++)
        {
            if (Enemy.getKind(enemies2[i]) != -1)
            {
                boolean visible = true;

                flyer = enemies2[i];
                // blink before expiring
                if ((Enemy.getPhase(flyer) > 2048) && ((Enemy.getPhase(flyer) % 32) < 16)) {
                    visible = false;
                }

                if (visible)
                {
                    int x = Enemy.getX(flyer) - cameraX >> 8;
                    int y = Enemy.getY(flyer) - cameraY >> 8;
                    g.setClip(x, y, 16, 16);

                    // particleImage is a strip of 16-pixel frames, two rows high. Kinds 0 to 7
                    // come from the top row and kinds 8 to 15 from the row 16 pixels down. The
                    // clip rectangle shows only one frame.
                    if (Enemy.getKind(flyer) > 7)
                    {
                        g.drawImage(particleImage, (x - ((Enemy.getKind(flyer) - 8) << 4)), y - 16, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.drawImage(particleImage, x - (Enemy.getKind(flyer) << 4), y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    private static void hitParticle()
    {
        int x = (Actor.getX(player) + ((1 << 8)) * 11);
        int y = (Actor.getY(player) + ((1 << 8)) * 18);
        int x2 = x + (10 * ((1 << 8)));
        int y2 = y + (14 * ((1 << 8)));

        Enemy flyer = null;

        for (byte i = 0; i < 16; i++)
        {
            // Only particles that are not rising can be collected, and only one is collected per
            // call.
            if ((Enemy.getKind(enemies2[i]) != -1) && (Enemy.getVelocity(enemies2[i]) >= 0))
            {
                flyer = enemies2[i];

                int x3 = Enemy.getX(flyer) + (((1 << 8)) * 2);
                int y3 = Enemy.getY(flyer);
                int x4 = x3 + (((1 << 8)) * 12);
                int y4 = y3 + (((1 << 8)) * 16);

                if ((x <= x4 && x3 <= x2) && (y <= y4 && y3 <= y2))
                {
                    if (Enemy.getKind(flyer) != 15)
                    {
                        // scoreTable is indexed by kind, so kind must be between 0 and 15. The
                        // popup index is score / 100 - 1: for example, 300 gives popup 2.
                        short score = scoreTable[Enemy.getKind(flyer)];
                        addScore(score);

                        spawnPopup(Enemy.getX(flyer), Enemy.getY(flyer) - ((1 << 8)) * 8, (byte) (score / 100 - 1));
                    }
                    else
                    {
                        // Kind 15 gets a fixed 1500 points and popup 10.
                        addScore(1500);

                        spawnPopup(Enemy.getX(flyer), Enemy.getY(flyer) - ((1 << 8)) * 8, (byte) 10);
                    }

                    Enemy.setState(flyer, (byte) -1);
                    break;
                }
            }
        }
    }

    // Returns the index of the first rectangle overlapping the particle, or -1.
    private static int findObstacle(Enemy flyer, int tileType)
    {
        int[] tiles = null;

        if (tileType == 0)
        {
            tiles = blockRects;
        }
        else // barriers
        {
            tiles = barriers;
        }

        // A particle's hitbox is 4 by 16 pixels, starting 8 pixels into the sprite.
        int x1 = Enemy.getX(flyer) + ((1 << 8)) * 8;
        int y1 = Enemy.getY(flyer);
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
        Pickup pickup = null;

        for (int i = 0; i < 5; i++)
        {
            if (Pickup.getKind(pickups[i]) != -1)
            {
                pickup = pickups[i];

                Pickup.advance(pickup, frameDelta);

                // A pickup is removed once its Y offset goes more than 20 pixels above zero. It
                // only animates and can only be collected once its offset is at or below zero.
                if (Pickup.getOffsetY(pickup) < -((1 << 8)) * 20) {
                    Pickup.setKind(pickup, (byte) -1);
                } else if (Pickup.getOffsetY(pickup) <= 0) {
                    Pickup.advanceTimer(pickup, frameDelta);

                    if (Pickup.getTimer(pickup) > 32)
                    {
                        Pickup.setFrame(pickup, 0);

                        if (Pickup.getFrame(pickup) > 3)
                            Pickup.setShift(pickup, (byte) 0);
                    }
                }
            }
        }
    }

    private static void drawPickups(Graphics g)
    {
        Pickup pickup = null;
        for (int i = 0; i < 5; i++)
        {
            if ((Pickup.getKind(pickups[i]) != -1) && (Pickup.getOffsetY(pickups[i]) <= 0))
            {
                boolean visible = true;

                pickup = pickups[i];
                // Past an offset of 18 pixels above zero, the pickup is hidden while its timer is
                // under 16, so it blinks before it is removed.
                if (Pickup.getOffsetY(pickup) < -(((1 << 8)) * 18)) {
                    if (Pickup.getTimer(pickup) < 16) {
                        visible = false;
                    }
                }

                if (visible)
                {
                    int x = (Pickup.getX(pickup) - cameraX) >> 8;
                    int y = (Pickup.getY(pickup) - cameraY) >> 8;
                    g.setClip(x, y, 16, 16);

                    // Kinds 0 and 4 use a single image. Other kinds pick a 16-pixel frame from a
                    // strip by shift.
                    if ((Pickup.getKind(pickup) != 0) && (Pickup.getKind(pickup) != 4)) {
                        g.drawImage(hudImages[Pickup.getKind(pickup)], x - (Pickup.getShift(pickup) << 4), y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(hudImages[Pickup.getKind(pickup)], x, y, Graphics.TOP | Graphics.LEFT);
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

        Pickup pickup = null;

        for (byte i = 0; i < 5; i++)
        {
            if ((Pickup.getKind(pickups[i]) != -1) && ((Pickup.getOffsetY(pickups[i]) <= 0)))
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
                        comboCount = 20 << 8;
                        break;
                    case 1:
                        difficulty = (36 << 8);
                        break;
                    case 2:
                        bonusValue = 32;
                        break;
                    case 3:
                        hardMode = 1;
                        break;
                    case 4: // Free life
                        spawnPopup(Pickup.getX(pickup), Pickup.getY(pickup), (byte) 22);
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

    private static void spawnShot(int x, int y, int velocityX, int velocityY, byte kind, Actor owner)
    {
        Burst shot = null;
        // There are four shot slots. If all are busy, the shot is dropped.
        for (int i = 0; i < 4; i++)
        {
            if (Burst.getKind(bursts[i]) == -1)
            {
                shot = bursts[i];

                // A burst's kind appears to be read from its state, so state holds kind << 3. This
                // value indexes spriteTable and is compared after a shift right by 3.
                Burst.setState(shot, (byte) (kind << 3));
                Burst.setX(shot, x);
                Burst.setY(shot, y);
                Burst.setVelocityX(shot, velocityX);
                Burst.setVelocityY(shot, velocityY);
                Burst.setOwner(shot, owner);
                Burst.setFrame(shot, (byte) spriteTable[Burst.getKind(shot) + 4]);
                Burst.setAnim(shot, 0);

                if (Burst.getKind(shot) >> 3 == 4)
                    Burst.setAnim(shot, 1);
                return;
            }
        }

    }
}
