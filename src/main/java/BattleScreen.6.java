/**
 * Per-frame update of one battle actor, sharing static level state (bounds, ground line, collision
 * rects, barriers, player) with the rest of the screen; all positions are fixed point with 8
 * fractional bits, so 256 is one pixel and 4096 is 16 pixels.
 */
public class BattleScreen implements SpriteTables {
   public static long frameDelta; public static int levelWidth; public static int groundY; private static int[] blockRects; private static int[] barriers; private static Block[] blockObjects; private static Actor player; private static boolean frozen;
   private static boolean knockedBack;
   private static int cursorIndex;

   /**
    * Runs one frame for one actor: despawn timing, edge clamping, walking speed, block-driven
    * direction choices, ground and barrier collision, per-type attack logic, and finally the
    * return to idle when an animation ends. Returns at once when the actor has no sprite.
    */
   public static void updateActor(Actor actor_o) {
      // each actor type owns eight consecutive entries in the sprite tables
      int anim_id = Actor.getType(actor_o) << 3;
      if (Actor.getSprite(actor_o) == null) {return;}

      // Modes 8 and -1 skip all movement and AI and only advance the animation; mode 8 also runs a
      // timer that turns the actor into the removal state.
      if (Actor.getMode(actor_o) == 8 || Actor.getMode(actor_o) == -1) {
         if (Actor.getMode(actor_o) == 8) {
            Actor.addTime(actor_o, BattleScreen.frameDelta);
            // Once more than 256 time units have passed, a burst spawns 8 pixels right of and 16
            // pixels below the actor's position, and the type drops to -1 so later frames take
            // this early-return branch only.
            if (Actor.getTimer(actor_o) > 256) {
               spawnParticles(Actor.getX(actor_o) + 2048, Actor.getAltitude(actor_o) + 4096, 0, 0);
               Actor.setCooldown(actor_o, -4096);
               Actor.setType(actor_o, (byte)-1);
               // The removal animation index is the entry at offset 5 of this type's eight
               // frame-count slots, plus 3.
               setUnitState(actor_o, (byte)(frameCounts[anim_id + 5] + 3));
               Actor.setDecel(actor_o, 1024);
            }
         }
         tickUnit(actor_o);
         return;
      }

      // The hit/turn animation flips or keeps direction in 32-unit phase windows and, once the
      // phase reaches 192, picks a fresh random facing and resumes walking.
      if (Actor.isAnimating(actor_o)) {
         Actor.setPhase(actor_o, BattleScreen.frameDelta);
         // Type 0 is excluded, so the player is never driven by this blink sequence.
         if (Actor.getType(actor_o) != 0 && Actor.getPhase(actor_o) < 192) {
            if (Actor.getPhase(actor_o) < 32) {
               if (Actor.getDirection(actor_o) == 0) {Actor.setDirection(actor_o, (byte)1);} else if (Actor.getDirection(actor_o) == 1) {Actor.setDirection(actor_o, (byte)0);}
            } else if (Actor.getPhase(actor_o) < 64) {
               if (Actor.getDirection(actor_o) == 0) {Actor.setDirection(actor_o, (byte)0);} else if (Actor.getDirection(actor_o) == 1) {Actor.setDirection(actor_o, (byte)1);}
            } else if (Actor.getPhase(actor_o) < 96) {
               if (Actor.getDirection(actor_o) == 0) {Actor.setDirection(actor_o, (byte)1);} else if (Actor.getDirection(actor_o) == 1) {Actor.setDirection(actor_o, (byte)0);}
            } else if (Actor.getPhase(actor_o) < 128) {
               if (Actor.getDirection(actor_o) == 0) {Actor.setDirection(actor_o, (byte)0);} else if (Actor.getDirection(actor_o) == 1) {Actor.setDirection(actor_o, (byte)1);}
            } else if (Actor.getPhase(actor_o) < 160) {
               if (Actor.getDirection(actor_o) == 0) {Actor.setDirection(actor_o, (byte)0);} else if (Actor.getDirection(actor_o) == 1) {Actor.setDirection(actor_o, (byte)1);}
            } else if (Actor.getPhase(actor_o) < 192) {Actor.setDirection(actor_o, Actor.getDirection(actor_o));
            } else {
               Actor.setPhase(actor_o, 0);
               Actor.setAnimating(actor_o, false);
               // nextStep appears to give a roll compared against 50 and 100 below, so this is
               // close to an even split between the two facings.
               if (nextStep(actor_o) < 50) {
                  Actor.setSpeedA(actor_o, Actor.setDirection(actor_o, (byte)0));
               } else {
                  Actor.setSpeedA(actor_o, Actor.setDirection(actor_o, (byte)1));
               }
               Actor.setType(actor_o, (byte)1);
               // Offset 0 of the type's frame-count slots is used throughout as the idle/walk
               // animation.
               setUnitState(actor_o, frameCounts[anim_id + 0]);
            }
            // Every actor that is not type 0 returns here while the phase is below 192, so no
            // movement or collision runs during that stretch.
            return;
         }
      }

      // Keeps the actor's hitbox 8 pixels (2048) inside the left and right level edges and turns
      // it back toward the middle when it touches one.
      if (Actor.getSide(actor_o) == 0) {
         if (Actor.getX(actor_o) + Actor.getOffset(actor_o) < 2048) {
            Actor.setX(actor_o, (2048 - Actor.getOffset(actor_o)));
            Actor.setDirection(actor_o, (byte)1);
         }
      } else if (Actor.getSide(actor_o) == 1) {
         // The right limit uses the hitbox's offset plus width, so the hitbox's right side stops
         // at levelWidth minus 8 pixels.
         if (Actor.getX(actor_o) + Actor.getOffset(actor_o) + Actor.getWidth(actor_o) > levelWidth - 2048) {
            Actor.setX(actor_o, ((levelWidth - 2048) - (Actor.getOffset(actor_o) + Actor.getWidth(actor_o))));
            Actor.setDirection(actor_o, (byte)0);
         }
      }

      // Horizontal speed per frame is tileSizes[type*8] scaled by frameDelta/256; e.g. a base
      // speed of 512 at frameDelta 128 moves 256, one pixel.
      if (Actor.getMode(actor_o) != 4) {
         if (Actor.getSide(actor_o) == 1) {
            // This test repeats the mode check just made, so the half-speed branch in its else
            // never runs.
            if (Actor.getMode(actor_o) != 4) {
               // Types 5, 13 and 8 move at double speed while their offset-6 animation (the
               // attack) is playing; type 10 holds still during that animation.
               if (Actor.getType(actor_o) == 5 && Actor.getTarget(actor_o) == frameCounts[anim_id + 6] || Actor.getType(actor_o) == 13 && Actor.getTarget(actor_o) == frameCounts[anim_id + 6] || Actor.getType(actor_o) == 8 && Actor.getTarget(actor_o) == frameCounts[anim_id + 6]) {
                  Actor.setDeltaB(actor_o, (BattleScreen.frameDelta * (tileSizes[anim_id] << 1) >> 8));
               } else if (Actor.getType(actor_o) != 10 || Actor.getTarget(actor_o) != frameCounts[anim_id + 6]) {
                  Actor.setDeltaB(actor_o, (BattleScreen.frameDelta * tileSizes[anim_id] >> 8));
               }
            } else {
               Actor.setDeltaB(actor_o, (BattleScreen.frameDelta * (tileSizes[anim_id] >> 1) >> 8));
            }
         } else if (Actor.getSide(actor_o) == 0) {
            if (Actor.getMode(actor_o) != 4) {
               if (Actor.getType(actor_o) == 5 && Actor.getTarget(actor_o) == frameCounts[anim_id + 6] || Actor.getType(actor_o) == 13 && Actor.getTarget(actor_o) == frameCounts[anim_id + 6] || Actor.getType(actor_o) == 8 && Actor.getTarget(actor_o) == frameCounts[anim_id + 6]) {
                  Actor.setDeltaA(actor_o, (BattleScreen.frameDelta * (tileSizes[anim_id] << 1) >> 8));
               } else if (Actor.getType(actor_o) != 10 || Actor.getTarget(actor_o) != frameCounts[anim_id + 6]) {
                  Actor.setDeltaA(actor_o, (BattleScreen.frameDelta * tileSizes[anim_id] >> 8));
               }
            } else {
               Actor.setDeltaA(actor_o, (BattleScreen.frameDelta * (tileSizes[anim_id] >> 1) >> 8));
            }
         }
      }

      switch (Actor.getMode(actor_o)) {
         // Modes 4 and 11 are falling: gravity from slot 5 is added each frame, the fall speed is
         // capped at slot 6, and the case then falls through into the block logic of case 1.
         case 4: case 11:
            if (Actor.getMode(actor_o) == 4 || Actor.getMode(actor_o) == 11) {
               Actor.setAccel(actor_o, (tileSizes[anim_id + 5] * BattleScreen.frameDelta) >> 8);

               // While capped, the type is forced to 4; below the cap the actor falls by its
               // current speed scaled by frameDelta.
               if (Actor.getSpeed(actor_o) > tileSizes[anim_id + 6]) {
                  Actor.setType(actor_o, (byte)4);
                  Actor.setLift(actor_o, (BattleScreen.frameDelta * tileSizes[anim_id + 6]) >> 8);
               } else {
                  Actor.setLift(actor_o, (BattleScreen.frameDelta * Actor.getSpeed(actor_o)) >> 8);
               }
            }
         case 1:
            // The mode list here excludes the falling modes that fell through from above, so
            // blocks only steer walking actors.
            if (Actor.getMode(actor_o) != 9 && Actor.getMode(actor_o) != 5 && Actor.getMode(actor_o) != 11 && Actor.getMode(actor_o) != 4) {
               int effectIndex = findOverlappingEffect(actor_o);
               // Block rules fire only when the actor enters a different block than last frame,
               // not on every frame it stands inside one.
               if (effectIndex != Actor.getBlockIndex(actor_o)) {
                  Actor.setLinkId(actor_o, effectIndex);
                  if (effectIndex != -1) {
                     Block block = blockObjects[effectIndex];
                     boolean withinChanceA = true;
                     byte roll;

                     // Type 11 turns by comparing the block's D and F weights rather than rolling.
                     if (Actor.getType(actor_o) == 11) {
                        if (Block.getChanceD(block) > Block.getChanceF(block)) {
                           Actor.setDirection(actor_o, (byte)0);
                        } else {
                              Actor.setDirection(actor_o, (byte)1);}
                     } else {
                        roll = nextStep(actor_o);
                        // A chance A of 0 always fails; otherwise the roll must be at or below A
                        // to take the jump branch.
                        if (Block.getChanceA(block) == 0) {
                           withinChanceA = false;
                        } else if (roll > Block.getChanceA(block)) {
                           withinChanceA = false;
                        }

                        if (!withinChanceA) {
                           // A weight of exactly 100 forces that facing without using the roll; D
                           // and F are tested independently against the same roll, not as a
                           // running total.
                           if (Block.getChanceD(block) == 100) {Actor.setDirection(actor_o, (byte)0);} else if (Block.getChanceF(block) == 100) {
                              Actor.setDirection(actor_o, (byte)1);
                           } else if (Block.getChanceD(block) != 0 && roll <= Block.getChanceD(block)) {
                              Actor.setDirection(actor_o, (byte)0);
                              Actor.setSpeedA(actor_o, (byte)0);
                           } else if (Block.getChanceF(block) != 0 && roll <= Block.getChanceF(block)) {
                              Actor.setDirection(actor_o, (byte)1);
                              Actor.setSpeedA(actor_o, (byte)1);
                           }
                        } else {
                           // A fresh roll is taken for the jump direction; B is tested against C
                           // plus B, so C and B act as cumulative bands and anything beyond both
                           // (or E at 100) jumps straight up.
                           roll = nextStep(actor_o);
                           if (Block.getChanceC(block) == 100) {
                              Actor.setDirection(actor_o, (byte)0);
                           } else if (Block.getChanceB(block) == 100) {
                              Actor.setDirection(actor_o, (byte)1);
                           } else if (Block.getChanceE(block) == 100) {
                              if (Actor.getSide(actor_o) != 2) {
                                 Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                              }
                              Actor.setDirection(actor_o, (byte)2);
                           } else if (Block.getChanceC(block) != 0 && roll <= Block.getChanceC(block)) {
                              Actor.setDirection(actor_o, (byte)0);
                           } else if (Block.getChanceB(block) != 0 && roll <= Block.getChanceC(block) + Block.getChanceB(block)) {
                              Actor.setDirection(actor_o, (byte)1);
                           } else {
                              if (Actor.getSide(actor_o) != 2) {
                                 Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                              }

                              Actor.setDirection(actor_o, (byte)2);
                           }

                           // Starts the jump: type 5, the take-off altitude is stored via setTimer
                           // so the rise can be limited, and the altitude link is cleared with -1.
                           Actor.setType(actor_o, (byte)5);
                           Actor.setTimer(actor_o, Actor.getAltitude(actor_o));
                           Actor.setTarget(actor_o, 0);

                           // The target is set to 0 on the previous line, so this test only skips
                           // the jump animation when slot 6 or 7 also holds 0.
                           if (Actor.getTarget(actor_o) != frameCounts[anim_id + 6] && Actor.getTarget(actor_o) != frameCounts[anim_id + 7]) {
                              setUnitState(actor_o, frameCounts[anim_id + 1]);
                           }

                           Actor.setAltitude(actor_o, -1);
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
            Actor.setAccel(actor_o, (tileSizes[anim_id + 3] * BattleScreen.frameDelta) >> 8);
            if (Actor.getSpeed(actor_o) > tileSizes[anim_id + 4]) {
               Actor.setDecel(actor_o, (BattleScreen.frameDelta * tileSizes[anim_id + 4]) >> 8);
            } else {
               Actor.setDecel(actor_o, (BattleScreen.frameDelta * Actor.getSpeed(actor_o)) >> 8);
            }

            if (Actor.getBaseAltitude(actor_o) - Actor.getAltitude(actor_o) > tileSizes[anim_id + 2]) {
               Actor.setSpeed(actor_o, (Actor.getBaseAltitude(actor_o) - tileSizes[anim_id + 2]));
               Actor.setType(actor_o, (byte)11);
               Actor.setTarget(actor_o, 0);
               Actor.setTimer(actor_o, Actor.getAltitude(actor_o));
               if (Actor.getTarget(actor_o) != frameCounts[anim_id + 6] && Actor.getTarget(actor_o) != frameCounts[anim_id + 7]) {setUnitState(actor_o, frameCounts[anim_id + 2]);}
            }
      }

      // Ground and barrier collision is skipped for modes 5 and 9; for mode 10 only types 5, 8 and
      // 13 are still checked.
      if ((Actor.getType(actor_o) == 5 || Actor.getType(actor_o) == 8 || Actor.getType(actor_o) == 13 || Actor.getMode(actor_o) != 10) && Actor.getMode(actor_o) != 5 && Actor.getMode(actor_o) != 9) {
         boolean landed = false;
         boolean checkGround = true;
         int rectIndex = 0;

         // The floor line is 38 pixels above groundY, converted to fixed point; reaching it always
         // counts as landed and snaps the actor onto it.
         if (Actor.getAltitude(actor_o) >= groundY - 38 << 8) {
            landed = true;
            Actor.setSpeed(actor_o, (groundY - 38 << 8));
            if (Actor.getMode(actor_o) != 7 && Actor.getMode(actor_o) != 10) {
               // Landing out of a fall plays the landing animation (offset 3) with an upward
               // facing; any other landing returns to walking.
               if (Actor.getMode(actor_o) == 4 || Actor.getMode(actor_o) == 11) {
                  Actor.setType(actor_o, (byte)9);
                  if (Actor.getSide(actor_o) != 2) {
                     Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                  }
                  Actor.setDirection(actor_o, (byte)2);
                  setUnitState(actor_o, frameCounts[anim_id + 3]);
               } else {
                  Actor.setType(actor_o, (byte)1);
                  if (Actor.getSide(actor_o) == 2) {
                     Actor.setDirection(actor_o, Actor.getDirection(actor_o));
                  }
                  setUnitState(actor_o, frameCounts[anim_id + 0]);
               }
            }
            // Altitude link -2 marks standing on the level floor, distinct from -1 for airborne
            // and a rect index for standing on a block.
            Actor.setAltitude(actor_o, -2);
         } else {
            // Types 6 and 18 in their special animations ignore platforms until they have dropped
            // more than 32 pixels (8192) below their start, so they can pass down through ledges.
            if (Actor.getType(actor_o) == 6 && Actor.getTarget(actor_o) == frameCounts[anim_id + 6]) {
               checkGround = false;
               if (Actor.getAltitude(actor_o) - Actor.getBaseAltitude(actor_o) > 8192) {checkGround = true;}
            } else if (Actor.getType(actor_o) == 18 && Actor.getTarget(actor_o) == frameCounts[anim_id + 7]) {
               checkGround = false;
               if (Actor.getAltitude(actor_o) - Actor.getBaseAltitude(actor_o) > 8192) {checkGround = true;}
            }

            if (checkGround) {
               rectIndex = findHitRect(actor_o, 0);
               if (rectIndex != -1) {
                  // The actor is placed 30 pixels (0x1E00) above the top edge stored at rect
                  // offset 2.
                  Actor.setSpeed(actor_o, blockRects[rectIndex + 2] - '\u1e00');
                  if (Actor.getMode(actor_o) != 4 && Actor.getMode(actor_o) != 11 || Actor.getMode(actor_o) == 7) {
                     if (Actor.getMode(actor_o) != 7) {
                        if (Actor.getSide(actor_o) == 2) {
                           Actor.setDirection(actor_o, Actor.getDirection(actor_o));
                        }

                        // Types 5, 13 and 8 keep their attack animation when landing on a block
                        // instead of being reset to walking.
                        if (Actor.getType(actor_o) != 5 || Actor.getTarget(actor_o) == frameCounts[anim_id + 6]) {
                           if (Actor.getType(actor_o) != 13 || Actor.getTarget(actor_o) == frameCounts[anim_id + 6]) {
                              if (Actor.getType(actor_o) != 8 || Actor.getTarget(actor_o) == frameCounts[anim_id + 6]) {
                                 checkGround = false;
                              }
                           }
                        }

                        if (checkGround) {
                           setUnitState(actor_o, frameCounts[anim_id + 0]);
                           Actor.setType(actor_o, (byte)1);
                        }
                     }
                  } else {
                     Actor.setType(actor_o, (byte)9);
                     if (Actor.getSide(actor_o) != 2) {
                        Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                     }

                     Actor.setDirection(actor_o, (byte)2);
                     setUnitState(actor_o, frameCounts[anim_id + 3]);
                  }

                  landed = true;
                  Actor.setAltitude(actor_o, rectIndex);
               }
            }
         }

         // Walking off a ledge starts a fall with the fall animation (offset 2); mode 7 instead
         // gets pushed down at twice the fall cap.
         if (!landed && checkGround) {
            if (Actor.getMode(actor_o) != 7) {
               if (Actor.getMode(actor_o) != 4 && Actor.getMode(actor_o) != 11) {
                  Actor.setTarget(actor_o, 0);
               }

               if (Actor.getMode(actor_o) != 11) {
                  Actor.setType(actor_o, (byte)4);
               }

               Actor.setAltitude(actor_o, -1);
               setUnitState(actor_o, frameCounts[anim_id + 2]);
            } else {
               Actor.setLift(actor_o, (BattleScreen.frameDelta * (tileSizes[anim_id + 6] << 1) >> 8));
            }
         }

         // Barrier checks push the actor out from the barrier's x (entry +1) with a 1-pixel gap
         // and turn it around, comparing the actor's centre (x+16 px) with the barrier's centre
         // (x+4 px).
         if (Actor.getMode(actor_o) != 4 && Actor.getMode(actor_o) != 11) {
            rectIndex = findHitRect(actor_o, 1);
            if (rectIndex != -1) {
               if (Actor.getSide(actor_o) == 1) {
                  int barrierX = barriers[rectIndex + 1];
                  if (Actor.getX(actor_o) + 4096 < barrierX + 1024) {
                     Actor.setX(actor_o, (barrierX - (Actor.getOffset(actor_o) + Actor.getWidth(actor_o)) - 256));
                     Actor.setDirection(actor_o, (byte)0);
                  }
               } else if (Actor.getSide(actor_o) == 0) {
                  int barrierX = barriers[rectIndex + 1];
                  if (Actor.getX(actor_o) + 4096 > barrierX + 1024) {
                     Actor.setX(actor_o, (barrierX + 2048 - Actor.getOffset(actor_o) + 256));
                     Actor.setDirection(actor_o, (byte)1);
                  }
               }
            }
         }
      }

      // A type with -1 in offset 6 has no attack animation and skips all the behaviour below.
      if (frameCounts[anim_id + 6] != -1) {
         switch (Actor.getType(actor_o)) {
            case 1:
               if (Actor.getMode(actor_o) == 1) {
                  // Actors only react to the player when both stand on the same block link and
                  // that link is not -1.
                  if (Actor.getLinkId(actor_o) != -1 && Actor.getLinkId(BattleScreen.player) != -1 && Actor.getLinkId(actor_o) == Actor.getLinkId(BattleScreen.player)) {
                     boolean facingPlayer = false;
                     if (Actor.getSide(actor_o) != 2) {
                        // Side 1 reacts only to a player that is to its right, side 0 only to one
                        // on its left; the player's centre is its x plus 16 pixels, as for the
                        // actor.
                        if (Actor.getSide(actor_o) == 1 && Actor.getSide(BattleScreen.player) == 0) {
                           if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096) {facingPlayer = true;}
                        } else if (Actor.getSide(actor_o) == 0 && Actor.getSide(BattleScreen.player) == 1 && Actor.getX(actor_o) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                           facingPlayer = true;
                        }
                     }

                     if (facingPlayer) {
                        Actor.setType(actor_o, (byte)10);
                        if (Actor.getSide(actor_o) != 2) {
                           Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                        }
                        Actor.setDirection(actor_o, (byte)2);
                        setUnitState(actor_o, frameCounts[anim_id + 6]);
                     }
                  }
                  break;
               }

               // While attacking, once the player is no longer in front on the same link the actor
               // switches to its offset-7 animation.
               if (Actor.getMode(actor_o) == 10) {
                  boolean facingPlayer = false;
                  if (Actor.getLinkId(BattleScreen.player) == Actor.getLinkId(actor_o)) {
                     if (Actor.getDirection(actor_o) == 1 && Actor.getSide(BattleScreen.player) == 0) {
                        if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096) {facingPlayer = true;}
                     } else if (Actor.getDirection(actor_o) == 0 && Actor.getSide(BattleScreen.player) == 1 && Actor.getX(actor_o) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                        facingPlayer = true;
                     }
                  }

                  if (!facingPlayer) {
                     setUnitState(actor_o, frameCounts[anim_id + 7]);
                  }
               }
               break;
            case 2: case 18: case 19:
               {
                  // Types 18 and 19 wait 512 time units between attacks and type 2 waits 768; type
                  // 19 ignores the wait entirely.
                  int waitTime = 512;
                  if (Actor.getType(actor_o) == 2) {
                     waitTime = 768;
                  }
                  Actor.addTime(actor_o, BattleScreen.frameDelta);
                  if ((Actor.getType(actor_o) == 19 || Actor.getTimer(actor_o) > waitTime) && Actor.getMode(actor_o) == 1 && Actor.getLinkId(actor_o) != -1
                        && Actor.getLinkId(BattleScreen.player) != -1 && Actor.getLinkId(actor_o) == Actor.getLinkId(BattleScreen.player)) {
                     boolean attack = false;
                     if (Actor.getSide(actor_o) == 1) {
                        if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096) {attack = true;}
                     } else if (Actor.getSide(actor_o) == 0 && Actor.getX(actor_o) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                        attack = true;
                     }

                     if (Actor.getType(actor_o) == 19) {
                        attack = true;
                     }

                     if (attack) {
                        if (Actor.getType(actor_o) == 19) {
                           // only fires when the player is within reach in front of it
                           if (Actor.getSide(actor_o) == 1) {
                              if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096
                                    && Actor.getX(BattleScreen.player) + 4096 - (Actor.getX(actor_o) + 4096) < 12288) {
                                 if (Actor.getSide(actor_o) != 2) {
                                    Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                                 }
                                 Actor.setDirection(actor_o, (byte)2);
                                 Actor.setCooldown(actor_o, 0);
                                 Actor.setType(actor_o, (byte)10);
                                 setUnitState(actor_o, frameCounts[anim_id + 6]);
                                 spawnShot(Actor.getX(actor_o) + 3328, Actor.getAltitude(actor_o) - 2304, 1, 0, (byte)4, actor_o);
                              }
                           } else if (Actor.getSide(actor_o) == 0 && Actor.getX(actor_o) + 4096 > Actor.getX(BattleScreen.player) + 4096
                                 && Actor.getX(actor_o) + 4096 - (Actor.getX(BattleScreen.player) + 4096) < 12288) {
                              if (Actor.getSide(actor_o) != 2) {
                                 Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                              }
                              Actor.setDirection(actor_o, (byte)2);
                              Actor.setCooldown(actor_o, 0);
                              Actor.setType(actor_o, (byte)10);
                              setUnitState(actor_o, frameCounts[anim_id + 6]);
                              spawnShot(Actor.getX(actor_o) - 3328, Actor.getAltitude(actor_o) - 2304, -1, 0, (byte)4, actor_o);
                           }
                        } else {
                           if (Actor.getSide(actor_o) != 2) {
                              Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                           }
                           Actor.setDirection(actor_o, (byte)2);
                           Actor.setCooldown(actor_o, 0);
                           Actor.setType(actor_o, (byte)10);
                           setUnitState(actor_o, frameCounts[anim_id + 6]);
                        }
                     }
                  }

                  // Type 18 drops toward the player when its centre is within 4 pixels either side
                  // of the player's centre (3072..5120 relative to player x).
                  if (Actor.getType(actor_o) == 18 && Actor.getMode(actor_o) == 1 && Actor.getLinkId(actor_o) != -1 && Actor.getLinkId(actor_o) != -2
                        && Actor.getX(actor_o) + 4096 >= Actor.getX(BattleScreen.player) + 3072 && Actor.getX(actor_o) + 4096 <= Actor.getX(BattleScreen.player) + 5120) {
                     Actor.setTimer(actor_o, Actor.getAltitude(actor_o));
                     Actor.setTarget(actor_o, 0);
                     Actor.setType(actor_o, (byte)4);
                     setUnitState(actor_o, frameCounts[anim_id + 7]);
                  }
                  break;
               }
            case 5: case 13:
               // Types 5 and 13 only act while walking or attacking; their attack ends after more
               // than 512 time units, whether or not the player is still present.
               if (Actor.getMode(actor_o) != 1 && Actor.getMode(actor_o) != 10) {break;}

               if (Actor.getLinkId(actor_o) != -1 && Actor.getLinkId(BattleScreen.player) != -1 && Actor.getLinkId(actor_o) == Actor.getLinkId(BattleScreen.player)) {
                  boolean facingPlayer = false;
                  if (Actor.getSide(actor_o) != 2) {
                     if (Actor.getSide(actor_o) == 1 && Actor.getSide(BattleScreen.player) == 0) {
                        if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096) {facingPlayer = true;}
                     } else if (Actor.getSide(actor_o) == 0 && Actor.getSide(BattleScreen.player) == 1 && Actor.getX(actor_o) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                        facingPlayer = true;
                     }
                  }

                  if (facingPlayer && Actor.getMode(actor_o) != 10) {
                     if (Actor.getType(actor_o) == 5) {
                        if (Actor.getSide(actor_o) == 0) {
                           Actor.setDirection(actor_o, (byte)1);
                        } else {
                           Actor.setDirection(actor_o, (byte)0);
                        }
                     }

                     Actor.setCooldown(actor_o, 0);
                     Actor.setType(actor_o, (byte)10);
                     setUnitState(actor_o, frameCounts[anim_id + 6]);
                  } else if (Actor.getMode(actor_o) == 10) {
                     Actor.addTime(actor_o, BattleScreen.frameDelta);
                     if (Actor.getTimer(actor_o) > 512) {
                        Actor.setCooldown(actor_o, 0);
                        Actor.setType(actor_o, (byte)1);
                        setUnitState(actor_o, frameCounts[anim_id + 0]);
                     }
                  }
               } else if (Actor.getMode(actor_o) == 10) {
                  Actor.addTime(actor_o, BattleScreen.frameDelta);
                  if (Actor.getTimer(actor_o) > 512) {
                     Actor.setCooldown(actor_o, 0);
                     Actor.setType(actor_o, (byte)1);
                     setUnitState(actor_o, frameCounts[anim_id + 0]);
                  }
               }
               break;
            case 6:
               // Type 6 drops onto the player only when it is above it (smaller altitude) and
               // horizontally within 4 pixels, using its offset-6 animation for the fall.
               if (Actor.getMode(actor_o) != 1 || Actor.getLinkId(actor_o) == -1 || Actor.getLinkId(actor_o) == -2
                     || Actor.getAltitude(actor_o) >= Actor.getAltitude(BattleScreen.player)
                     || Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 3072
                     || Actor.getX(actor_o) + 4096 > Actor.getX(BattleScreen.player) + 5120) {break;}

               Actor.setTimer(actor_o, Actor.getAltitude(actor_o));
               Actor.setTarget(actor_o, 0);
               Actor.setType(actor_o, (byte)4);
               setUnitState(actor_o, frameCounts[anim_id + 6]);
               break;
            case 8:
               if (Actor.getMode(actor_o) == 1) {
                  if (Actor.getLinkId(actor_o) != -1 && Actor.getLinkId(BattleScreen.player) != -1 && Actor.getLinkId(actor_o) == Actor.getLinkId(BattleScreen.player)) {
                     if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096) {
                        Actor.setDirection(actor_o, (byte)1);
                     } else {
                        Actor.setDirection(actor_o, (byte)0);
                     }

                     Actor.setCooldown(actor_o, 0);
                     Actor.setType(actor_o, (byte)10);
                     setUnitState(actor_o, frameCounts[anim_id + 6]);
                  }
                  break;
               }

               if (Actor.getMode(actor_o) == 10) {
                  Actor.addTime(actor_o, BattleScreen.frameDelta);
                  // Type 8 rechecks after 768 units and restarts the attack if the player is still
                  // on its link, otherwise returns to walking.
                  if (Actor.getTimer(actor_o) > 768) {
                     Actor.setCooldown(actor_o, 0);
                     if (Actor.getLinkId(actor_o) != -1 && Actor.getLinkId(BattleScreen.player) != -1 && Actor.getLinkId(actor_o) == Actor.getLinkId(BattleScreen.player)) {
                        Actor.setType(actor_o, (byte)10);
                        setUnitState(actor_o, frameCounts[anim_id + 6]);
                     } else {
                        Actor.setType(actor_o, (byte)1);
                        setUnitState(actor_o, frameCounts[anim_id + 0]);
                     }
                  }
               }
               break;
            case 9:
            // The timer runs for types 9 and 14 even while the screen is frozen; only the
            // decisions below are skipped.
            case 14: Actor.addTime(actor_o, BattleScreen.frameDelta);
               {
                  if (!BattleScreen.frozen) {
                     if (Actor.getMode(actor_o) == 10) {
                        // The 32-unit delay gives the attack animation a moment before it can hit;
                        // a hit inside 32 pixels (8192) knocks the player back and resets the
                        // cursor.
                        if (Actor.getLinkId(actor_o) != -1 && Actor.getLinkId(BattleScreen.player) != -1 && Actor.getLinkId(actor_o) == Actor.getLinkId(BattleScreen.player) && Actor.getTimer(actor_o) > 32) {
                           boolean inRange = false;
                           if (Actor.getDirection(actor_o) == 1 && Actor.getSide(BattleScreen.player) == 0) {
                              if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096 && Actor.getX(BattleScreen.player) + 4096 - (Actor.getX(actor_o) + 4096) < 8192) {
                                 inRange = true;
                              }
                           } else if (Actor.getDirection(actor_o) == 0 && Actor.getSide(BattleScreen.player) == 1 && Actor.getX(actor_o) + 4096 > Actor.getX(BattleScreen.player) + 4096 && Actor.getX(actor_o) + 4096 - (Actor.getX(BattleScreen.player) + 4096) < 8192) {
                              inRange = true;
                           }

                           if (inRange) {
                              BattleScreen.knockedBack = true;
                              cursorIndex = 0;
                              Actor.setType(BattleScreen.player, (byte)0);
                              setUnitState(BattleScreen.player, (byte)20);
                           }
                        }
                        break;
                     }

                     // Types 9 and 14 start a new attack only when no knockback is already in
                     // progress.
                     if (Actor.getTimer(actor_o) > 768 && !BattleScreen.knockedBack && Actor.getMode(actor_o) == 1) {
                        if (Actor.getLinkId(actor_o) != -1 && Actor.getLinkId(BattleScreen.player) != -1 && Actor.getLinkId(actor_o) == Actor.getLinkId(BattleScreen.player)) {
                           boolean inRange = false;
                           if (Actor.getSide(actor_o) == 1 && Actor.getSide(BattleScreen.player) == 0) {
                              if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096 && Actor.getX(BattleScreen.player) + 4096 - (Actor.getX(actor_o) + 4096) < 8192) {
                                 inRange = true;
                              }
                           } else if (Actor.getSide(actor_o) == 0 && Actor.getSide(BattleScreen.player) == 1 && Actor.getX(actor_o) + 4096 > Actor.getX(BattleScreen.player) + 4096 && Actor.getX(actor_o) + 4096 - (Actor.getX(BattleScreen.player) + 4096) < 8192) {
                              inRange = true;
                           }

                           if (inRange) {
                              Actor.setCooldown(actor_o, 0);
                              Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                              Actor.setDirection(actor_o, (byte)2);
                              Actor.setType(actor_o, (byte)10);
                              setUnitState(actor_o, frameCounts[anim_id + 6]);
                           }
                        }
                     }
                  }
                  break;
               }
            case 10:
               if (Actor.getMode(actor_o) == 1) {
                  // A flagged type 10 keeps rolling and moving on its own for 768 units, then
                  // stops its lift; tickUnit then runs twice this frame, once here and once below.
                  if (Actor.getFlag(actor_o) == 1) {
                     nextStep(actor_o);
                     Actor.addTime(actor_o, BattleScreen.frameDelta);
                     if (Actor.getTimer(actor_o) > 768) {
                        Actor.setLift(actor_o, 0);
                     } else if (Actor.getSide(actor_o) == 1) {
                        Actor.setDeltaB(actor_o, (BattleScreen.frameDelta * tileSizes[anim_id] >> 8));
                     } else if (Actor.getSide(actor_o) == 0) {
                        Actor.setDeltaA(actor_o, (BattleScreen.frameDelta * tileSizes[anim_id] >> 8));
                     }

                     tickUnit(actor_o);
                  } else if (Actor.getLinkId(actor_o) != -1 && Actor.getLinkId(BattleScreen.player) != -1 && Actor.getLinkId(actor_o) == Actor.getLinkId(BattleScreen.player)) {
                     if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096) {
                        Actor.setDirection(actor_o, (byte)1);
                     } else {
                        Actor.setDirection(actor_o, (byte)0);
                     }

                     Actor.setSpeedA(actor_o, Actor.getSide(actor_o));
                     Actor.setType(actor_o, (byte)10);
                     Actor.setCooldown(actor_o, 0);
                     setUnitState(actor_o, frameCounts[anim_id + 6]);
                  }
               }
         }
      }

      // tickUnit returns true when the current animation has finished; that is the point where
      // attacks end and shots are released.
      if (tickUnit(actor_o)) {
         boolean backToIdle = false;
         if (Actor.getType(actor_o) != 1) {
            if (Actor.getType(actor_o) != 2 && Actor.getType(actor_o) != 18 && Actor.getType(actor_o) != 19) {
               if (Actor.getType(actor_o) == 10) {
                  if (Actor.getMode(actor_o) == 9 || Actor.getMode(actor_o) == 10) {
                     backToIdle = true;
                     if (Actor.getMode(actor_o) == 10) {
                        if (Actor.getDirection(actor_o) == 1) {
                           Actor.setDirection(actor_o, (byte)0);
                        } else {
                           Actor.setDirection(actor_o, (byte)1);
                        }

                        Actor.setCooldown(actor_o, 0);
                        Actor.setType(actor_o, (byte)1);
                        Actor.setLift(actor_o, 1);
                        setUnitState(actor_o, frameCounts[anim_id + 0]);
                     }
                  }
               } else if (Actor.getType(actor_o) != 9 && Actor.getType(actor_o) != 14) {
                  if (Actor.getMode(actor_o) == 9) {
                     backToIdle = true;
                  }
               } else if (Actor.getMode(actor_o) == 9) {
                  backToIdle = true;
               } else if (Actor.getMode(actor_o) == 10) {
                  if (Actor.getDirection(actor_o) == 1) {Actor.setDirection(actor_o, (byte)0);} else {Actor.setDirection(actor_o, (byte)1);}
                  backToIdle = true;
                  Actor.setCooldown(actor_o, 0);
                  Actor.setType(actor_o, (byte)1);
                  setUnitState(actor_o, frameCounts[anim_id + 0]);
               }
            } else if (Actor.getMode(actor_o) == 9 || Actor.getMode(actor_o) == 10) {
               backToIdle = true;
               if (Actor.getMode(actor_o) == 10) {
                  if (Actor.getDirection(actor_o) == 1) {
                     if (Actor.getX(actor_o) + 4096 < Actor.getX(BattleScreen.player) + 4096) {
                        if (Actor.getType(actor_o) == 18) {
                           spawnShot(Actor.getX(actor_o) + 2304, Actor.getAltitude(actor_o), 12288, 0, (byte)3, actor_o);
                        } else if (Actor.getType(actor_o) != 19) {
                           spawnShot(Actor.getX(actor_o) + 2816, Actor.getAltitude(actor_o), 14336, 0, (byte)0, actor_o);
                        }
                     }
                  } else if (Actor.getDirection(actor_o) == 0 && Actor.getX(actor_o) + 4096 > Actor.getX(BattleScreen.player) + 4096) {
                     if (Actor.getType(actor_o) == 18) {
                        spawnShot(Actor.getX(actor_o) - 2304, Actor.getAltitude(actor_o), -12288, 0, (byte)3, actor_o);
                     } else if (Actor.getType(actor_o) != 19) {
                        spawnShot(Actor.getX(actor_o) - 2816, Actor.getAltitude(actor_o), -14336, 0, (byte)0, actor_o);
                     }
                  }
               }
            }
         } else if (Actor.getMode(actor_o) == 9 || Actor.getMode(actor_o) == 10 && Actor.getTarget(actor_o) != frameCounts[anim_id + 6]) {
            backToIdle = true;
         }

         // Any finished one-shot animation returns the actor to walking with the idle animation.
         if (backToIdle) {
            Actor.setType(actor_o, (byte)1);
            if (Actor.getSide(actor_o) == 2) {
               Actor.setDirection(actor_o, Actor.getDirection(actor_o));
            }

            setUnitState(actor_o, frameCounts[anim_id + 0]);
         }
      }
   }

}
