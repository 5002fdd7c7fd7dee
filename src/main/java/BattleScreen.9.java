import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements SpriteTables {

    public static GameScreen game;
    public static long frameDelta;
    public static int screenWidth;
    public static byte phase;
    private static Image[] images;
    private static boolean loaded;
    private static int stageTimer;
    private static Actor[] players;
    private static Missile[] enemies;
    private static int cameraX;
    private static int cameraY;
    private static int cameraMode;
    private static int cameraTimer;
    private static long startTime;
    private static int ammo;
    private static Actor player;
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

    private static void moveParticles(Graphics graphics) {
        for (int i = 0; i < 32; i++) {
            Checkpoint checkpoint = checkpoints[i];
            if (checkpoint.state == -1) continue;
            int screenX = checkpoint.x - cameraX >> 8;
            int screenY = checkpoint.y - cameraY >> 8;
            if (checkpoint.state == 1) {
                graphics.setClip(screenX, screenY, 15, 15);
                graphics.drawImage(images[0], screenX - 105, screenY - 81, 20);
                continue;
            }
            if (checkpoint.timer > 3072) {
                // blink while the timer runs
                if (checkpoint.timer % 48 >= 24) continue;
                graphics.setClip(screenX, screenY, 15, 15);
                graphics.drawImage(images[0], screenX, screenY - 81, 20);
                continue;
            }
            graphics.setClip(screenX, screenY, 15, 15);
            graphics.drawImage(images[0], screenX, screenY - 81, 20);
        }
    }

    private static void init() {
        Actor boss = players[0];
        clearSegments();
        ammo = 16;
        bounceOffset = 0;
        leftHits = 0;
        leftDoorOpen = false;
        hitPoints = 0;
        maxHitPoints = 0;
        invulnerable = false;
        invulnerTimer = 0;
        animFrame = 0;
        groundY2 = Actor.getY(boss);
        mapX = Actor.getX(boss) + 6912;
        mapY = Actor.getY(boss) - 512;
        dustLevel = 0;
        ammo2 = 0;
        posA = 0;
        bossPhase = 0;
        bossHealth = 0;
        bossTimer = 1;
        dropChance = 2;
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
        flipped = false;
        leftCooldown = 0;
        cachedState = -1;
        Actor.setSubState(boss, 0);
    }

    private static void clearSegments() {
        if (particles != null) {
            for (int i = 0; i < 12; i++) {
                particles[i] = null;
            }
        }
        particles = null;
        System.gc();
    }

    private static void update() {
        int i;
        int temp;
        Actor boss = players[0];
        int hitLeft = Actor.getX(player) + 2816;
        int hitTop = Actor.getY(player) + 4608;
        int hitRight = hitLeft + 2560;
        int hitBottom = hitTop + 3584;
        if (Actor.getState(boss) == 7) {
            return;
        }
        if (Actor.getState(boss) != 6) {
            temp = mapX + 1792;
            int tempB = mapY + 1792;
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
            mapY = (int)((long)mapY + ((long)temp * frameDelta >> 8));
            if (mapY > groundY2 - 7680) {
                for (i = 0; i < 12; ++i) {
                    particles[i].x = mapX + 2560;
                    particles[i].y = mapY + 2560;
                    particles[i].refX = (nextStep(boss) - 50 << 8) << 2;
                    particles[i].refY = (nextStep(boss) - 50 << 8) << 2;
                }
                Actor.setState(boss, (byte) 6);
                Actor.resetTimer(boss, 0);
                Actor.setVelocityY(boss, 0);
                spawnShot(Actor.getX(boss) + 6144, Actor.getY(boss) + 3584, (byte) 0x14);
                addScore(15000);
            }
        } else if (Actor.getState(boss) == 6) {
            Actor.addTimer(boss, frameDelta);
            Actor.addSpeedY(boss, (long)frameDelta * 2048 >> 8);
            if (Actor.getY(boss) - groundY2 > 8192) {
                Actor.setState(boss, (byte) 7);
                phase = 5;
                stageTimer = 0;
                loaded = false;
                startTime = System.currentTimeMillis();
                game.stopMusic();
                game.playMusic(game.clearPlayer);
            }
            if (Actor.getTick(boss) % 32 == 0) {
                spawnParticles(26624, 41984, -1, nextStep(boss) << 8);
                spawnParticles(26624, 41984, -1, nextStep(boss) << 8);
            }
            for (i = 0; i < 12; ++i) {
                particles[i].x += (int)((long)frameDelta * particles[i].refX) >> 8;
                particles[i].y += (int)((long)frameDelta * particles[i].refY) >> 8;
            }
        } else {
            temp = mapX + 1792;
            int tempB = mapY + 1792;
            int tempC = temp + 7680;
            int tempD = tempB + 7680;
            if (Actor.getMode(boss) == 1) {
                Actor.addVelocityY(boss, frameDelta);
                if (Actor.getTimer(boss) > 768) {
                    Actor.setSubState(boss, 2);
                    Actor.resetTimer(boss, 0);
                }
                for (int i2 = 0; i2 < 12; ++i2) {
                    particles[i2].x += (int)((long)frameDelta * particles[i2].refX) >> 8;
                    particles[i2].y += (int)((long)frameDelta * particles[i2].refY) >> 8;
                }
            } else if (Actor.getMode(boss) != 0 && animFrame <= 1) {
                if (!flipped) {
                    Object missile = null;
                    for (i = 0; i < 16; ++i) {
                        Missile m = enemies[i];
                        if (Missile.getStatus(m) == -1 || Missile.getStatus(m) != 0) continue;
                        int mx = Missile.getX(m) + 2816;
                        int my = Missile.getY(m) + 2816;
                        if (mx > tempC || temp > mx + 2304 || my > tempD || tempB > my + 3072) continue;
                        flipped = true;
                        leftCooldown = 0;
                        --ammo;
                        if (ammo <= 0) {
                            Actor.setState(boss, (byte)4);
                        }
                        Missile.setKind(m, (byte) 0);
                        Missile.setStatus(m, (byte) 1);
                        Missile.setFlags(m, (byte) 8);
                        break;
                    }
                } else {
                    leftCooldown = (int)((long)leftCooldown + frameDelta);
                    if (leftCooldown > 64) {
                        flipped = false;
                    }
                }
            }
            if (animFrame != 3) {
                Actor.addVelocityY(boss, frameDelta);
            }
            if (Actor.getMode(boss) == 0) {
                int boxLeft;
                int boxTop;
                int boxRight;
                for (i = 0; i < 12; ++i) {
                    particles[i].x += (int)((long)frameDelta * particles[i].refX) >> 8;
                    particles[i].y += (int)((long)frameDelta * particles[i].refY) >> 8;
                }
                if (leftDoorOpen) {
                    hitPoints = (int)((long)hitPoints + frameDelta);
                    if (hitPoints > 64) {
                        leftDoorOpen = false;
                    }
                }
                if (invulnerable) {
                    invulnerTimer = (int)((long)invulnerTimer + frameDelta);
                    if (invulnerTimer > 64) {
                        invulnerable = false;
                    }
                }
                Object missile = null;
                if (Actor.getState(boss) != 2) {
                    if (leftHits < 10) {
                        boxLeft = Actor.getX(boss) + 3328;
                        boxTop = Actor.getY(boss) + 11008;
                        boxRight = boxLeft + 6144;
                        int boxBottom = boxTop + 6912;
                        for (i = 0; i < 16; ++i) {
                            Missile m3 = enemies[i];
                            if (Missile.getStatus(m3) == -1 || Missile.getStatus(m3) != 0) continue;
                            int mx = Missile.getX(m3) + 2816;
                            int my = Missile.getY(m3) + 2816;
                            if (boxLeft > mx + 2304 || mx > boxRight || boxTop > my + 3072 || my > boxBottom) continue;
                            if (!leftDoorOpen) {
                                ++leftHits;
                                hitPoints = 0;
                                if (leftHits >= 10) {
                                    for (int i3 = 0; i3 < 12; ++i3) {
                                        particles[i3].x = boxLeft + 2560;
                                        particles[i3].y = boxTop + 2048;
                                        particles[i3].refX = (nextStep(boss) << 1) - 100 << 8 << 2;
                                        particles[i3].refY = (nextStep(boss) << 1) - 100 << 8 << 2;
                                    }
                                }
                                if (leftHits >= 10 && maxHitPoints >= 10) {
                                    Actor.setSubState(boss, 1);
                                    Actor.resetTimer(boss, 0);
                                }
                            }
                            leftDoorOpen = true;
                            Missile.setKind(m3, (byte) 0);
                            Missile.setStatus(m3, (byte) 1);
                            Missile.setFlags(m3, (byte) 8);
                            break;
                        }
                    }
                    if (maxHitPoints < 10) {
                        boxLeft = Actor.getX(boss) + 14592;
                        boxTop = Actor.getY(boss) + 11008;
                        boxRight = boxLeft + 6144;
                        int boxBottom = boxTop + 6912;
                        for (i = 0; i < 16; ++i) {
                            Missile m4 = enemies[i];
                            if (Missile.getStatus(m4) == -1 || Missile.getStatus(m4) != 0) continue;
                            int mx = Missile.getX(m4) + 2816;
                            int my = Missile.getY(m4) + 2816;
                            if (boxLeft > mx + 2304 || mx > boxRight || boxTop > my + 3072 || my > boxBottom) continue;
                            if (!invulnerable) {
                                ++maxHitPoints;
                                invulnerTimer = 0;
                                if (maxHitPoints >= 10) {
                                    for (int i3 = 0; i3 < 12; ++i3) {
                                        particles[i3].x = boxLeft + 3840;
                                        particles[i3].y = boxTop + 2560;
                                        particles[i3].refX = (nextStep(boss) << 1) - 100 << 8 << 2;
                                        particles[i3].refY = (nextStep(boss) << 1) - 100 << 8 << 2;
                                    }
                                }
                                if (leftHits >= 10 && maxHitPoints >= 10) {
                                    Actor.setSubState(boss, 1);
                                    Actor.resetTimer(boss, 0);
                                }
                            }
                            invulnerable = true;
                            Missile.setKind(m4, (byte) 0);
                            Missile.setStatus(m4, (byte) 1);
                            Missile.setFlags(m4, (byte) 8);
                            break;
                        }
                    }
                }
                if (Actor.getState(boss) == 0) {
                    if (Actor.getTimer(boss) > 512) {
                        Actor.resetTimer(boss, 0);
                        Actor.setState(boss, (byte)1);
                    }
                } else if (Actor.getState(boss) == 1) {
                    bounceOffset = (int)((long)bounceOffset - ((long)frameDelta * 2048 >> 8));
                    if (bounceOffset < -2048) {
                        bounceOffset = -2048;
                    }
                    if (Actor.getTimer(boss) > 256) {
                        Actor.resetTimer(boss, 0);
                        Actor.setState(boss, (byte)2);
                    }
                } else if (Actor.getState(boss) == 2) {
                    if (bounceOffset == 0) {
                        if (Actor.getTimer(boss) < 512) {
                            cameraTimer = ((nextStep(boss) - 50) % 4) << 8;
                            cameraMode = ((nextStep(boss) - 50) % 4) << 8;
                            if (Actor.getDirection(player) == -2 || Actor.getDirection(player) >= 0) {
                                if (cachedState == -1) {
                                    if (Actor.getX(player) > screenWidth >> 1) {
                                        cachedState = 0;
                                    } else {
                                        cachedState = 1;
                                    }
                                }
                                if (cachedState == 0) {
                                    Actor.stepX(player, (long)frameDelta * 4096 >> 8);
                                } else if (cachedState == 1) {
                                    Actor.stepY(player, (long)frameDelta * 4096 >> 8);
                                }
                                setUnitState(player, (byte) 17);
                            }
                        } else {
                            cachedState = -1;
                            cameraMode = 0;
                            cameraTimer = 0;
                        }
                    } else {
                        bounceOffset = (int)((long)bounceOffset + ((long)frameDelta * 32768 >> 8));
                        if (bounceOffset > 0) {
                            bounceOffset = 0;
                        }
                    }
                    if (Actor.getTimer(boss) > 512) {
                        cameraMode = 0;
                        cameraTimer = 0;
                        Actor.resetTimer(boss, 0);
                        Actor.setState(boss, (byte)0);
                    }
                }
            } else if (Actor.getMode(boss) == 2) {
                int hitLeft2 = Actor.getX(player) + 2816;
                int hitTop2 = Actor.getY(player) + 4608;
                int hitRight2 = hitLeft2 + 2560;
                int hitBottom2 = hitTop2 + 3584;
                for (i = 0; i < 12; i += 3) {
                    Particle particle = particles[i];
                    int pMinX = particle.x;
                    int pMinY = particle.y;
                    int pMaxX = pMinX + 3840;
                    int pMaxY = pMinY + 3840;
                    if (hitLeft2 > pMaxX || pMinX > hitRight2 || hitTop2 > pMaxY || pMinY > hitBottom2) continue;
                    killPlayer();
                    break;
                }
                if (animFrame == 0) {
                    if (Actor.getState(player) != -1) {
                        int dx = Actor.getX(player) - mapX >> 2;
                        int dy = Actor.getY(player) - mapY >> 2;
                        mapX = (int)((long)mapX + ((long)dx * frameDelta >> 8));
                        mapY = (int)((long)mapY + ((long)dy * frameDelta >> 8));
                    }
                    if (Actor.getTimer(boss) > 1280) {
                        animFrame = 1;
                        Actor.resetTimer(boss, 0);
                    }
                    return;
                }
                if (animFrame == 1) {
                    if (Actor.getTimer(boss) > 64) {
                        animFrame = 2;
                        Actor.resetTimer(boss, 0);
                        dustLevel = 0;
                        ammo2 = 0;
                        posA = -3584;
                        bossPhase = -7424;
                        bossHealth = 0;
                        bossTimer = 0;
                        dropChance = 0;
                        for (i = 0; i < 12; ++i) {
                            particles[i].x = mapX + 2816;
                            particles[i].y = mapY + 2816;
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
                if (animFrame == 2) {
                    boolean flag = true;
                    int stepY1 = (int)((long)frameDelta * 32768 >> 8);
                    dustLevel += stepY1;
                    if (particles[0].refY - particles[0].y < 10240) {
                        particles[0].y -= stepY1;
                        flag = false;
                    } else {
                        particles[0].y = particles[0].refY - 10240;
                    }
                    if (particles[1].refY - particles[1].y < 10240) {
                        particles[1].y -= stepY1;
                        flag = false;
                    } else {
                        particles[1].y = particles[1].refY - 10240;
                    }
                    if (particles[2].refY - particles[2].y < 10240) {
                        particles[2].y -= stepY1;
                        flag = false;
                    } else {
                        particles[2].y = particles[2].refY - 10240;
                    }
                    if (particles[3].y - particles[3].refY < 10240) {
                        particles[3].y += stepY1;
                        flag = false;
                    } else {
                        particles[3].y = particles[3].refY + 10240;
                    }
                    if (particles[4].y - particles[4].refY < 10240) {
                        particles[4].y += stepY1;
                        flag = false;
                    } else {
                        particles[4].y = particles[4].refY + 10240;
                    }
                    if (particles[5].y - particles[5].refY < 10240) {
                        particles[5].y += stepY1;
                        flag = false;
                    } else {
                        particles[5].y = particles[5].refY + 10240;
                    }
                    if (particles[6].refX - particles[6].x < 10240) {
                        particles[6].x -= stepY1;
                        flag = false;
                    } else {
                        particles[6].x = particles[6].refX - 10240;
                    }
                    if (particles[7].refX - particles[7].x < 10240) {
                        particles[7].x -= stepY1;
                        flag = false;
                    } else {
                        particles[7].x = particles[7].refX - 10240;
                    }
                    if (particles[8].refX - particles[8].x < 10240) {
                        particles[8].x -= stepY1;
                        flag = false;
                    } else {
                        particles[8].x = particles[8].refX - 10240;
                    }
                    if (particles[9].x - particles[9].refX < 10240) {
                        particles[9].x += stepY1;
                        flag = false;
                    } else {
                        particles[9].x = particles[9].refX + 10240;
                    }
                    if (particles[10].x - particles[10].refX < 10240) {
                        particles[10].x += stepY1;
                        flag = false;
                    } else {
                        particles[10].x = particles[10].refX + 10240;
                    }
                    if (particles[11].x - particles[11].refX < 10240) {
                        particles[11].x += stepY1;
                        flag = false;
                    } else {
                        particles[11].x = particles[11].refX + 10240;
                    }
                    if (flag) {
                        for (i = 0; i < 12; ++i) {
                            particles[i].refX = particles[i].x;
                            particles[i].refY = particles[i].y;
                        }
                        Actor.resetTimer(boss, 0);
                        animFrame = 3;
                    }
                    return;
                }
                if (animFrame == 3) {
                    boolean complete = false;
                    int stepY2 = (int)((long)frameDelta * 41984 >> 8);
                    if (bossHealth < 5) {
                        ammo2 += stepY2;
                    } else {
                        complete = true;
                    }
                    if (bossTimer < 5) {
                        posA += stepY2;
                    } else {
                        complete = true;
                    }
                    if (dropChance < 5) {
                        bossPhase += stepY2;
                    } else {
                        complete = true;
                    }
                    if (complete) {
                        Actor.resetTimer(boss, 0);
                        animFrame = 4;
                        dustLevel = 0;
                        return;
                    }
                    int angle1 = ammo2 >> 8;
                    int angle2 = posA >> 8;
                    int angle3 = bossPhase >> 8;
                    if (angle1 > 255) {
                        angle1 = 0;
                        ammo2 = 0;
                        ++bossHealth;
                    }
                    if (angle2 > 255) {
                        angle2 = 0;
                        posA = 0;
                        ++bossTimer;
                    }
                    if (angle3 > 255) {
                        angle3 = 0;
                        bossPhase = 0;
                        ++dropChance;
                    }
                    // rotate each of the three particle groups about the centre
                    int cos1 = cosineTable[angle1];
                    int sin1 = sineTable[angle1];
                    int prevX = 0;
                    int prevY = 0;
                    for (int i4 = 0; i4 < 12; i4 += 3) {
                        prevX = particles[i4].refX - (mapX + 2816);
                        prevY = particles[i4].refY - (mapY + 2816);
                        particles[i4].x = prevX * cos1 - prevY * sin1 >> 8;
                        particles[i4].y = prevY * cos1 + prevX * sin1 >> 8;
                        particles[i4].x += mapX + 2816;
                        particles[i4].y += mapY + 2816;
                    }
                    if (angle2 >= 0) {
                        int cos2 = cosineTable[angle2];
                        int sin2 = sineTable[angle2];
                        for (int i5 = 1; i5 < 12; i5 += 3) {
                            prevX = particles[i5].refX - (mapX + 2816);
                            prevY = particles[i5].refY - (mapY + 2816);
                            particles[i5].x = prevX * cos2 - prevY * sin2 >> 8;
                            particles[i5].y = prevY * cos2 + prevX * sin2 >> 8;
                            particles[i5].x += mapX + 2816;
                            particles[i5].y += mapY + 2816;
                        }
                    }
                    if (angle3 >= 0) {
                        int cos3 = cosineTable[angle3];
                        int sin3 = sineTable[angle3];
                        for (int i6 = 2; i6 < 12; i6 += 3) {
                            prevX = particles[i6].refX - (mapX + 2816);
                            prevY = particles[i6].refY - (mapY + 2816);
                            particles[i6].x = prevX * cos3 - prevY * sin3 >> 8;
                            particles[i6].y = prevY * cos3 + prevX * sin3 >> 8;
                            particles[i6].x += mapX + 2816;
                            particles[i6].y += mapY + 2816;
                        }
                    }
                    return;
                }
                if (animFrame == 4) {
                    boolean flag = true;
                    int prevMinX = mapX + 2816;
                    int prevMinY = mapY + 2816;
                    int stepY4 = (int)((long)frameDelta * 32768 >> 8);
                    if (prevMinY - particles[0].y > 0) {
                        particles[0].y += stepY4;
                        flag = false;
                    } else {
                        particles[0].y = prevMinY;
                    }
                    if (prevMinY - particles[1].y > 0) {
                        particles[1].y += stepY4;
                        flag = false;
                    } else {
                        particles[1].y = prevMinY;
                    }
                    if (prevMinY - particles[2].y > 0) {
                        particles[2].y += stepY4;
                        flag = false;
                    } else {
                        particles[2].y = prevMinY;
                    }
                    if (particles[3].y - prevMinY > 0) {
                        particles[3].y -= stepY4;
                        flag = false;
                    } else {
                        particles[3].y = prevMinY;
                    }
                    if (particles[4].y - prevMinY > 0) {
                        particles[4].y -= stepY4;
                        flag = false;
                    } else {
                        particles[4].y = prevMinY;
                    }
                    if (particles[5].y - prevMinY > 0) {
                        particles[5].y -= stepY4;
                        flag = false;
                    } else {
                        particles[5].y = prevMinY;
                    }
                    if (prevMinX - particles[6].x > 0) {
                        particles[6].x += stepY4;
                        flag = false;
                    } else {
                        particles[6].x = prevMinX;
                    }
                    if (prevMinX - particles[7].x > 0) {
                        particles[7].x += stepY4;
                        flag = false;
                    } else {
                        particles[7].x = prevMinX;
                    }
                    if (prevMinX - particles[8].x > 0) {
                        particles[8].x += stepY4;
                        flag = false;
                    } else {
                        particles[8].x = prevMinX;
                    }
                    if (particles[9].x - prevMinX > 0) {
                        particles[9].x -= stepY4;
                        flag = false;
                    } else {
                        particles[9].x = prevMinX;
                    }
                    if (particles[10].x - prevMinX > 0) {
                        particles[10].x -= stepY4;
                        flag = false;
                    } else {
                        particles[10].x = prevMinX;
                    }
                    if (particles[11].x - prevMinX > 0) {
                        particles[11].x -= stepY4;
                        flag = false;
                    } else {
                        particles[11].x = prevMinX;
                    }
                    if (flag) {
                        for (i = 0; i < 12; ++i) {
                            particles[i].x = prevMinX;
                            particles[i].y = prevMinY;
                        }
                        Actor.resetTimer(boss, 0);
                        animFrame = 0;
                    }
                }
            }
        }
    }
}
