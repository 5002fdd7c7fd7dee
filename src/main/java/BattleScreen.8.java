import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BattleScreen
  implements SpriteTables
{

  public static GameScreen game;
  public static long frameDelta;
  public static int viewHeight;
  public static int screenWidth2;
  public static int screenHeight;
  public static int levelWidth;
  public static int levelHeight;
  public static int levelWidth2;
  public static int groundY;
  public static byte phase;
  private static int hudHeight;
  private static final byte[] animTable = { 0, 0, 0, 0, 14, 14, 14, 14, 0, 14, 0, 34, 34, 34, 68, 68, 68, 68, 102, 102, 102, 102, 34 };

  private static final byte[] frameIndexTable = { 0, 8, 16, 24, 0, 8, 16, 24, 32, 32, 40, 12, 24, 36, 0, 12, 24, 36, 0, 12, 24, 36, 0 };

  private static final byte[] shotWidth = { 12, 14, 14, 14, 14, 14, 14, 14, 14, 17, 18, 34, 34, 34, 34, 34, 34, 34, 34, 40, 40, 43, 25 };
  private static final byte[] heightTable = { 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 };

  private static Image effectImage;

  private static Image effectImage2;
  private static Image[] images;
  private static Sprite[] enemySprites;
  private static boolean loaded;
  private static int stageTimer;
  // block rectangles, 7 ints per block: [1] x, [2] y, [3] width, [4] height
  private static int[] blockRects;
  private static Actor[] players;
  private static Missile[] enemies;
  private static Burst[] bursts;
  private static Block2[] blocks;
  private static Coin[] coins;
  private static byte frameBase;
  private static int cameraX;
  private static int cameraY;
  private static long startTime;
  private static int ammo;
  private static Actor player;
  private static int gaugeLevel;
  private static boolean onGround;
  private static boolean bossActive;
  private static int spawnCounter;
  private static Checkpoint[] checkpoints;

  private static void updateItems()
  {
    Burst burst = null;
    for (int i = 0; i < 4; i++)
      if (Burst.getKind(bursts[i]) != -1) {
        burst = bursts[i];
        // Live falling bursts age out once life passes 512. They are skipped for the rest of this
        // frame.
        if ((Burst.getKind(burst) >> 3 == 1) && (Burst.getLife(burst) > 0)) {
          Burst.advanceLife(burst, frameDelta);
          if (Burst.getLife(burst) > 512) {
            Burst.setLife(burst, (byte)-1);
            continue;
          }
        }
        // Kind 4 bursts follow their actor. They are retired as soon as the actor reaches state 7,
        // 8 or -1, or its sprite id becomes -2, so a burst never outlives its owner.
        if (Burst.getKind(burst) >> 3 == 4)
        {
          if ((Actor.getState(Burst.getActor(burst)) == 7) || (Actor.getState(Burst.getActor(burst)) == 8) || (Actor.getState(Burst.getActor(burst)) == 7) || (Actor.getState(Burst.getActor(burst)) == -1) || (Actor.getSpriteId(Burst.getActor(burst)) == -2))
          {
            Burst.setLife(burst, (byte)-1);
          } else {
            Burst.advanceLife(burst, frameDelta);
            if (Burst.getLife(burst) > 512) {
              Burst.setLife(burst, (byte)-1);
            } else if (Burst.getLife(burst) % 24 == 0)
            {
              Burst.advanceLife(burst, frameDelta);
              Burst.advanceLife(burst, frameDelta);
              Burst.advanceLife(burst, frameDelta);
              Burst.advanceFrame(burst);
              if (Burst.getFrame(burst) == 13)
                Burst.setAnim(burst, (byte)10);
            }
          }
        } else {
          if ((Burst.getVelX(burst) != 0) && (Burst.getKind(burst) >> 3 != 1))
          {
            // Positions and velocities are fixed point with 8 fractional bits, so frameDelta *
            // velocity >> 8 gives the distance moved this frame in the same units. Only
            // non-falling kinds (kind >> 3 != 1) move sideways.
            Burst.scaleVelX(burst, frameDelta * Burst.getVelX(burst) >> 8);
            // spriteTable is indexed from the kind value: +0 and +1 are the hitbox x and y
            // offsets, +2 and +3 its width and height. The burst is dropped once any part leaves
            // the level, so nothing is kept alive off-screen.
            if (Burst.getX(burst) + spriteTable[(Burst.getKind(burst) + 0)] < 0) {
              Burst.setLife(burst, (byte)-1);
            } else if (Burst.getX(burst) + spriteTable[(Burst.getKind(burst) + 0)] + spriteTable[(Burst.getKind(burst) + 2)] > levelWidth2 << 8)
            {
              Burst.setLife(burst, (byte)-1);
            }
          }
          if (Burst.getVelY(burst) != 0) {
            Burst.moveY(burst, frameDelta * Burst.getVelY(burst) >> 8);
            // 2048 is 8 pixels in fixed point. A burst whose hitbox rises above that top margin is
            // retired and its velocity is cleared so it stops moving.
            if (Burst.getY(burst) + spriteTable[(Burst.getKind(burst) + 1)] < 2048) {
              Burst.setLife(burst, (byte)-1);
              Burst.setVelX(burst, 1);
              Burst.setY(burst, 1);
              Burst.setVelY(burst, 0);
            }
            else if (Burst.getY(burst) + spriteTable[(Burst.getKind(burst) + 1)] + spriteTable[(Burst.getKind(burst) + 3)] > groundY - 8 << 8) {
              if (Burst.getKind(burst) >> 3 == 1) {
                Burst.setVelX(burst, 1);
                Burst.setY(burst, 1);
                Burst.setVelY(burst, 0);
              } else {
                Burst.setLife(burst, (byte)-1);
                Burst.setVelX(burst, 1);
                Burst.setY(burst, 1);
                Burst.setVelY(burst, 0);
              }
            } else if (Burst.getLife(burst) == 0)
            {
              int[] blocks = null;
              blocks = blockRects;
              int n7 = Burst.getX(burst) + spriteTable[(Burst.getKind(burst) + 0)];
              int n8 = Burst.getY(burst) + spriteTable[(Burst.getKind(burst) + 1)];
              int n9 = n7 + spriteTable[(Burst.getKind(burst) + 2)];
              int n10 = n8 + spriteTable[(Burst.getKind(burst) + 3)];
              int k = blocks.length;
              // Each block takes 7 ints in blockRects. The stride must match that layout, or the
              // reads will run into the next block's fields.
              for (int j = 0; j < k; j += 7) {
                int left = blocks[(j + 1)];
                int top = blocks[(j + 2)];
                int right = left + blocks[(j + 3)];
                int bottom = top + blocks[(j + 4)];
                if ((n7 <= right) && 
                  (left <= n9) && 
                  (n8 <= bottom) && 
                  (top <= n10))
                {
                  if (Burst.getKind(burst) >> 3 == 1) {
                    // A falling burst is parked on the block. The block's top minus 5888 (23
                    // pixels) is stored through setFrame, and its movement is cleared.
                    Burst.setFrame(burst, blockRects[(j + 2)] - 5888);
                    Burst.setVelX(burst, 1);
                    Burst.setY(burst, 1);
                    Burst.setVelY(burst, 0);
                  } else if (Burst.getKind(burst) >> 3 == 2) {
                    Burst.setLife(burst, (byte)-1);
                    // This kind breaks into effects along the block's top edge, 1792 (7 pixels)
                    // above it. There is one at the burst's x and up to two more on each side,
                    // spaced 2048 (8 pixels) apart. An extra effect is only placed while it stays
                    // within 1024 (4 pixels) of the block's left or right edge.
                    Burst.setKind(burst, 3072);
                    spawnEffect(Burst.getX(burst), blocks[(j + 2)] - 1792);
                    if (Burst.getX(burst) + 2048 <= right - 1024) {
                      spawnEffect(Burst.getX(burst) + 2048, blocks[(j + 2)] - 1792);
                    }
                    if (Burst.getX(burst) + 4096 <= right - 1024) {
                      spawnEffect(Burst.getX(burst) + 4096, blocks[(j + 2)] - 1792);
                    }
                    if (Burst.getX(burst) - 2048 >= left - 1024) {
                      spawnEffect(Burst.getX(burst) - 2048, blocks[(j + 2)] - 1792);
                    }
                    if (Burst.getX(burst) - 4096 >= left - 1024) {
                      spawnEffect(Burst.getX(burst) - 4096, blocks[(j + 2)] - 1792);
                    }
                  } else {
                    Burst.setLife(burst, (byte)-1);
                  }break;
                }
              }
            }
          }
        }
      }
  }

  private static void paintItems(Graphics g)
  {
    Burst item = null;
    for (int i = 0; i < 4; i++)
      if (Burst.getKind(bursts[i]) != -1) {
        item = bursts[i];
        int x = Burst.getX(item) - cameraX >> 8;
        int y = Burst.getY(item) - cameraY >> 8;
        // The clip is a fixed 32x32 box, so a sprite frame bigger than that gets cut off.
        g.setClip(x, y, 32, 32);
        // Sprite slots are offset by frameBase * 4, so the actor's sprite id must fall within the
        // current block of four enemySprites.
        Sprite spr = enemySprites[(Actor.getSpriteId(Burst.getActor(item)) - (frameBase << 2))];
        // Transform 2 mirrors the sprite horizontally, so bursts moving left face left.
        if (Burst.getVelX(item) < 0)
          spr.setTransform(2);
        else {
          spr.setTransform(0);
        }
        spr.setFrame(Burst.getFrame(item));
        spr.setPosition(x, y);
        spr.paint(g);
      }
  }

  /**
   * Takes the first free slot of the 32 in blocks, where a frame of -1 means free. When every slot
   * is in use the effect is silently dropped. The y value is stored through setFrame, which also
   * clears the free marker.
   */
  private static void spawnEffect(int x, int y)
  {
    for (int i = 0; i < 32; i++) {
      if (Block2.getFrame(blocks[i]) == -1) {
        Block2 effect = blocks[i];
        Block2.setX(effect, x);
        Block2.setFrame(effect, y);
        Block2.setAge(effect, (byte)0);
        Block2.setPhase(effect, 0);
        Block2.setCounter(effect, 0);
        break;
      }
    }
  }

  private static void updateEffects2() {
    Block2 effect = null;
    for (int i = 0; i < 32; i++)
      if (Block2.getFrame(blocks[i]) != -1) {
        effect = blocks[i];
        Block2.advanceAge(effect, frameDelta);
        if (Block2.getAge(effect) > 512) {
          Block2.setAge(effect, (byte)-1);
        } else {
          Block2.advanceFrameTimer(effect, frameDelta);
          // The frame cycles 0, 1, 2, 0, and moves on each time the counter passes 32 ticks.
          if (Block2.getCounter(effect) > 32) {
            Block2.setCounter(effect, 0);
            if (Block2.getFrame(effect) == 0)
              Block2.setAge(effect, (byte)1);
            else if (Block2.getFrame(effect) == 1)
              Block2.setAge(effect, (byte)2);
            else
              Block2.setAge(effect, (byte)0);
          }
        }
      }
  }

  private static void paintEffects(Graphics g)
  {
    Block2 effect = null;
    for (int i = 0; i < 32; i++)
      if (Block2.getFrame(blocks[i]) != -1) {
        effect = blocks[i];
        int x = Block2.getX(effect) - cameraX >> 8;
        int y = Block2.getY(effect) - cameraY >> 8;
        g.setClip(x, y, 8, 8);
        // The effect sheet holds 8 pixel wide frames in a row, starting 40 pixels down. Shifting
        // the image left by frame * 8 places the wanted frame under the 8x8 clip.
        g.drawImage(effectImage, x - (Block2.getFrame(effect) << 3), y - 40, 20);
      }
  }

  private static boolean isEffectNear()
  {
    // This is the player's hitbox: offset (11, 18) pixels from the actor and 10x14 pixels in size.
    // Each effect is treated as 8x8 (2048). The same box is used against checkpoints in
    // updateGame3.
    int n1 = Actor.getX(player) + 2816;
    int n2 = Actor.getY(player) + 4608;
    int n3 = n1 + 2560;
    int n4 = n2 + 3584;

    Block2 effect = null;
    for (byte b = 0; b < 32; b = (byte)(b + 1)) {
      if (Block2.getFrame(blocks[b]) != -1) {
        effect = blocks[b];
        int n5 = Block2.getX(effect);
        int n6 = Block2.getY(effect);
        if ((n1 <= n5 + 2048) && 
          (n5 <= n3) && 
          (n2 <= n6 + 2048) && 
          (n6 <= n4)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Takes the first free one of the 8 coins, where type -1 means free. When all are busy the shot
   * is dropped.
   */
  private static void spawnShot(int x, int y, byte type) {
    for (int i = 0; i < 8; i++) {
      if (Coin.getType(coins[i]) == -1) {
        Coin s = coins[i];
        Coin.setX(s, x);
        Coin.setY(s, y);
        Coin.setFrame(s, 0);
        Coin.setAge(s, type);
        return;
      }
    }
  }

  private static void updateShots() {
    Coin s = null;
    for (int i = 0; i < 8; i++)
      if (Coin.getType(coins[i]) != -1) {
        s = coins[i];
        Coin.advanceAge(s, frameDelta);
        // A shot lives 256 ticks while falling 24 pixels (6144) per 256 ticks of frameDelta.
        if (Coin.getAge(s) > 256)
          Coin.setAge(s, (byte)-1);
        else
          Coin.moveY(s, frameDelta * 6144L >> 8);
      }
  }

  private static void paintShots(Graphics g)
  {
    Coin s = null;
    for (int j = 0; j < 8; j++)
      if (Coin.getType(coins[j]) != -1) {
        s = coins[j];
        int x = Coin.getX(s) - cameraX >> 8;
        int y = Coin.getY(s) - cameraY >> 8;
        // The type indexes four parallel tables of 23 entries: image offset x, image offset y,
        // clip width and clip height. A type outside 0..22 would throw.
        int dx = animTable[Coin.getType(s)];
        int dy = frameIndexTable[Coin.getType(s)];
        g.setClip(x, y, shotWidth[Coin.getType(s)], heightTable[Coin.getType(s)]);
        g.drawImage(effectImage2, x - dx, y - dy, 20);
      }
  }

  private static void resetLevel() {
    clearEnemies();
    // Checkpoints are rebuilt from scratch, with all 32 marked free (state -1). spawnCounter keeps
    // the player's starting y for the exit test and the sprite overlay.
    checkpoints = new Checkpoint[32];
    for (int i = 0; i < 32; i++) {
      checkpoints[i] = new Checkpoint();
      checkpoints[i].state = -1;
      checkpoints[i].timer = 0;
      checkpoints[i].x = 0;
      checkpoints[i].y = 0;
      checkpoints[i].dx = 0;
      checkpoints[i].dy = 0;
    }
    spawnCounter = Actor.getY(players[0]);
    gaugeLevel = 0;
    onGround = false;
    ammo = 16;
    bossActive = false;
  }

  private static void clearEnemies() {
    if (checkpoints != null)
      for (int i = 0; i < 32; i++)
        checkpoints[i] = null;
    checkpoints = null;
    System.gc();
  }

  private static void updateGame3()
  {
    Actor player = players[0];

    // When the ground lies below the screen, the camera is held at least 16 pixels (4096) above
    // the lowest view position.
    if ((groundY > screenHeight) && 
      (cameraY < levelHeight - viewHeight - 4096)) {
      cameraY = (levelHeight - viewHeight - 4096);
    }

    Actor.advanceTimer(player, frameDelta);
    if (Actor.getState(player) == 1) {
      // In state 1 the gauge rises by 24 pixels per 256 ticks. paintPlayer clamps it to 2304 (9
      // pixels).
      gaugeLevel = ((int)(gaugeLevel + (frameDelta * 6144L >> 8)));
      if (bossActive) {
        Actor.advanceSpeed(player, frameDelta * 4096L >> 8);
        // Once the ammo has run out (bossActive), state 1 ends after 256 phase ticks in state 3.
        // All checkpoints are cleared, a type 19 shot is spawned and 10000 points are scored.
        // Otherwise state 1 returns to state 0.
        if (Actor.getPhaseTimer(player) > 256) {
          Actor.setTimer(player, 0);
          Actor.setState(player, (byte)3);
          for (int i = 0; i < 32; i++) {
            checkpoints[i].state = -1;
          }
          spawnShot(Actor.getX(player) + 11776, Actor.getY(player) + 3584, (byte)19);
          addScore(10000);
        }
      }
      else if (Actor.getPhaseTimer(player) > 256) {
        Actor.setCounter(player, 0);
        Actor.setState(player, (byte)0);
        Actor.setMode(player, 0);
        Actor.setTimer(player, 0);
        onGround = false;
      }
    } else if (Actor.getState(player) == 0) {
      gaugeLevel = ((int)(gaugeLevel - (frameDelta * 6144L >> 8)));
      Actor.advanceSpeed(player, frameDelta);
      // Modes cycle: mode 0 lasts 32 ticks, mode 1 lasts 128, and mode 2 lasts 32. At the end of
      // mode 2 one checkpoint is launched from a free slot.
      if (Actor.getMode(player) == 1) {
        if (Actor.getTimer(player) > 128) {
          Actor.setMode(player, 2);
          Actor.setTimer(player, 0);
        }
      }
      else if (Actor.getMode(player) == 2) {
        if (Actor.getTimer(player) > 32) {
          Actor.setMode(player, 0);
          Actor.setTimer(player, 0);

          for (int i = 0; i < 32; i++) {
            if (checkpoints[i].state == -1) {
              checkpoints[i].state = 0;
              checkpoints[i].timer = 0;
              checkpoints[i].x = (Actor.getX(player) + 14592);
              checkpoints[i].y = (Actor.getY(player) + 10752);
              // The upward speed is (step + 48) pixels, capped at 60 pixels (15360). The sideways
              // speed is (step - 50) pixels, clamped to ±80 pixels (20480).
              checkpoints[i].dy = ((nextStep(player) + 48 << 8));
              checkpoints[i].dy = -checkpoints[i].dy;
              if (checkpoints[i].dy < -15360) {
                checkpoints[i].dy = -15360;
              }
              checkpoints[i].dx = ((nextStep(player) + 50 - 100 << 8));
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
      else if (Actor.getTimer(player) > 32) {
        Actor.setMode(player, 1);
        Actor.setTimer(player, 0);
      }
    }
    else if (Actor.getState(player) == 3) {
      Actor.advanceSpeed(player, frameDelta);
      Actor.moveX(player, frameDelta * 2048L >> 8);
      // Once the player has sunk 24 pixels (6144) below its starting y, the stage is cleared:
      // phase 5 starts, the timer is reset and the clear music plays.
      if (Actor.getY(player) - spawnCounter > 6144) {
        Actor.setState(player, (byte)4);
        phase = 5;
        stageTimer = 0;
        loaded = false;
        startTime = System.currentTimeMillis();
        game.stopMusic();
        game.playMusic(game.clearPlayer);
      }
      // Every 32 ticks two particles are spawned at a fixed spot with random vertical speeds.
      if (Actor.getTimer(player) % 32 == 0) {
        spawnParticle(26624, 41984, -1, nextStep(player) << 8);
        spawnParticle(26624, 41984, -1, nextStep(player) << 8);
      }
    }

    if (Actor.getState(player) != 3) {
      Checkpoint checkpoint = null;
      for (int i = 0; i < 32; i++) {
        checkpoint = checkpoints[i];
        if (checkpoint.state == -1)
          continue;
        if (checkpoint.state == 1) {
          // A state 1 checkpoint falls 80 pixels per 256 ticks. Below y 144 pixels (36864), and 24
          // pixels clear of each side wall, it lands. Landing outside state 1 spends ammo, and
          // ammo reaching 0 sets bossActive.
          checkpoint.y = ((int)(checkpoint.y + (frameDelta * 20480L >> 8)));
          if (checkpoint.y > levelHeight) {
            checkpoint.state = -1;
            continue;
          }
          if ((checkpoint.y > 36864) && (checkpoint.x > 6144) && (checkpoint.x < levelWidth - 10240)) {
            if (Actor.getState(player) != 1) {
              gaugeLevel = 0;
              onGround = true;

              ammo -= 1;
              if (ammo <= 0) {
                bossActive = true;
              }
            }
            checkpoint.state = -1;
            Actor.setCounter(player, 0);
            Actor.setState(player, (byte)1);
          }
        }
        else
        {
          int n1 = checkpoint.x;
          int n2 = n1 + 3840;
          int n3 = checkpoint.y;
          int n4 = n3 + 3840;
          int n5 = Actor.getX(BattleScreen.player) + 2816;
          int n6 = Actor.getY(BattleScreen.player) + 4608;
          int n7 = n5 + 2560;
          int n8 = n6 + 3584;
          // Touching the player's hitbox kills the player. Otherwise a live checkpoint expires
          // after 3840 ticks.
          if ((n1 <= n7) && (n5 <= n2) && (n3 <= n8) && (n6 <= n4))
          {
            checkpoint.state = -1;
            killPlayer();
          } else {
            checkpoint.timer = ((int)(checkpoint.timer + frameDelta));
            if (checkpoint.timer > 3840) {
              checkpoint.state = -1;
            } else {
              Missile enemy = null;
              int k = 0;
              for (int j = 0; j < 16; j++) {
                enemy = enemies[j];
                // Only missiles with status 0 can catch a checkpoint. A caught checkpoint turns
                // into a falling one (state 1).
                if ((Missile.getStatus(enemy) == -1) || 
                  (Missile.getStatus(enemy) != 0)) continue;
                n5 = Missile.getX(enemy) + 2816;
                n6 = Missile.getY(enemy) + 2816;
                n7 = n5 + 2304;
                n8 = n6 + 3072;
                if ((n1 <= n7) && 
                  (n5 <= n2) && 
                  (n3 <= n8) && 
                  (n6 <= n4))
                {
                  checkpoint.state = 1;
                  Missile.setStatus(enemy, (byte)0);
                  Missile.setDir(enemy, (byte)1);
                  Missile.setTimer(enemy, (byte)8);
                }
              }
              if (checkpoint.dx < 0) {
                checkpoint.x = ((int)(checkpoint.x + (frameDelta * checkpoint.dx >> 8)));
                // Checkpoints bounce off the walls at 8 pixels and at levelWidth2 - 24 pixels, and
                // off the ceiling at 8 pixels. They also bounce off groundY - 24 pixels.
                if (checkpoint.x < 2048) {
                  checkpoint.x = 2048;
                  checkpoint.dx = (-checkpoint.dx);
                }
              } else {
                checkpoint.x = ((int)(checkpoint.x + (frameDelta * checkpoint.dx >> 8)));
                if (checkpoint.x > levelWidth2 - 24 << 8) {
                  checkpoint.x = (levelWidth2 - 24 << 8);
                  checkpoint.dx = (-checkpoint.dx);
                }
              }
              if (checkpoint.dy < 0) {
                checkpoint.y = ((int)(checkpoint.y + (frameDelta * checkpoint.dy >> 8)));
                if (checkpoint.y < 2048) {
                  checkpoint.y = 2048;
                  checkpoint.dy = (-checkpoint.dy);
                }
              } else {
                checkpoint.y = ((int)(checkpoint.y + (frameDelta * checkpoint.dy >> 8)));
                if (checkpoint.y > groundY - 24 << 8) {
                  checkpoint.y = (groundY - 24 << 8);
                  checkpoint.dy = (-checkpoint.dy);
                }
                else {
                  // Only checkpoints moving downward test blocks, using a 2x2 pixel probe. On a
                  // hit the checkpoint is placed 16 pixels above the block's top.
                  int left = checkpoint.x + 1792;
                  k = left + 512;
                  int m = checkpoint.y + 3328;
                  n8 = m + 512;
                  int[] blocks = null;
                  blocks = blockRects;
                  int n10 = blocks.length;
                  for (int n11 = 0; n11 < n10; n11 += 7) {
                    int n12 = blocks[(n11 + 1)];
                    int n13 = blocks[(n11 + 2)];
                    int n14 = n12 + blocks[(n11 + 3)];
                    int n15 = n13 + blocks[(n11 + 4)];
                    if ((left <= n14) && 
                      (n12 <= k) && 
                      (m <= n15) && 
                      (n13 <= n8))
                    {
                      // bounce off the top of the block
                      checkpoint.y = (n13 - 4096);
                      checkpoint.dy = (-checkpoint.dy);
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
  private static void paintPlayer(Graphics g) {
    Actor player = players[0];

    int x = Actor.getX(player) - cameraX >> 8;
    int y = Actor.getY(player) - cameraY >> 8;
    if (Actor.getState(player) == 1) {
      int y2 = y + 36;

      int y3 = y + 28;

      // The player is drawn from strips of images[0], with each clip choosing one part of the
      // sheet. The gauge moves the lower strip down by gaugeLevel >> 8 pixels.
      g.setClip(x, y3, 128, 38);
      g.drawImage(images[0], x, y3 - 43, 20);

      if (!bossActive)
      {
        y3 = y + 34;

        g.setClip(x, y3, 128, 29);
        g.drawImage(images[0], x, y3 - 139, 20);
      }

      if (gaugeLevel > 2304) {
        gaugeLevel = 2304;
      }
      y3 = y + (gaugeLevel >> 8);
      if (onGround) {
        g.setClip(x, y3, 128, 43);
        g.drawImage(images[0], x, y3 - 96, 20);
        if ((gaugeLevel > 256) && 
          (!bossActive)) {
          onGround = false;
        }
      }
      else {
        g.setClip(x, y3, 128, 43);
        g.drawImage(images[0], x, y3, 20);
      }
      if (bossActive) {
        // The overlay in images[1] alternates between two 48 pixel frames every 32 ticks. It is
        // anchored at 31 pixels (7936) below spawnCounter.
        if (Actor.getTimer(player) % 64 < 32) {
          y3 = spawnCounter + 7936 - cameraY >> 8;
          g.setClip(x, y3, 128, 48);
          g.drawImage(images[1], x, y3, 20);
        } else {
          y3 = spawnCounter + 7936 - cameraY >> 8;
          g.setClip(x, y3, 128, 48);
          g.drawImage(images[1], x, y3 - 48, 20);
        }
        // Paints the area below groundY black when the screen extends past the ground.
        if (screenHeight > groundY)
        {
          g.setClip(0, 0, screenWidth2, screenHeight);
          g.setColor(0);
          g.fillRect(0, groundY, screenWidth2, screenHeight - groundY);
        }
      }
    }
    else if (Actor.getState(player) == 0) {
      int y2 = y + 36;

      int y3 = y + 28;

      g.setClip(x, y3, 128, 38);
      g.drawImage(images[0], x, y3 - 43, 20);

      y3 = y + 34;

      g.setClip(x, y3, 128, 29);
      g.drawImage(images[0], x, y3 - 139, 20);
      if (gaugeLevel < 0) {
        gaugeLevel = 0;
      }
      y3 = y + (gaugeLevel >> 8);
      g.setClip(x, y3, 128, 43);
      g.drawImage(images[0], x, y3, 20);

      if (Actor.getMode(player) == 1) {
        x += 57;
        y += 42;

        if (Actor.getTimer(player) < 64) {
          g.setClip(x, y, 15, 15);
          g.drawImage(images[0], x - 30, y - 81, 20);
        } else {
          g.setClip(x, y, 15, 15);
          g.drawImage(images[0], x - 45, y - 81, 20);
        }
      }
      else if (Actor.getMode(player) == 2) {
        x += 57;
        y += 42;

        g.setClip(x, y, 15, 15);
        g.drawImage(images[0], x - 60, y - 81, 20);
      }
    }
    else if (Actor.getState(player) == 3) {
      int y2 = y + 36;

      int y3 = y + 28;

      g.setClip(x, y3, 128, 38);
      g.drawImage(images[0], x, y3 - 43, 20);

      y3 = y + (gaugeLevel >> 8);
      g.setClip(x, y3, 128, 43);
      g.drawImage(images[0], x, y3 - 96, 20);

      if (Actor.getTimer(player) % 64 < 32) {
        y3 = spawnCounter + 7936 - cameraY >> 8;
        g.setClip(x, y3, 128, 48);
        g.drawImage(images[1], x, y3, 20);
      } else {
        y3 = spawnCounter + 7936 - cameraY >> 8;
        g.setClip(x, y3, 128, 48);
        g.drawImage(images[1], x, y3 - 48, 20);
      }

      if (screenHeight > groundY)
      {
        g.setClip(0, 0, screenWidth2, screenHeight);
        g.setColor(0);
        g.fillRect(0, groundY, screenWidth2, screenHeight - groundY);
      }
    }
  }
}
