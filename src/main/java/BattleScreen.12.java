import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BattleScreen implements SpriteTables {

    public static int levelWidth;
    public static int levelHeight;
    public static int levelWidth2;
    public static int groundY;
    public static boolean exiting;
    public static byte phase;
    public static GameScreen game;
    public static long frameDelta;
    public static boolean demoMode;
    private static int[] barriers;
    private static int[] blockRects;
    private static Actor[] players;
    private static Missile[] enemies;
    private static int levelTimer;
    private static byte playerPose;
    private static int stageTimer;
    private static byte frameBase;
    private static int cameraY;
    private static int cameraX;
    private static long startTime;
    private static Actor player;
    private static int introTimer;
    private static int cameraShakeAmount;
    private static int cameraShakeTimer;
    private static Effect2[] effects;
    private static Effect[] effects2;
    private static int ammo;
    private static boolean active;
    private static boolean loaded;
    private static Image[] images;

    // Positions and speeds are fixed-point values with 8 fractional bits.
    private static void updatePlayer2() {
        Actor playerActor = players[0];
        if (Actor.getState(playerActor) == -1) {
            return;
        }
        Actor.tickAnim(playerActor, frameDelta);
        Actor.tickStateTimer(playerActor, frameDelta);
        int frame;
        if (Actor.getState(playerActor) == 4) {
            // The timer moves by frameDelta, so this modulo test is met only when the timer lands
            // exactly on a multiple of 32; with other delta values, bursts of particles may come
            // unevenly.
            if ((Actor.getTimer(playerActor) % 32) == 0) {
                spawnParticles(Actor.getX(playerActor) + 56 * 256, Actor.getY(playerActor) + 40 * 256, -1, nextStep(playerActor) << 8);
                spawnParticles(Actor.getX(playerActor) + 56 * 256, Actor.getY(playerActor) + 40 * 256, -1, nextStep(playerActor) << 8);
            }
            // The timer is checked against 768*4 before 256*4, so on the last update the state
            // becomes -1 and the phase switches to 5 while the rise code still runs for that
            // frame.
            if (Actor.getTimer(playerActor) > 768 * 4) {
                Actor.setState(playerActor, (byte) -1);
                phase = 5;
                stageTimer = 0;
                loaded = false;
                startTime = System.currentTimeMillis();
                BattleScreen.game.stopMusic();
                game.playMusic(game.clearPlayer);
            }
            if (Actor.getTimer(playerActor) > 256 * 4) {
                Actor.addRise(playerActor, (128 * 256) * frameDelta >> 8);
                // The phase is wrapped before it is shifted down by 8, so the index into sineTable
                // stays at 255 or below.
                if (Actor.getPhase(playerActor) > 0x0100 * 255) {
                    Actor.setPhase(playerActor, 0);
                }
                Actor.setSineValue(playerActor, SpriteTables.sineTable[Actor.getPhase(playerActor) >> 8]);
                Actor.addWobble(playerActor, (16 * 256) * frameDelta >> 8);
            }
            // In state 4 the state timer is advanced twice per update, so this sequence runs at
            // double speed.
            Actor.tickStateTimer(playerActor, frameDelta);
            frame = Actor.getFrame(playerActor);
            if (frame <= 32) {
                return;
            }
            Actor.resetAnim(playerActor, 0);
            if (Actor.getLoops(playerActor) <= 1) {
                return;
            }
            Actor.setLoops(playerActor, 0);
            return;
        }
        switch (Actor.getState(playerActor)) {
            default: {
                break;
            }
            case 0: {
                Actor.setLoops(playerActor, 0);
                // The boss waits 256 timer units in state 0 before opening to drop mines.
                if (Actor.getTimer(playerActor) <= 256) break;
                Actor.setState(playerActor, (byte) 1);
                Actor.setFacing(playerActor, 0);
                break;
            }
            case 1: {
                if (Actor.getFacing(playerActor) == 0) {
                    frame = Actor.getFrame(playerActor);
                    if (frame <= 32) break;
                    Actor.resetAnim(playerActor, 0);
                    Actor.setLoops(playerActor, 1);
                    break;
                }
                frame = Actor.getFrame(playerActor);
                if (frame <= 32) {
                    break;
                }
                Actor.resetAnim(playerActor, 0);
                Actor.setLoops(playerActor, 0);
                // drop two mines into free slots, the first moving left, the second moving right
                int spawned = 0;
                for (int i = 0; i < 24; ++i) {
                    if (BattleScreen.effects[i].kind != -1) continue;
                    BattleScreen.effects[i].y = Actor.getY(playerActor) + 40 * 256;
                    BattleScreen.effects[i].tick = 0;
                    BattleScreen.effects[i].frame = 0;
                    BattleScreen.effects[i].kind = 0;
                    BattleScreen.effects[i].vy = -96 * 256;
                    BattleScreen.effects[i].speed = 48 * 256;
                    BattleScreen.effects[i].age = 0;
                    if (spawned == 0) {
                        BattleScreen.effects[i].dir = 0;
                        BattleScreen.effects[i].x = Actor.getX(playerActor) + 24 * 256;
                        ++spawned;
                    } else {
                        BattleScreen.effects[i].dir = 1;
                        BattleScreen.effects[i].x = Actor.getX(playerActor) + 75 * 256;
                        break;
                    }
                }
                // cameraShakeAmount is used as a count of mine volleys here: after nine volleys
                // the boss goes on to its move state 2.
                ++cameraShakeAmount;
                if (cameraShakeAmount > 8) {
                    Actor.setState(playerActor, (byte) 2);
                    Actor.setFacing(playerActor, 0);
                    break;
                }
                Actor.setState(playerActor, (byte) 0);
                Actor.setFacing(playerActor, 0);
                break;
            }
            case 2: {
                // State 2 advances the timer a second time, so its animation runs twice as fast as
                // in the other states.
                Actor.tickStateTimer(playerActor, frameDelta);
                frame = Actor.getFrame(playerActor);
                if (frame > 64) {
                    Actor.resetAnim(playerActor, 0);
                    if (Actor.getLoops(playerActor) > 1) {
                        Actor.setLoops(playerActor, 0);
                    }
                }
                // Phase 1 moves down until y passes 56 px and then goes on to the shot state 3;
                // phase 0 moves up until it reaches cameraShakeTimer, which is used here as the
                // top limit.
                if (Actor.getPhase(playerActor) == 1) {
                    Actor.addPhase(playerActor, (0x001E * 256) * frameDelta >> 8);
                    if (Actor.getY(playerActor) > 0x0038 * 256) {
                        Actor.setY(playerActor, 0x0038 * 256);
                        Actor.setPhase(playerActor, 0);
                        Actor.setFacing(playerActor, 0);
                        cameraShakeAmount = 0;
                        Actor.setLoops(playerActor, 0);
                        Actor.setState(playerActor, (byte) 3);
                    }
                    break;
                }
                if (Actor.getPhase(playerActor) != 0) break;
                Actor.addFall(playerActor, (0x001E * 256) * frameDelta >> 8);
                if (Actor.getY(playerActor) >= cameraShakeTimer) break;
                Actor.setY(playerActor, cameraShakeTimer);
                Actor.setPhase(playerActor, 1);
                Actor.setFacing(playerActor, 0);
                cameraShakeAmount = 0;
                Actor.setState(playerActor, (byte) 0);
                break;
            }
            case 3: {
                if (Actor.getFacing(playerActor) == 0) {
                    if (Actor.getTimer(playerActor) <= 512) break;
                    // All free slots receive the boss position, but the velocities below are set
                    // on all eight slots whatever their state.
                    for (int n = 0; n < 8; ++n) {
                        if (BattleScreen.effects2[n].kind != -1) continue;
                        BattleScreen.effects2[n].x = Actor.getX(playerActor) + 56 * 256;
                        BattleScreen.effects2[n].y = Actor.getY(playerActor) + 36 * 256;
                        BattleScreen.effects2[n].tick = 0;
                        BattleScreen.effects2[n].frame = 0;
                        BattleScreen.effects2[n].kind = 0;
                    }
                    // eight shots spread in all directions
                    BattleScreen.effects2[0].vx = 0;
                    BattleScreen.effects2[0].vy = -48 * 256;
                    BattleScreen.effects2[1].vx = 0;
                    BattleScreen.effects2[1].vy = 48 * 256;
                    BattleScreen.effects2[2].vx = -48 * 256;
                    BattleScreen.effects2[2].vy = 0;
                    BattleScreen.effects2[3].vx = 48 * 256;
                    BattleScreen.effects2[3].vy = 0;
                    BattleScreen.effects2[4].vx = 24 * 256;
                    BattleScreen.effects2[4].vy = -24 * 256;
                    BattleScreen.effects2[5].vx = 24 * 256;
                    BattleScreen.effects2[5].vy = 24 * 256;
                    BattleScreen.effects2[6].vx = -24 * 256;
                    BattleScreen.effects2[6].vy = -24 * 256;
                    BattleScreen.effects2[7].vx = -24 * 256;
                    BattleScreen.effects2[7].vy = 24 * 256;
                    // Loops set to 1 switches this state to moving the shots on later updates.
                    Actor.setLoops(playerActor, 1);
                    break;
                }
                int alive = 0;
                for (int n = 0; n < 8; ++n) {
                    Effect fx = BattleScreen.effects2[n];
                    if (fx.kind == -1) continue;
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
                        fx.kind = -1;
                    } else if (fx.x > levelWidth) {
                        fx.kind = -1;
                    }
                    if (fx.y < -32 * 256) {
                        fx.kind = -1;
                    } else if (fx.y > levelHeight) {
                        fx.kind = -1;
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
                            fx.kind = -1;
                        }
                    }
                    for (int k = 0; k < 16; ++k) {
                        Missile m = BattleScreen.enemies[k];
                        if (Missile.getMode(m) == 0) {
                            int mLeft = Missile.getX(m) + 11 * 256;
                            int mTop = Missile.getY(m) + 11 * 256;
                            int mRight = mLeft + 9 * 256;
                            int mBottom = mTop + 12 * 256;
                            if (mLeft <= hitR && hitX <= mRight && mTop <= hitB && hitY <= mBottom) {
                                fx.kind = -1;
                                Missile.setMode(m, (byte) 0);
                                Missile.setKind(m, (byte) 1);
                                Missile.setLife(m, (byte) 8);
                                break;
                            }
                        }
                    }
                }
                // Once all eight shots have gone, the boss goes back to state 2 to move again.
                if (alive != 0) break;
                Actor.setState(playerActor, (byte) 2);
                Actor.setFacing(playerActor, 0);
                break;
            }
        }
        // active marks a short invulnerable time after a hit; the body hit box is only checked
        // while it is false.
        if (!BattleScreen.active) {
            int attackLeft;
            int attackTop;
            int attackRight;
            int attackBottom;
            // Facing 0 and facing 1 use different body boxes, 83x78 and 105x70 px.
            if (Actor.getFacing(playerActor) == 0) {
                attackLeft = Actor.getX(playerActor) + 24 * 256;
                attackTop = Actor.getY(playerActor) + 7 * 256;
                attackRight = attackLeft + 83 * 256;
                attackBottom = attackTop + 78 * 256;
            } else {
                attackLeft = Actor.getX(playerActor) + 10 * 256;
                attackTop = Actor.getY(playerActor) + 7 * 256;
                attackRight = attackLeft + 105 * 256;
                attackBottom = attackTop + 70 * 256;
            }
            if (Actor.getState(player) != -1) {
                int objLeft = Actor.getX(player) + 11 * 256;
                int objTop = Actor.getY(player) + 18 * 256;
                int objRight = objLeft + 10 * 256;
                int objBottom = objTop + 14 * 256;
                if (objLeft <= attackRight && attackLeft <= objRight && objTop <= attackBottom && attackTop <= objBottom) {
                    killPlayer();
                }
            }
            for (int i = 0; i < 16; ++i) {
                Missile m = BattleScreen.enemies[i];
                if (Missile.getMode(m) == 0) {
                    int mLeft = Missile.getX(m) + 11 * 256;
                    int mTop = Missile.getY(m) + 11 * 256;
                    int mRight = mLeft + 9 * 256;
                    int mBottom = mTop + 12 * 256;
                    if (mLeft <= attackRight && attackLeft <= mRight && mTop <= attackBottom && attackTop <= mBottom) {
                        // Each missile hit removes one of the boss's ammo points; when it reaches
                        // zero the boss enters the death state 4 and 20000 points are awarded.
                        --ammo;
                        if (ammo <= 0) {
                            Actor.setState(playerActor, (byte) 4);
                            BattleScreen.spawnShot(Actor.getX(playerActor) + 38 * 256, Actor.getY(playerActor) + 32 * 256, (byte) 21);
                            BattleScreen.addScore(20000);
                            Actor.setFacing(playerActor, 0);
                        }
                        BattleScreen.active = true;
                        Actor.clearRecover(playerActor, 0);
                        Missile.setMode(m, (byte) 0);
                        Missile.setKind(m, (byte) 1);
                        Missile.setLife(m, (byte) 8);
                        break;
                    }
                }
            }
        } else {
            Actor.tickRecover(playerActor, frameDelta);
            // The invulnerable time ends after the recover counter passes 64.
            if (Actor.getRecover(playerActor) > 16 * 4) {
                active = false;
            }
        }
        BattleScreen.updateEffects();
    }

    // Returns the offset of the first rectangle (7 ints per entry) the effect overlaps, or -1.
    private static int findBarrier(Effect2 effect, int firstBarrier) {
        // A firstBarrier of 0 selects blockRects; any other value selects barriers.
        int[] list = firstBarrier == 0 ? blockRects : barriers;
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

    private static void updateEffects() {
        for (int i = 0; i < 24; ++i) {
            Effect2 mine = effects[i];
            if (mine.kind == -1) continue;
            mine.age = (int) (mine.age + frameDelta);
            mine.tick = (int) ((long) mine.tick + frameDelta);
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
            mine.y += (int) (frameDelta * (long) mine.vy >> 8);
            int cx;
            int ox;
            if (mine.vy > 0) {
                int barrierIndex;
                // Ground clamp happens only while falling (vy > 0), so the upward launch speed of
                // -96*256 is never zeroed at spawn height.
                if (mine.y > groundY - 33 << 8) {
                    mine.y = groundY - 33 << 8;
                    mine.vy = 0;
                }
                // Only blockRects are tested here (firstBarrier 0); the mine is set 25 px above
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
                // levelWidth2 is in whole pixels and shifted here, while levelWidth elsewhere is
                // compared directly with fixed-point positions.
                if (mine.x > levelWidth2 - 30 << 8) {
                    mine.x = levelWidth2 - 30 << 8;
                    mine.dir = 0;
                }
            }
            // Mines live 8*256 units of age, for example 128 updates at frameDelta 16; drawWorld
            // starts blinking them after 6*256.
            if (mine.age > 8 * 256) {
                mine.kind = -1;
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
                    mine.kind = -1;
                }
            }
            // Only the first missile hit by a mine is destroyed; the break stops a single mine
            // from clearing several in one update.
            int j = 0;
            while (j < 16) {
                Missile m = enemies[j];
                if (Missile.getMode(m) == 0) {
                    cx = Missile.getX(m) + 11 * 256;
                    ox = Missile.getY(m) + 11 * 256;
                    int mRight = cx + 9 * 256;
                    int mBottom = ox + 12 * 256;
                    if (cx <= hitR && hitX <= mRight && ox <= hitB && hitY <= mBottom) {
                        mine.kind = -1;
                        Missile.setMode(m, (byte) 0);
                        Missile.setKind(m, (byte) 1);
                        Missile.setLife(m, (byte) 8);
                        break;
                    }
                }
                ++j;
            }
        }
    }

    private static void drawWorld(Graphics g) {
        Actor playerActor = players[0];
        if (Actor.getState(playerActor) == -1) {
            return;
        }
        // Fixed-point world coordinates minus the camera, shifted by 8, give whole screen pixels.
        int dx = Actor.getX(playerActor) - cameraX >> 8;
        int dy = Actor.getY(playerActor) - cameraY >> 8;
        if (Actor.getState(playerActor) == 4) {
            // flicker between the full sprite and the small frame, faster as time goes on
            int frame = 0;
            // The blink interval halves from 64 to 32 to 16 timer units as the timer passes 128*4
            // and then 192*4; after 256*4 only the small frame is drawn.
            if (Actor.getTimer(playerActor) < 256 * 4) {
                if (Actor.getTimer(playerActor) > 192 * 4) {
                    if ((Actor.getTimer(playerActor) % 16) < 8) {
                        frame = 1;
                    }
                } else if (Actor.getTimer(playerActor) > 128 * 4) {
                    if ((Actor.getTimer(playerActor) % 32) < 16) {
                        frame = 1;
                    }
                } else if ((Actor.getTimer(playerActor) % 64) < 32) {
                    frame = 1;
                }
            }
            if (frame != 0) {
                g.setClip(dx, dy, 132, 90);
                g.drawImage(images[1], dx, dy, 20);
            } else {
                dx += 48;
                dy += 32;
                g.setClip(dx, dy, 32, 32);
                // The small frame is taken from row 139 of the sheet, with the column chosen by
                // facing in 32 px steps.
                g.drawImage(images[1], dx - (Actor.getFacing(playerActor) << 5), dy - 139, 20);
            }
            return;
        }
        if (active) {
            g.setClip(dx, dy, 132, 90);
            g.drawImage(images[1], dx, dy, 20);
        } else if (Actor.getFacing(playerActor) == 0) {
            g.setClip(dx, dy, 132, 90);
            g.drawImage(images[0], dx, dy, 20);
        } else {
            g.setClip(dx, dy, 132, 90);
            // Facing 1 uses the lower 90 px half of images[0].
            g.drawImage(images[0], dx, dy - 90, 20);
        }
        for (int i = 0; i < 24; ++i) {
            boolean visible = true;
            if (BattleScreen.effects[i].kind == -1) continue;
            Effect2 fx = BattleScreen.effects[i];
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
            g.drawImage(images[1], screenX - (fx.frame << 5), screenY - 96, 20);
        }
        for (int k2 = 0; k2 < 8; ++k2) {
            Effect fx = BattleScreen.effects2[k2];
            if (fx.kind != -1) {
                dx = fx.x - cameraX >> 8;
                dy = fx.y - cameraY >> 8;
                g.setClip(dx, dy, 24, 18);
                g.drawImage(images[1], dx - 68 - fx.frame * 24, dy - 122, 20);
            }
        }
    }

    private static void drawLives(Graphics g, int y) {
        // The ammo bar has 16 cells 8 px wide starting at x 24; the source column moves from 0 to
        // -8 to -16 as the count rises past 4 and 9, and the empty cells use column -24.
        for (int i = 0; i < ammo; ++i) {
            int x = 24 + (i << 3);
            if (i < 4) {
                g.setClip(x, y, 8, 16);
                g.drawImage(images[3], x, y, 20);
                continue;
            }
            if (i < 9) {
                g.setClip(x, y, 8, 16);
                g.drawImage(images[3], x - 8, y, 20);
                continue;
            }
            g.setClip(x, y, 8, 16);
            g.drawImage(images[3], x - 16, y, 20);
        }
        for (int i = ammo; i < 16; ++i) {
            int x = 24 + (i << 3);
            g.setClip(x, y, 8, 16);
            g.drawImage(images[3], x - 24, y, 20);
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
     * With para true, a fresh record is written: byte 0, int 0 and the current playerPose.
     * Otherwise it stores frameBase, levelTimer and frameBase*10+1.
     */
    private static void saveRecord(boolean para) {
        if (game.demoMode) {
            return;
        }
        if (demoMode) {
            return;
        }
        try {
            byte[] data;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(os);
            data = null;
            RecordStore recordstore = RecordStore.openRecordStore("MCSGF", true);
            try {
                if (para) {
                    out.writeByte(0);
                    out.writeInt(0);
                    out.writeByte(playerPose);
                } else {
                    out.writeByte(frameBase);
                    out.writeInt(levelTimer);
                    out.writeByte(frameBase * 10 + 1);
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
            if (data != null) {
                // The record store keeps one record; it is always id 1, added the first time and
                // overwritten after that.
                if (recordstore.getNumRecords() <= 0) {
                    recordstore.addRecord(data, 0, data.length);
                } else {
                    recordstore.setRecord(1, data, 0, data.length);
                }
            }
            recordstore.closeRecordStore();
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
        if (demoMode) {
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
                frameBase = in2.readByte();
                levelTimer = in2.readInt();
                playerPose = in2.readByte();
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
            recordstore.closeRecordStore();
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
