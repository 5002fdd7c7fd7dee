class Pickup
{
   private byte kind;
   private byte shift;
   private int timer;
   private int offsetY;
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

   static byte setShift(
      Pickup pickup,
      byte shift )
   {
      return pickup.shift = shift;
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

   static int setOffsetY(
      Pickup pickup,
      int offsetY )
   {
      return pickup.offsetY = offsetY;
   }

   static byte getKind( Pickup pickup )
   {
      return pickup.kind;
   }

   /**
    * The difference is computed in long and narrowed to int, e.g. offsetY Integer.MIN_VALUE minus 1
    * stores Integer.MAX_VALUE.
    */
   static int subtractOffsetY(
      Pickup pickup,
      long amount )
   {
      return pickup.offsetY -= amount;
   }

   static int getOffsetY( Pickup pickup )
   {
      return pickup.offsetY;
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
    * Pre-increment on a byte: returns the new value and wraps 127 to -128.
    */
   static byte incrementShift( Pickup pickup )
   {
      return ++pickup.shift;
   }

   static int getX( Pickup pickup )
   {
      return pickup.x;
   }

   static int getY( Pickup pickup )
   {
      return pickup.y;
   }

   static byte getShift( Pickup pickup )
   {
      return pickup.shift;
   }
}

/* vim: set sw=3 tw=80 : */
