import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BattleScreen implements SpriteTables {
    public static GameScreen game;
    public static long frameDelta;

    public static int screenWidth;
    public static int viewHeight;

    public static int screenWidth2;
    public static int screenHeight;
    public static int levelWidth2;
    public static int groundY;
    public static byte phase;

    private static Image backgroundImage2;
    private static Image effectImage;
    private static Image ashImage;
    public static Image bannerImage;
    private static Image bulletImage;

    private static Sprite defaultSprite;
    private static Sprite[] enemySprites;
    private static Actor companion;
    private static boolean loaded;

    private static int stageTimer;
    public static char[] numberBuffer;

    private static int[] blockRects;
    private static int[] barriers;
    private static int[] pickupData;

    private static Actor[] players;
    private static Missile[] enemies;
    private static byte playerPose;
    private static byte frameBase;
    private static boolean paused;
    private static int cameraX;
    private static int cameraY;
    private static int cameraMode;

    private static int cameraTimer;
    private static Actor player;
    private static Sprite cloudSprite;
    private static byte lives;
    private static int goldAmount;
    private static boolean frozen;


    private static int blinkTimer;
    private static void paintBattle(final Graphics g, boolean playing) {
        int i = 0;
        int j = 0;
        int overlapCount = 0;
        int powerup = 0;
        int enemyId = 0;
        int savedCameraX = cameraX;
        int savedCameraY = cameraY;
        // The camera offset is applied only for this paint; the saved values are restored at the
        // end so the shake or offset never accumulates into the stored camera.
        cameraX += cameraMode;
        cameraY += cameraTimer;
        // screens larger than 176x208 get a black border and a centered view
        if (screenWidth2 > 176 || screenHeight > 208) {
            g.setClip(0, 0, screenWidth2, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth2, screenHeight);
            if (screenWidth2 > 176) {
                i = 1;
                // Centering shift for wide screens in pixels, converted to fixed point (<< 8)
                // before subtracting; e.g. a 240-wide screen with a 176-wide background gives 32
                // pixels, 8192 in camera units. The same pixel value is reused as the HUD's x
                // offset.
                overlapCount = screenWidth2 - backgroundImage2.getWidth() >> 1;
                cameraX -= overlapCount << 8;
            }
            if (screenHeight > 208) {
                i = 1;
                // On tall screens the vertical camera is pinned to 0 and the HUD is drawn at the
                // top.
                powerup = 0;
                cameraY = 0;
            }
        }
        g.setClip(0, 0, screenWidth2, screenHeight);
        g.drawImage(backgroundImage2, -cameraX >> 8, -cameraY >> 8, 0x14);
        if (playing && paused) {
            drawLives(g, powerup);
            switch (Actor.getKind(players[0])) {
                case 20:

                    drawPlayer(g);
                    break;
                case 21:

                    drawVehicle(g);
                    break;
                case 22:

                    drawCar(g);
                    break;
                default:

                    break;
            }
        }
        paintRegionLayer(g, 1);
        paintRegionLayer(g, 0);
        paintRegionLayer(g, 2);
        paintEffects(g);
        drawPickups(g);
        boolean goodUnit = false;
        if (playing) {
            if (paused) {
                switch (Actor.getKind(players[0])) {
                    case 20:

                        drawParticles2(g);
                        break;
                    case 21:

                        drawEffects(g);
                        break;
                    case 22:

                        drawItems(g);
                        break;
                    case 23:

                        drawScene(g);
                        break;
                    case 24:

                        drawWorld(g);
                        break;
                    default:

                        break;
                }
            } else {
                for (int l = 0; l < 10; ++l) {
                    // Kind -2 marks a free slot; only the first 10 entries of players are scanned.
                    if (Actor.getKind(players[l]) != -2) {
                        Actor u = players[l];
                        int unitX = Actor.getX(u) - cameraX >> 8;
                        int unitY = Actor.getY(u) - cameraY >> 8;
                        g.setClip(unitX, unitY, 32, 32);
                        int enemyFrame = Actor.getFrame(u);
                        // Status 8 and -1 draw with defaultSprite; -1 additionally plays the
                        // burn-out: burn time grows by frameDelta * 20 per frame, the body shows
                        // for the first 3 units, ash frames (24 pixels apart, capped at frame 4)
                        // after, and past 16 units the slot is freed by setting kind -2.
                        if (Actor.getStatus(u) == 8 || Actor.getStatus(u) == -1) {
                            if (Actor.getStatus(u) == -1) {
                                Actor.addBurnTime(u, frameDelta * 5120L >> 8);
                                if (Actor.getBurnTime(u) >> 8 < 3 && enemyFrame >= 0) {
                                    g.setClip(unitX, unitY, 32, 32);
                                    if (Actor.getFacing(u) == 0) {
                                        defaultSprite.setTransform(2);
                                    } else if (Actor.getFacing(u) == 2) {
                                        if (Actor.getLastFacing(u) == 0) {
                                            defaultSprite.setTransform(2);
                                        } else if (Actor.getLastFacing(u) == 1) {
                                            defaultSprite.setTransform(0);
                                        }
                                    } else {
                                        defaultSprite.setTransform(0);
                                    }
                                    defaultSprite.setFrame(enemyFrame);
                                    defaultSprite.setPosition(unitX, unitY);
                                    defaultSprite.paint(g);
                                }
                                if (Actor.getBurnTime(u) > 0) {
                                    if (Actor.getBurnTime(u) >> 8 > 16) {
                                        final Actor overlapMode = u;

                                        Actor.setKind(overlapMode, (byte) (-2));
                                    } else {
                                        int ash = Actor.getBurnTime(u) >> 8;
                                        if (ash > 4) {
                                            ash = 4;
                                        }
                                        g.setClip(unitX + 2, unitY + 6, 24, 24);
                                        g.drawImage(ashImage, unitX + 2 - ash * 24, unitY + 6, 0x14);
                                    }
                                }
                            } else {
                                if (Actor.getFacing(u) == 0) {
                                    defaultSprite.setTransform(2);
                                } else if (Actor.getFacing(u) == 2) {
                                    if (Actor.getLastFacing(u) == 0) {
                                        defaultSprite.setTransform(2);
                                    } else if (Actor.getLastFacing(u) == 1) {
                                        defaultSprite.setTransform(0);
                                    }
                                } else {
                                    defaultSprite.setTransform(0);
                                }
                                defaultSprite.setFrame(enemyFrame);
                                defaultSprite.setPosition(unitX, unitY);
                                defaultSprite.paint(g);
                            }
                        } else {
                            // Kind 12 with variant 1 draws an extra overlay frame 16 pixels lower,
                            // nudged by facing, then restores the unit's clip before the body is
                            // painted.
                            if (Actor.getKind(u) == 12 && Actor.getVariant(u) == 1) {
                                int overlayX = unitX;
                                int overlayY = unitY;
                                if (Actor.getFacing(u) == 1) {
                                    --overlayX;
                                    enemySprites[0].setTransform(0);
                                } else if (Actor.getFacing(u) == 0) {
                                    overlayX += 2;
                                    enemySprites[0].setTransform(2);
                                }
                                overlayY += 16;
                                g.setClip(overlayX, overlayY, 32, 32);
                                enemySprites[0].setFrame(6);
                                enemySprites[0].setPosition(overlayX, overlayY);
                                enemySprites[0].paint(g);
                                g.setClip(unitX, unitY, 32, 32);
                            }
                            // Sprite index is kind minus frameBase * 4, so the kind must fall
                            // within the enemySprites range for the current frameBase or this
                            // indexes out of bounds.
                            Sprite sprite = enemySprites[Actor.getKind(u) - (frameBase << 2)];
                            if (Actor.getKind(u) != 0) {
                                if (Actor.getFacing(u) == 0) {
                                    sprite.setTransform(2);
                                } else if (Actor.getFacing(u) == 1) {
                                    sprite.setTransform(0);
                                } else if (Actor.getFacing(u) == 2) {
                                    if (Actor.getLastFacing(u) == 0) {
                                        sprite.setTransform(2);
                                    } else if (Actor.getLastFacing(u) == 1) {
                                        sprite.setTransform(0);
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
                cloudSprite.setTransform(2);
            } else {
                cloudSprite.setTransform(0);
            }
            cloudSprite.setFrame(playerFrame);
            cloudSprite.setPosition(playerX, playerY);
            cloudSprite.paint(g);
        }

        drawParticles(g);
        paintMissiles(g);
        paintItems(g);
        paintShots(g);
        if (phase == 4 || phase == 5) {
            boolean hud = true;
            if (!paused) {
                BitmapFont.formatIntFixed(playerPose - 1, numberBuffer, 2);
                BitmapFont.drawText(g, numberBuffer, levelWidth2 + overlapCount, powerup, (byte) 1);
                g.setClip(overlapCount, powerup, 16, 8);
                g.drawImage(bannerImage, overlapCount, powerup, 0x14);
                BitmapFont.formatInt(goldAmount, numberBuffer);
                BitmapFont.drawText(g, numberBuffer, overlapCount + 18, powerup, (byte) 0);
            }
            // One 8x8 life icon per spare life, laid right to left from levelWidth2; the icon sits
            // 16 pixels into bannerImage. No icons when lives is 1 or less.
            for (i = 0; i < lives - 1; ++i) {
                int iconX = levelWidth2 + overlapCount - (i << 3) - 8;
                g.setClip(iconX, groundY + powerup + 2, 8, 8);
                g.drawImage(bannerImage, iconX - 16, groundY + powerup + 2, 0x14);
            }
            if (phase != 5) {
                if (!paused) {
                    // The warning blink runs only for stageTimer above 12800 and never exactly at
                    // 15104; above 14080 it blinks twice as fast (16 of 32) as before (32 of 64),
                    // using only the low byte of the timer.
                    if (stageTimer != 15104 && stageTimer > 12800) {
                        int blinkPhase = stageTimer & 0xFF;
                        if (stageTimer > 14080) {
                            if (blinkPhase % 32 < 16) {
                                hud = true;
                            } else {
                                hud = false;
                            }
                        } else if (blinkPhase % 64 < 32) {
                            hud = true;
                        } else {
                            hud = false;
                        }
                        // The indexed message 4 shows only in the first 512 ticks of the warning
                        // window, 12800 to 13312.
                        if (stageTimer > 12800 && stageTimer <= 13312) {
                            BitmapFont.drawIndexed(g, (short) 4, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
                        }
                    }
                    if (hud) {
                        // two-digit countdown drawn from the banner image
                        int secondsLeft = 15360 - stageTimer >> 8;
                        BitmapFont.formatInt(secondsLeft, numberBuffer);
                        if (secondsLeft < 0) {
                            numberBuffer[0] = '0';
                            numberBuffer[1] = '0';
                        } else if (secondsLeft < 10) {
                            numberBuffer[1] = numberBuffer[0];
                            numberBuffer[0] = '0';
                        }
                        // Digit glyphs in bannerImage are 8 pixels wide and start 3 cells in, so
                        // '7' maps to cell 10 and the image is shifted left by 80 pixels inside an
                        // 8x8 clip.
                        int digit = numberBuffer[0] - 48 + 3;
                        int digitX = (screenWidth2 >> 1) - 8;
                        g.setClip(digitX, powerup + 8, 8, 8);
                        g.drawImage(bannerImage, digitX - (digit << 3), powerup + 8, 0x14);
                        digit = numberBuffer[1] - 48 + 3;
                        digitX += 8;
                        g.setClip(digitX, powerup + 8, 8, 8);
                        g.drawImage(bannerImage, digitX - (digit << 3), powerup + 8, 0x14);
                    }
                }
            } else if (stageTimer > 1024) {
                if (stageTimer % 32 < 16) {
                    BitmapFont.drawIndexed(g, (short) 5, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
                }
            } else if (stageTimer > 768) {
                if (game.currentPlayer != game.ingamePlayer) {
                    game.stopMusic();
                    game.advanceLoad(game.ingamePlayer);
                }
                if (stageTimer % 96 < 48) {
                    BitmapFont.drawIndexed(g, (short) 5, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
                }
            } else {
                BitmapFont.drawIndexed(g, (short) 5, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
            }
        }
        if (loaded) {
            int companionX = Actor.getX(companion) - cameraX >> 8;
            int companionY = Actor.getY(companion) - cameraY >> 8;
            g.setClip(companionX, companionY, 32, 32);
            g.drawImage(bulletImage, companionX - (Actor.getFrame(companion) << 5), companionY, 0x14);
        }
        cameraX = savedCameraX;
        cameraY = savedCameraY;
        // Drawn after the camera is restored, at the bottom-left of the full screen regardless of
        // any centering.
        BitmapFont.drawIndexed(g, (short) 49, 0, screenHeight - 8, (byte) 0);
    }

    private static void paintRegionLayer(final Graphics g, int layer) {
    	int[] array = null;
        if (layer == 0) {
            array = blockRects;
        } else if (layer == 1) {
            array = barriers;
        } else {
            array = pickupData;
        }
        int j = 0;
        int length = array.length;
        // each region takes 7 ints: x, y, width and height in fixed point, then the image offset
        while (j < length) {
            final int relX = array[j + 1] - cameraX;
            final int relY = array[j + 2] - cameraY;
            if (relX < screenWidth && relX + array[j + 3] > 0 && relY < viewHeight && relY + array[j + 4] > 0) {
                final int drawX = relX >> 8;
                final int drawY = relY >> 8;
                g.setClip(drawX, drawY, array[j + 3] >> 8, array[j + 4] >> 8);
                g.drawImage(effectImage, drawX - array[j + 5], drawY - array[j + 6], 0x14);
            }
            j += 7;
        }
    }

    /**
     * Restarts the animation from frame 0 only when it actually changes, so calling it every frame
     * with the same value does not freeze the animation.
     */
    private static void setUnitState(final Actor actor, final byte b) {
        if (Actor.getAnimation(actor) != b) {
            Actor.setAnimation(actor, b);
            Actor.setFrameIndex(actor, (byte) 0);
            Actor.setAnimTime(actor, 0);
            Actor.setFrame(actor, (int) Actor.getFrameTable(actor)[Actor.getAnimation(actor) + Actor.nextFrameIndex(actor)]);
        }
    }

    /**
     * Advances one frame each time more than 17 time units have gathered. In the frame table -2
     * loops back to the animation start and -1 means a jump: the index moves on by 2 and the entry
     * after it is used, and true is returned to signal that event.
     */
    private static boolean tickUnit(final Actor actor) {
        Actor.addAnimTime(actor, frameDelta);
        if (Actor.getAnimTime(actor) > 17) {
            Actor.setAnimTime(actor, 0);
            Actor.setFrame(actor, (int) Actor.getFrameTable(actor)[Actor.getAnimation(actor) + Actor.nextFrameIndex(actor)]);
            if (Actor.getFrame(actor) != -2) {
                if (Actor.getFrame(actor) == -1) {
                    Actor.adjustFrameIndex(actor, 2);
                    Actor.setFrame(actor, (int) Actor.getFrameTable(actor)[Actor.getAnimation(actor) + Actor.getFrameIndex(actor)]);
                    return true;
                }
            } else {
                Actor.setFrameIndex(actor, (byte) 0);
                Actor.setFrame(actor, (int) Actor.getFrameTable(actor)[Actor.getAnimation(actor)]);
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
        Missile missile = null;
        for (int i = 0; i < 16; ++i) {
            if (Missile.getState(enemies[i]) == -1) {
                missile = enemies[i];
                Missile.setState(missile, (byte) 0);
                Missile.setFacing(missile, Actor.getFacing(player));
                Missile.setSpeed(missile, 0);
                Missile.setY(missile, Actor.getY(player) + 1024);
                Missile.setTimer(missile, 0);
                Missile.setTarget(missile, null);
                Missile.setCounter(missile, (byte) 0);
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
        Missile missile2 = null;
        final int left = Missile.getX(missile) + 512;
        final int top = Missile.getY(missile);
        final int right = left + 7168;
        final int bottom = top + 4096;
        for (int i = 0; i < 16; ++i) {
            missile2 = enemies[i];
            if (missile != missile2 && Missile.getState(missile2) != -1) {
                if (Missile.getState(missile2) != 1) {
                    if (Missile.getState(missile2) != 0 && Missile.getState(missile2) != 6 && Missile.getState(missile2) != 3) {
                        final int otherLeft = Missile.getX(missile2) + 512;
                        final int otherTop = Missile.getY(missile2);
                        if (left <= otherLeft + 7168 && otherLeft <= right) {
                            if (top <= otherTop + 4096 && otherTop <= bottom) {
                                boolean flagged = false;
                                Missile.setTimer(missile2, 0);
                                Missile.setCounter(missile2, (byte) 15);
                                if (Missile.getState(missile2) == 2) {
                                    flagged = true;
                                }
                                Missile.setState(missile2, (byte) 3);
                                // overlapping missiles are set off in a chain
                                if (flagged) {
                                    count += markOverlapping(missile2, 1);
                                } else {
                                    count += markOverlapping(missile2, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

}
