/**
 * Holds the mutable state of one actor in private fields and exposes it only through static
 * methods that take the Actor first and return the value just stored or read, so callers can
 * update and test in one expression. Setters store values unchecked, while add, subtract and
 * increment methods change a field in place. The long-parameter forms narrow to int, so the field
 * keeps only the low 32 bits. The take methods return the value before their step, the increment
 * methods the value after it. spriteData is the only reference field.
 */
class Actor
{
   /**
    * Fresh instances start with type -2, storedValue, platform and blockIndex at -1, and
    * fallDistance 16384; code comparing against zero must account for these.
    */
   private byte type = -2;
   /**
    * Position is changed in place by add and subtract methods in int and long forms, and none of
    * them clamps the result.
    */
   private int x = 0;
   private int y = 0;
   private int storedValue = -1;
   private int timer = 0;
   private byte animation = 0;
   /**
    * Byte counter; takeFrameIndex and subtractFrameIndex wrap within -128..127.
    */
   private byte frameIndex;
   /**
    * Null until setSpriteData runs; setSpriteData and getSpriteData pass the array reference
    * itself, so callers share it.
    */
   private byte[] spriteData = null;
   /**
    * Frame counter moved one step at a time by incrementFrame and decrementFrame, or set outright
    * by setFrame.
    */
   private int frame = 0;
   private int animTime = 0;
   private int hitWidth = 0;
   private int hitHeight = 0;
   private int hitOffsetX = 0;
   private int hitOffsetY = 0;
   private byte facing = 0;
   private byte lastFacing = 0;
   private byte state = 0;
   private int fallDistance = 16384;
   /**
    * Set and read only through setOriginY and getOriginY; nothing here derives it from y.
    */
   private int originY = 0;
   private int velocityY = 0;
   private byte rollIndex = 0;
   private boolean recovering = false;
   private int phaseTimer = 0;
   /**
    * platform and blockIndex change only through setPlatform and setBlockIndex and are read back
    * unchanged; no method here adds to them.
    */
   private int platform = -1;
   private int blockIndex = -1;

   public Actor()
   {
   }

   /**
    * Like every setter in this class, stores the value as given and returns it, so a call can sit
    * inside an assignment or a condition.
    */
   static byte setType(
      Actor actor,
      byte type )
   {
      return actor.type = type;
   }

   static int setX(
      Actor actor,
      int x )
   {
      return actor.x = x;
   }

   static int setY(
      Actor actor,
      int y )
   {
      return actor.y = y;
   }

   static int setStoredValue(
      Actor actor,
      int storedValue )
   {
      return actor.storedValue = storedValue;
   }

   static int setTimer(
      Actor actor,
      int timer )
   {
      return actor.timer = timer;
   }

   static byte setAnimation(
      Actor actor,
      byte animation )
   {
      return actor.animation = animation;
   }

   static byte setFrameIndex(
      Actor actor,
      byte frameIndex )
   {
      return actor.frameIndex = frameIndex;
   }

   static byte[] setSpriteData(
      Actor actor,
      byte[] spriteData )
   {
      return actor.spriteData = spriteData;
   }

   static int setFrame(
      Actor actor,
      int frame )
   {
      return actor.frame = frame;
   }

   static int setAnimTime(
      Actor actor,
      int animTime )
   {
      return actor.animTime = animTime;
   }

   static int setHitWidth(
      Actor actor,
      int hitWidth )
   {
      return actor.hitWidth = hitWidth;
   }

   static int setHitHeight(
      Actor actor,
      int hitHeight )
   {
      return actor.hitHeight = hitHeight;
   }

   static int setHitOffsetX(
      Actor actor,
      int hitOffsetX )
   {
      return actor.hitOffsetX = hitOffsetX;
   }

   static int setHitOffsetY(
      Actor actor,
      int hitOffsetY )
   {
      return actor.hitOffsetY = hitOffsetY;
   }

   static byte setFacing(
      Actor actor,
      byte facing )
   {
      return actor.facing = facing;
   }

   static byte setLastFacing(
      Actor actor,
      byte lastFacing )
   {
      return actor.lastFacing = lastFacing;
   }

   static byte setState(
      Actor actor,
      byte state )
   {
      return actor.state = state;
   }

   static int setFallDistance(
      Actor actor,
      int fallDistance )
   {
      return actor.fallDistance = fallDistance;
   }

   static int setOriginY(
      Actor actor,
      int originY )
   {
      return actor.originY = originY;
   }

   static int setVelocityY(
      Actor actor,
      int velocityY )
   {
      return actor.velocityY = velocityY;
   }

   static byte setRollIndex(
      Actor actor,
      byte rollIndex )
   {
      return actor.rollIndex = rollIndex;
   }

   static boolean setRecovering(
      Actor actor,
      boolean recovering )
   {
      return actor.recovering = recovering;
   }

   static int setPhaseTimer(
      Actor actor,
      int phaseTimer )
   {
      return actor.phaseTimer = phaseTimer;
   }

   static int setPlatform(
      Actor actor,
      int platform )
   {
      return actor.platform = platform;
   }

   static int setBlockIndex(
      Actor actor,
      int blockIndex )
   {
      return actor.blockIndex = blockIndex;
   }

   static int getX( Actor actor )
   {
      return actor.x;
   }

   /**
    * Plain int sum that wraps on overflow; addXLong is the form for long amounts.
    */
   static int addX(
      Actor actor,
      int amount )
   {
      return actor.x += amount;
   }

   static int getY( Actor actor )
   {
      return actor.y;
   }

   static int addY(
      Actor actor,
      int amount )
   {
      return actor.y += amount;
   }

   static byte getFacing( Actor actor )
   {
      return actor.facing;
   }

   /**
    * int counterpart of subtractYLong; the difference wraps the same way on underflow.
    */
   static int subtractY(
      Actor actor,
      int amount )
   {
      return actor.y -= amount;
   }

   static byte getType( Actor actor )
   {
      return actor.type;
   }

   static byte getState( Actor actor )
   {
      return actor.state;
   }

   /**
    * Casts amount to int before adding, so only its low 32 bits count; e.g. an amount of 2^32 + 3
    * adds 3.
    */
   static int addAnimTime(
      Actor actor,
      long amount )
   {
      return actor.animTime += (int) amount;
   }

   static int getAnimTime( Actor actor )
   {
      return actor.animTime;
   }

   static int getStoredValue( Actor actor )
   {
      return actor.storedValue;
   }

   /**
    * Returns the new frame; nothing stops decrementFrame from going below zero.
    */
   static int incrementFrame( Actor actor )
   {
      return ++actor.frame;
   }

   static int decrementFrame( Actor actor )
   {
      return --actor.frame;
   }

   /**
    * Same narrowing as addAnimTime: the amount is cast first, then added with int wrap-around.
    */
   static int addTimer(
      Actor actor,
      long amount )
   {
      return actor.timer += (int) amount;
   }

   static int getTimer( Actor actor )
   {
      return actor.timer;
   }

   static int getHitWidth( Actor actor )
   {
      return actor.hitWidth;
   }

   static int getHitHeight( Actor actor )
   {
      return actor.hitHeight;
   }

   /**
    * Narrows amount before the sum, which stores the same value as adding in long and narrowing,
    * since only the low 32 bits survive either way.
    */
   static int addXLong(
      Actor actor,
      long amount )
   {
      return actor.x += (int) amount;
   }

   static int addYLong(
      Actor actor,
      long amount )
   {
      return actor.y += (int) amount;
   }

   /**
    * int sum with no range check; storedValue may pass through zero in either direction.
    */
   static int addStoredValue(
      Actor actor,
      int amount )
   {
      return actor.storedValue += amount;
   }

   static byte getAnimation( Actor actor )
   {
      return actor.animation;
   }

   static int getPlatform( Actor actor )
   {
      return actor.platform;
   }

   /**
    * velocityY starts at zero and each call adds the low 32 bits of amount; e.g. adding -3 and
    * then 5 leaves 2.
    */
   static int addVelocityY(
      Actor actor,
      long amount )
   {
      return actor.velocityY += (int) amount;
   }

   static int getVelocityY( Actor actor )
   {
      return actor.velocityY;
   }

   static int getOriginY( Actor actor )
   {
      return actor.originY;
   }

   /**
    * Adds to the 16384 starting fallDistance; the sum wraps past Integer.MAX_VALUE like
    * any int.
    */
   static int addFallDistance(
      Actor actor,
      int amount )
   {
      return actor.fallDistance += amount;
   }

   static int getFallDistance( Actor actor )
   {
      return actor.fallDistance;
   }

   /**
    * Subtraction happens in long and is narrowed back, wrapping to 32 bits; e.g. x
    * Integer.MIN_VALUE minus 1 stores Integer.MAX_VALUE.
    */
   static int subtractXLong(
      Actor actor,
      long amount )
   {
      return actor.x -= amount;
   }

   static int getFrame( Actor actor )
   {
      return actor.frame;
   }

   static byte getLastFacing( Actor actor )
   {
      return actor.lastFacing;
   }

   static byte[] getSpriteData( Actor actor )
   {
      return actor.spriteData;
   }

   /**
    * Returns the frameIndex before incrementing it.
    */
   static byte takeFrameIndex( Actor actor )
   {
      return actor.frameIndex++;
   }

   /**
    * The int result is narrowed to byte, e.g. frameIndex -128 minus 1 stores 127.
    */
   static byte subtractFrameIndex(
      Actor actor,
      int amount )
   {
      return actor.frameIndex -= amount;
   }

   static byte getFrameIndex( Actor actor )
   {
      return actor.frameIndex;
   }

   static int getHitOffsetX( Actor actor )
   {
      return actor.hitOffsetX;
   }

   static int getHitOffsetY( Actor actor )
   {
      return actor.hitOffsetY;
   }

   /**
    * Only setRecovering changes this flag; it starts false.
    */
   static boolean isRecovering( Actor actor )
   {
      return actor.recovering;
   }

   static int addPhaseTimer(
      Actor actor,
      long amount )
   {
      // Like addTimer, narrows the amount before adding; phaseTimer starts at zero.
      return actor.phaseTimer += (int) amount;
   }

   static int getPhaseTimer( Actor actor )
   {
      return actor.phaseTimer;
   }

   static int getBlockIndex( Actor actor )
   {
      return actor.blockIndex;
   }

   /**
    * Long counterpart of subtractY; the difference is narrowed to int.
    */
   static int subtractYLong(
      Actor actor,
      long amount )
   {
      return actor.y -= amount;
   }

   /**
    * Returns the old rollIndex; the stored byte wraps from 127 to -128.
    */
   static byte takeRollIndex( Actor actor )
   {
      return actor.rollIndex++;
   }

   static byte getRollIndex( Actor actor )
   {
      return actor.rollIndex;
   }

   /**
    * Pre-increment returning the new value; on a fresh actor storedValue goes from -1 to 0, and 0
    * is returned.
    */
   static int incrementStoredValue( Actor actor )
   {
      return ++actor.storedValue;
   }

   /**
    * int form of subtractXLong; both wrap the same way on underflow.
    */
   static int subtractX(
      Actor actor,
      int amount )
   {
      return actor.x -= amount;
   }

   /**
    * Adds in long and narrows back to int; e.g. storedValue -1 plus 2^32 stores -1 again, because
    * the high bits are dropped.
    */
   static int addStoredValueLong(
      Actor actor,
      long amount )
   {
      return actor.storedValue += amount;
   }
}

/* vim: set sw=3 tw=80 : */
