import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class BattleScreen implements SpriteTables {

    public static long frameDelta;
    public static int levelWidth;
    private static Sprite playerSprite;
    private static int[] blockRects;
    private static int[] barriers;
    private static Actor[] players;
    private static Missile[] enemies;
    private static Block[] blockObjects;
    private static Burst[] bursts;
    private static byte cooldown;
    private static boolean paused;
    private static int cameraX;
    private static int cameraY;
    private static int cameraMode;
    private static Actor player;
    private static byte lives;
    private static int goldAmount;
    private static int nextBonusScore;
    private static byte lastHitIndex;
    private static int hardMode;
    private static int difficulty;
    private static boolean frozen;

    private static void updateMissiles() {
        for (int i = 0; i < 16; i++) {
            if (Missile.getState(enemies[i]) == -1) {
                continue;
            }
            Missile enemy = enemies[i];
            Missile.addTimer(enemy, frameDelta);
            switch (Missile.getState(enemy)) {
                case 0: {
                    int maxShots = 6;
                    boolean hasAirDash = false;
                    if (difficulty == 9216) {
                        hasAirDash = hardMode != 0;
                        maxShots = 2;
                    }
                    // The capture box spans 2304 by 3072 units, starting 2816 units right of and
                    // below the missile's origin. Positions carry eight fraction bits, so this is
                    // a 9 by 12 pixel box at offset 11.
                    int fireLeft = Missile.getX(enemy) + 2816;
                    int fireTop = Missile.getY(enemy) + 2816;
                    int fireRight = fireLeft + 2304;
                    int fireBottom = fireTop + 3072;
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
                        if (fireLeft <= r1Right && r1Left <= fireRight && fireTop <= r1Bottom && r1Top <= fireBottom) {
                            if (Missile.getDirection(enemy) == 1) {
                                Missile.setX(enemy, r1Left - 6144);
                            } else if (Missile.getDirection(enemy) == 0) {
                                Missile.setX(enemy, r1Left - 256);
                            }
                            Missile.setPhase(enemy, (byte) 0);
                            Missile.setState(enemy, (byte) 1);
                            Missile.setFrame(enemy, (byte) 8);
                            break;
                        }
                    }

                    if (!paused) {
                        fireLeft = Missile.getX(enemy) + 2816;
                        fireTop = Missile.getY(enemy) + 2816;
                        fireRight = fireLeft + 2304;
                        fireBottom = fireTop + 3072;
                        for (int i2 = 0; i2 < 10; i2++) {
                            Actor target = players[i2];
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
                            if (fireLeft <= tRight && tLeft <= fireRight && fireTop <= tBottom && tTop <= fireBottom) {
                                Missile.setHeldActor(enemy, target);
                                Missile.setPhase(enemy, (byte) 0);
                                Missile.setState(enemy, (byte) 1);
                                Missile.setFrame(enemy, (byte) 8);
                                Missile.setX(enemy, Actor.getX(target));
                                // The actor's current state is saved as its state value before it
                                // is forced to state 7, so it can be read back later. States 7 and
                                // 8 are the states that every scan here skips.
                                Actor.setStateValue(target, Actor.getState(target));
                                Actor.setState(target, (byte) 7);
                                // A facing of 2 is only ever the held pose, so it is never saved
                                // as the previous facing; saving it would lose the facing restored
                                // on release.
                                if (Actor.getFacing(target) != 2) {
                                    Actor.setPreviousFacing(target, Actor.getFacing(target));
                                }

                                Actor.setFacing(target, (byte) 2);
                                Actor.setAnimTimer(target, 0);
                                Actor.setMovable(target, false);
                                // frameCounts holds eight bytes per actor type; slot 4 is the
                                // captured animation, slot 0 the one used on release, and slot 5
                                // the one used when the actor is knocked out.
                                byte frameCount = frameCounts[(Actor.getType(target) << 3) + 4];
                                setUnitState(target, frameCount);
                                break;
                            }
                        }
                    }
                    if (Missile.getHeldActor(enemy) == null) {
                        if (Missile.getDirection(enemy) == 0) {
                            // Speed is (18432 + difficulty) per 256 time units, in 8.8 fixed
                            // point. For example, a frameDelta of 32 with difficulty 0 moves 2304
                            // units, which is 9 pixels. A difficulty of 9216 raises the speed by
                            // half.
                            Missile.moveLeft(enemy, frameDelta * (18432 + difficulty) >> 8);
                            if (Missile.getX(enemy) < 768) {
                                Missile.setX(enemy, 768);
                                Missile.setPhase(enemy, (byte) 0);
                                Missile.setState(enemy, (byte) 1);
                                Missile.setFrame(enemy, (byte) 8);
                                break;
                            }
                        } else {
                            Missile.moveRight(enemy, frameDelta * (18432 + difficulty) >> 8);
                            int rightLimit = BattleScreen.levelWidth - 8704;
                            if (Missile.getX(enemy) > rightLimit) {
                                Missile.setX(enemy, rightLimit);
                                Missile.setPhase(enemy, (byte) 0);
                                Missile.setState(enemy, (byte) 1);
                                Missile.setFrame(enemy, (byte) 8);
                                break;
                            }
                        }
                        int elapsed = Missile.getTimer(enemy);
                        // This is the animation step interval in timer units, not a shot count; it
                        // is 6 normally and 2 when difficulty is 9216.
                        if (elapsed > maxShots) {
                            Missile.setTimer(enemy, 0);
                            Missile.advanceFrame(enemy);
                            if (Missile.getFrame(enemy) > 7) {
                                Missile.setFrame(enemy, (byte) 0);
                            }
                            if (Missile.getDirection(enemy) == 1) {
                                if (hardMode == 0) {
                                    // A missile travels at most 8192 units (32 px) from its start,
                                    // or 16384 units when hardMode is non-zero. Past that it is
                                    // clamped and stops.
                                    if (Missile.getX(enemy) - Missile.getStartX(enemy) > 8192) {
                                        Missile.setX(enemy, Missile.getStartX(enemy) + 8192);
                                        Missile.setPhase(enemy, (byte) 0);
                                        Missile.setState(enemy, (byte) 1);
                                        Missile.setFrame(enemy, (byte) 8);
                                    }
                                    break;
                                }
                                if (Missile.getX(enemy) - Missile.getStartX(enemy) > 16384) {
                                    Missile.setX(enemy, Missile.getStartX(enemy) + 16384);
                                    Missile.setPhase(enemy, (byte) 0);
                                    Missile.setState(enemy, (byte) 1);
                                    Missile.setFrame(enemy, (byte) 8);
                                }
                                break;
                            }
                            if (hardMode == 0) {
                                if (Missile.getStartX(enemy) - Missile.getX(enemy) > 8192) {
                                    Missile.setX(enemy, Missile.getStartX(enemy) - 8192);
                                    Missile.setPhase(enemy, (byte) 0);
                                    Missile.setState(enemy, (byte) 1);
                                    Missile.setFrame(enemy, (byte) 8);
                                }
                                break;
                            }
                            if (Missile.getStartX(enemy) - Missile.getX(enemy) > 16384) {
                                Missile.setX(enemy, Missile.getStartX(enemy) - 16384);
                                Missile.setPhase(enemy, (byte) 0);
                                Missile.setState(enemy, (byte) 1);
                                Missile.setFrame(enemy, (byte) 8);
                            }
                        }
                    }
                    break;
                }

                case 1: {
                    // In state 1 a missile that caught nothing goes to the falling chain (state
                    // 4); one holding an actor goes to state 2 and rides 2048 units (8 px) above
                    // it.
                    if (Missile.getTimer(enemy) > 32) {
                        Missile.setTimer(enemy, 0);
                        if (Missile.getHeldActor(enemy) == null) {
                            Missile.setCycle(enemy, 0);
                            Missile.setFrame(enemy, (byte) 13);
                            Missile.setState(enemy, (byte) 4);
                            Missile.setFallDelay(enemy, 0);
                            break;
                        }
                        Missile.setCycle(enemy, 0);
                        Missile.setFrame(enemy, (byte) 17);
                        Missile.setState(enemy, (byte) 2);
                        Missile.setY(enemy, Actor.getY(Missile.getHeldActor(enemy)) - 2048);
                    }
                    break;
                }

                case 2: {
                    // The held actor's animation timer is reset every frame so it stays frozen
                    // while carried.
                    Actor.setAnimTimer(Missile.getHeldActor(enemy), 0);
                    Missile.setY(enemy, Actor.getY(Missile.getHeldActor(enemy)) - 2048);
                    if (Missile.getTimer(enemy) > 24) {
                        Missile.setTimer(enemy, 0);
                        if (Missile.incrementFrame(enemy) > 18) {
                            // After about 24 frame loops the actor is released. Its facing is
                            // picked at random: a nextStep result below 50 gives facing 0,
                            // otherwise facing 1. Types 3, 7, 12 and 16 resume in state 14 with
                            // marker value 9999.
                            if (Missile.incrementCycle(enemy) > 24) {
                                Missile.setCycle(enemy, 0);
                                Missile.setFrame(enemy, (byte) 13);
                                Missile.setState(enemy, (byte) 4);
                                Actor.setFacing(Missile.getHeldActor(enemy), Actor.getPreviousFacing(Missile.getHeldActor(enemy)));
                                if (nextStep(Missile.getHeldActor(enemy)) < 50) {
                                    Actor.setPreviousFacing(Missile.getHeldActor(enemy), Actor.setFacing(Missile.getHeldActor(enemy), (byte) 0));
                                } else {
                                    Actor.setPreviousFacing(Missile.getHeldActor(enemy), Actor.setFacing(Missile.getHeldActor(enemy), (byte) 1));
                                }

                                if (Actor.getType(Missile.getHeldActor(enemy)) == 12 || Actor.getType(Missile.getHeldActor(enemy)) == 16 || Actor.getType(Missile.getHeldActor(enemy)) == 3 || Actor.getType(Missile.getHeldActor(enemy)) == 7) {
                                    Actor.setSpeedY(Missile.getHeldActor(enemy), 1);
                                    Actor.setState(Missile.getHeldActor(enemy), (byte) 14);
                                    Actor.setStateValue(Missile.getHeldActor(enemy), 9999);
                                    setUnitState(Missile.getHeldActor(enemy), frameCounts[(Actor.getType(Missile.getHeldActor(enemy)) << 3) + 0]);
                                } else {
                                    Actor.setState(Missile.getHeldActor(enemy), (byte) 1);
                                    Actor.setStateValue(Missile.getHeldActor(enemy), 0);
                                    setUnitState(Missile.getHeldActor(enemy), frameCounts[(Actor.getType(Missile.getHeldActor(enemy)) << 3) + 0]);
                                }
                                Actor.setMovable(Missile.getHeldActor(enemy), true);
                                Actor.setAnimTimer(Missile.getHeldActor(enemy), 0);
                                Missile.setFallDelay(enemy, 0);
                                Missile.setHeldActor(enemy, null);
                                break;
                            }
                            Missile.setFrame(enemy, (byte) 17);
                        }
                    }
                    break;
                }

                case 3: {
                    if (Missile.getTimer(enemy) > 32) {
                        Missile.setTimer(enemy, 0);
                        if (Missile.incrementFrame(enemy) > 16) {
                            Missile.setFrame(enemy, (byte) 15);
                            // The kill happens only while age is 0, so it runs once per state 3
                            // cycle. A held actor is scored, and its reward divided by 100, minus
                            // 1, picks the shot kind. An empty missile instead knocks out the
                            // first actor under it.
                            if (Missile.getAge(enemy) == 0) {
                                if (Missile.getHeldActor(enemy) != null) {
                                    Actor.setStateValue(Missile.getHeldActor(enemy), 0);
                                    Actor.setState(Missile.getHeldActor(enemy), (byte) 8);
                                    // cooldown is a byte counter, reduced by one for each actor
                                    // knocked out.
                                    cooldown = (byte) (cooldown - 1);
                                    Actor.setFacing(Missile.getHeldActor(enemy), (byte) 2);
                                    Actor.setFallSpeed(Missile.getHeldActor(enemy), 1024);
                                    setUnitState(Missile.getHeldActor(enemy), frameCounts[(Actor.getType(Missile.getHeldActor(enemy)) << 3) + 5]);
                                    addScore(tileFlags[(Actor.getType(Missile.getHeldActor(enemy)) << 3) + 6]);
                                    spawnShot(Actor.getX(Missile.getHeldActor(enemy)) + 2048, Actor.getY(Missile.getHeldActor(enemy)) + 1024, (byte) (tileFlags[(Actor.getType(Missile.getHeldActor(enemy)) << 3) + 6] / 100 - 1));
                                    Missile.setHeldActor(enemy, null);
                                } else {
                                    int fx1 = Missile.getX(enemy) + 2816;
                                    int fy1 = Missile.getY(enemy) + 2816;
                                    int fx2 = fx1 + 2304;
                                    int fy2 = fy1 + 3072;
                                    for (int i2 = 0; i2 < 10; i2++) {
                                        Actor t = players[i2];
                                        if (Actor.getType(t) == -2 || (Actor.getState(t) == 8 || Actor.getState(t) == -1 || Actor.getState(t) == 7) || (Actor.getType(t) == 1 && Actor.getState(t) == 10)) {
                                            continue;
                                        }
                                        int tLeft = Actor.getX(t) + Actor.getHitOffsetX(t);
                                        int tTop = Actor.getY(t) + Actor.getHitOffsetY(t);
                                        int tRight = tLeft + Actor.getHitWidth(t);
                                        int tBottom = tTop + Actor.getHitHeight(t);

                                        if (fx1 <= tRight && tLeft <= fx2 && fy1 <= tBottom && tTop <= fy2) {
                                            Actor.setStateValue(t, 0);
                                            Actor.setState(t, (byte) 8);
                                            Actor.setFacing(t, (byte) 2);
                                            cooldown = (byte) (cooldown - 1);

                                            Missile.setY(enemy, Actor.getY(t) - 2048);
                                            byte frameCount = frameCounts[(Actor.getType(t) << 3) + 5];
                                            setUnitState(t, frameCount);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (Missile.incrementCycle(enemy) > 2) {
                                Missile.setCycle(enemy, 0);
                                Missile.setFrame(enemy, (byte) 13);
                                Missile.setState(enemy, (byte) 4);
                            }
                        }
                    }
                    break;
                }

                case 4: {
                    Missile.addFallDelay(enemy, frameDelta);
                    // The missile hangs for 128 time units before it starts falling at 7680 units
                    // (30 px) per 256 time units.
                    if (Missile.getFallDelay(enemy) > 128) {
                        Missile.moveDown(enemy, frameDelta * 7680L >> 8);
                    }
                    if (Missile.getTimer(enemy) > 32) {
                        Missile.setTimer(enemy, 0);
                        if (Missile.incrementFrame(enemy) > 14) {
                            if (Missile.incrementCycle(enemy) > 4) {
                                Missile.setCycle(enemy, 0);
                                Missile.setFrame(enemy, (byte) 11);
                                Missile.setState(enemy, (byte) 5);
                                break;
                            }
                            Missile.setFrame(enemy, (byte) 13);
                        }
                    }
                    break;
                }

                case 5: {
                    Missile.addFallDelay(enemy, frameDelta);
                    if (Missile.getFallDelay(enemy) > 128) {
                        Missile.moveDown(enemy, frameDelta * 7680L >> 8);
                        // Y is treated as growing downward with 2048 as the floor, so moveDown
                        // must lower Y. The guard stops it from overshooting.
                        if (Missile.getY(enemy) < 2048) {
                            Missile.setY(enemy, 2048);
                        }
                    }
                    if (Missile.getTimer(enemy) > 32) {
                        Missile.setTimer(enemy, 0);
                        if (Missile.incrementFrame(enemy) > 12) {
                            if (Missile.incrementCycle(enemy) > 4) {
                                Missile.setCycle(enemy, 0);
                                Missile.setFrame(enemy, (byte) 9);
                                Missile.setState(enemy, (byte) 6);
                                break;
                            }
                            Missile.setFrame(enemy, (byte) 11);
                        }
                    }
                    break;
                }

                case 6: {
                    Missile.addFallDelay(enemy, frameDelta);
                    if (Missile.getFallDelay(enemy) > 128) {
                        Missile.moveDown(enemy, frameDelta * 7680L >> 8);
                    }
                    if (Missile.getTimer(enemy) > 32) {
                        Missile.setTimer(enemy, 0);
                        if (Missile.incrementFrame(enemy) > 10) {
                            Missile.setFrame(enemy, (byte) 9);
                        }
                    }
                    break;
                }
                case 7: {
                    Missile.addAge(enemy, frameDelta);
                    if (Missile.getTimer(enemy) > 32) {
                        Missile.setTimer(enemy, 0);
                        if (Missile.incrementFrame(enemy) > 10) {
                            Missile.setFrame(enemy, (byte) 9);
                        }
                    }
                    if (Missile.getAge(enemy) > 512) {
                        Missile.setState(enemy, (byte) -1);
                        Missile.setCycle(enemy, 0);
                        Missile.setTimer(enemy, 0);
                        Missile.setFrame(enemy, (byte) 0);
                    }
                    break;
                }
                default:
                    break;
            }
            // In any state except idle, flying and captured, reaching the floor ends the fall;
            // state 6 then becomes the fading state 7, which removes the missile after 512 age
            // units.
            if (Missile.getState(enemy) != 1 && Missile.getState(enemy) != 0 && Missile.getState(enemy) != -1 && Missile.getY(enemy) < 2048) {
                Missile.setY(enemy, 2048);
                if (Missile.getState(enemy) == 6) {
                    Missile.setState(enemy, (byte) 7);
                }
            }
        }
    }

    private static void paintMissiles(Graphics g) {
        for (int i = 0; i < 16; i++) {
            if (Missile.getState(enemies[i]) == -1) {
                continue;
            }
            boolean visible = true;
            Missile enemy = enemies[i];
            // Fixed-point world coordinates become screen pixels by subtracting the camera and
            // shifting right by 8.
            int sx = (Missile.getX(enemy) - cameraX) >> 8;
            int sy = (Missile.getY(enemy) - cameraY) >> 8;
            // fading missiles blink
            if (Missile.getState(enemy) == 7 && Missile.getAge(enemy) % 32 < 16) {
                visible = false;
            }
            if (visible) {
                g.setClip(sx, sy, 32, 32);
                if (Missile.getDirection(enemy) == 0) {
                    // Missiles moving left (direction 0) draw mirrored, so the sprite sheet's art
                    // is assumed to face right.
                    playerSprite.setTransform(Sprite.TRANS_MIRROR);
                } else {
                    playerSprite.setTransform(Sprite.TRANS_NONE);
                }
                playerSprite.setFrame(Missile.getFrame(enemy));
                playerSprite.setPosition(sx, sy);
                playerSprite.paint(g);
            }
        }
    }

    private static boolean tryFireAtPlayer() {
        byte enemyScan = 0;
        Missile enemy = null;
        int tLeft = Actor.getX(player) + 2816;
        int tTop = Actor.getY(player) + 6400;
        int tRight = tLeft + 2560;
        int tBottom = tTop + 1536;
        // Checks the player's feet box against each missile's top box and takes the first live
        // missile that overlaps. enemy is reset to null at the end of every miss, so it stays null
        // only if none match.
        while (enemyScan < 16) {
            if (Missile.getState(enemies[enemyScan]) != -1) {
                enemy = enemies[enemyScan];

                int fx1 = Missile.getX(enemy) + 2560;
                int fy1 = Missile.getY(enemy) + 1280;
                int fx2 = fx1 + 2816;
                int fy2 = fy1 + 1024;

                if (tLeft <= fx2 && fx1 <= tRight && tTop <= fy2 && fy1 <= tBottom) {
                    break;
                }
            }
            enemy = null;
            enemyScan++;
        }
        if (enemy == null) {
            return false;
        }
        // A bump only starts when the player lands on a different missile than last time, so
        // standing on one missile does not restart it every frame.
        if (lastHitIndex != enemyScan) {
            Missile.setFallDelay(enemy, 0);
            Missile.setBumpTimer(enemy, 64);
            lastHitIndex = enemyScan;
        }
        // Stomping a missile that is carrying an actor pops it and chain-kills. The cluster size
        // gives the shot kind (10 + n, capped at 22) and the score: kinds up to 20 pay (kind - 9)
        // × 1000, kind 21 pays 15000 and kind 22 pays 20000. For example, a cluster of 3 gives
        // kind 13 and 4000 points.
        if (Missile.getState(enemy) == 2) {
            Missile.setCycle(enemy, 0);
            Missile.setFrame(enemy, (byte) 15);
            Missile.setState(enemy, (byte) 3);
            int clusterSize = markOverlapping(enemy, 0);
            if (clusterSize > 0) {
                byte fireClusterSize = (byte) (10 + clusterSize);
                if (fireClusterSize > 22) {
                    fireClusterSize = 22;
                }
                spawnShot(Missile.getX(enemy), Missile.getY(enemy), fireClusterSize);
                if (fireClusterSize == 21) {
                    addScore(15000);
                } else if (fireClusterSize == 22) {
                    addScore(20000);
                } else {
                    addScore(((fireClusterSize - 9) * 1000));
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
        Actor actor = null;
        for (int i = 0; i < 10; i++) {
            Actor p = players[i];
            if (!(Actor.getType(p) == -2 || Actor.getState(p) == 7 || Actor.getState(p) == 8 || Actor.getState(p) == -1)) {
                actor = p;
                int pLeft = Actor.getX(actor) + Actor.getHitOffsetX(actor);
                int pTop = Actor.getY(actor) + Actor.getHitOffsetY(actor);
                int pRight = pLeft + Actor.getHitWidth(actor);
                int pBottom = pTop + Actor.getHitHeight(actor);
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
            if ((Burst.getKind(b) >> 3) == 4 || (Burst.getKind(b) != -1 && Burst.getDelay(b) <= 0)) {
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
            Burst.setPhase(burst, (byte) 7);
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
        int wallsArray[] = null;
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
    private static int findOverlappingEffect(Actor actor) {
        int cLeft, cTop, cRight, cBottom;

        cLeft = Actor.getX(actor) + Actor.getHitOffsetX(actor);
        cTop = Actor.getY(actor) + Actor.getHitOffsetY(actor);
        cRight = cLeft + Actor.getHitWidth(actor);
        cBottom = cTop + Actor.getHitHeight(actor);
        for (int i = 0; i < 64; i++) {
            if (Block.getState(blockObjects[i]) == -1) {
                continue;
            }
            Block obj = blockObjects[i];
            // Only a 512-unit (2 px) core of each block is tested, 768 units in from its origin.
            int oLeft = Block.getX(obj) + 768;
            int oTop = Block.getY(obj) + 768;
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
        Actor.setSpeedY(player, -32768);
        if (Actor.getFacing(player) == 0) {
            Actor.setStateValue(player, 8192);
        } else {
            Actor.setStateValue(player, -8192);
        }
        lives = (byte) (lives - 1);
        Actor.setState(player, (byte) -1);
        setUnitState(player, (byte) 17);
    }

    private static void addScore(int award) {
        goldAmount += award;
        // Only one extra life can be awarded per call, even if a single award passes several
        // 25000-point thresholds.
        if (goldAmount >= nextBonusScore) {
            lives = (byte) (lives + 1);
            nextBonusScore += 25000;
            spawnShot(Actor.getX(player) + 1024, Actor.getY(player) + 1024, (byte) 22);
        }
    }

    public static void updateActors() {
        Actor actor = null;
        for (int i = 0; i < 10; i++) {
            // Type -2 marks an empty actor slot. Some types are passed to updatePlayer, and others
            // call handlers that take no actor.
            if (Actor.getType(players[i]) == -2) {
                continue;
            }
            actor = players[i];
            switch (Actor.getType(actor)) {
                case 3:
                case 7:
                case 12:
                case 16:
                    updatePlayer(actor);
                    break;
                case 20:
                    updateGame3();
                    break;
                case 21:
                    update();
                    break;
                case 22:
                    updateGame();
                    break;
                case 23:
                    updateShadow();
                    break;
                case 24:
                    updatePlayer2();
                    break;
                default:
                    updateActor(actor);
                    break;
            }
        }
    }

}
