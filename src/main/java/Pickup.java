/**
 * Holds a pickup's kind, frame, timer, delay and position behind static accessors that return the
 * value stored. delay changes in place only through subtractDelay, and timer only through
 * addTimer. frame moves by one per incrementFrame.
 */
class Pickup
{
   private byte kind;
   private byte frame;
   private int timer;
   private int delay;
   private int x;
   private int y;

   private Pickup()
   {

   }

   Pickup(
      AccessTag tag )
   {
      this();
   }

   static byte setKind(
      Pickup pickup,
      byte kind )
   {
      return pickup.kind = kind;
   }

   static byte setFrame(
      Pickup pickup,
      byte frame )
   {
      return pickup.frame = frame;
   }

   static int setTimer(
      Pickup pickup,
      int timer )
   {
      return pickup.timer = timer;
   }

   static int setX(
      Pickup pickup,
      int x )
   {
      return pickup.x = x;
   }

   static int setY(
      Pickup pickup,
      int y )
   {
      return pickup.y = y;
   }

   /**
    * Stored as given; subtractDelay can take it below zero, since nothing clamps it.
    */
   static int setDelay(
      Pickup pickup,
      int delay )
   {
      return pickup.delay = delay;
   }

   static byte getKind( Pickup pickup )
   {
      return pickup.kind;
   }

   /**
    * The difference is computed in long and narrowed to int, e.g. delay Integer.MIN_VALUE minus 1
    * stores Integer.MAX_VALUE.
    */
   static int subtractDelay(
      Pickup pickup,
      long amount )
   {
      return pickup.delay -= amount;
   }

   static int getDelay( Pickup pickup )
   {
      return pickup.delay;
   }

   /**
    * Casts the amount first; only its low 32 bits reach timer.
    */
   static int addTimer(
      Pickup pickup,
      long amount )
   {
      return pickup.timer += (int) amount;
   }

   static int getTimer( Pickup pickup )
   {
      return pickup.timer;
   }

   /**
    * Pre-increment on a byte, so it returns the new frame and wraps from 127 to -128.
    */
   static byte incrementFrame( Pickup pickup )
   {
      return ++pickup.frame;
   }

   static int getX( Pickup pickup )
   {
      return pickup.x;
   }

   static int getY( Pickup pickup )
   {
      return pickup.y;
   }

   static byte getFrame( Pickup pickup )
   {
      return pickup.frame;
   }
}

/* vim: set sw=3 tw=80 : */
