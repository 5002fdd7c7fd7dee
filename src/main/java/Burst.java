/**
 * Same accessor pattern as Missile, with static methods returning the value just stored.
 */
class Burst
{
   private byte mode;
   private int extra;
   private int marker;
   private int outerCount;
   private int start;
   private Actor stream;
   private byte flag;
   private int length;

   private Burst()
   {

   }

   Burst(
      AccessTag tag )
   {
      this();
   }

   static byte setMode(
      Burst burst,
      byte mode )
   {
      return burst.mode = mode;
   }

   static int setExtra(
      Burst burst,
      int extra )
   {
      return burst.extra = extra;
   }

   static int setMarker(
      Burst burst,
      int marker )
   {
      return burst.marker = marker;
   }

   static int setOuterCount(
      Burst burst,
      int outerCount )
   {
      return burst.outerCount = outerCount;
   }

   static int setStart(
      Burst burst,
      int start )
   {
      return burst.start = start;
   }

   static Actor setStream(
      Burst burst,
      Actor stream )
   {
      return burst.stream = stream;
   }

   static byte setFlag(
      Burst burst,
      byte flag )
   {
      return burst.flag = flag;
   }

   static int setLength(
      Burst burst,
      int length )
   {
      return burst.length = length;
   }

   static byte getMode( Burst burst )
   {
      return burst.mode;
   }

   static int getLength( Burst burst )
   {
      return burst.length;
   }

   static int getExtra( Burst burst )
   {
      return burst.extra;
   }

   static int getMarker( Burst burst )
   {
      return burst.marker;
   }

   /**
    * The amount is cast to int first, so only its low 32 bits are added.
    */
   static int addLength(
      Burst burst,
      long amount )
   {
      return burst.length += (int) amount;
   }

   static Actor getStream( Burst burst )
   {
      return burst.stream;
   }

   /**
    * Post-increment: returns the old flag, then the byte field wraps past 127 to -128.
    */
   static byte takeFlag( Burst burst )
   {
      return burst.flag++;
   }

   static byte getFlag( Burst burst )
   {
      return burst.flag;
   }

   static int getOuterCount( Burst burst )
   {
      return burst.outerCount;
   }

   static int addExtra(
      Burst burst,
      long amount )
   {
      return burst.extra += (int) amount;
   }

   static int getStart( Burst burst )
   {
      return burst.start;
   }

   static int addMarker(
      Burst burst,
      long amount )
   {
      return burst.marker += (int) amount;
   }

   /**
    * The int sum is narrowed to byte, e.g. flag 100 plus 50 stores -106.
    */
   static byte addFlag(
      Burst burst,
      int amount )
   {
      return burst.flag += amount;
   }

   /**
    * An int argument selects this overload rather than the long one; both wrap identically.
    */
   static int addExtra(
      Burst burst,
      int amount )
   {
      return burst.extra += amount;
   }
}

/* vim: set sw=3 tw=80 : */
