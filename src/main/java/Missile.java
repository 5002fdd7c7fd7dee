/**
 * State holder reached only through static accessors taking the instance; every setter and adder
 * returns the stored value so calls can sit inside expressions.
 */
class Missile
{
   private int position;
   private int length;
   private int start;
   private byte kind;
   private byte mode;
   private Actor stream;
   private byte flag;
   private int marker;
   private int outerCount;
   private int extra;

   private Missile()
   {

   }

   Missile(
      AccessTag tag )
   {
      this();
   }

   static int setPosition(
      Missile missile,
      int position )
   {
      return missile.position = position;
   }

   static int setLength(
      Missile missile,
      int length )
   {
      return missile.length = length;
   }

   static int setStart(
      Missile missile,
      int start )
   {
      return missile.start = start;
   }

   static byte setKind(
      Missile missile,
      byte kind )
   {
      return missile.kind = kind;
   }

   static byte setMode(
      Missile missile,
      byte mode )
   {
      return missile.mode = mode;
   }

   static Actor setStream(
      Missile missile,
      Actor stream )
   {
      return missile.stream = stream;
   }

   static byte setFlag(
      Missile missile,
      byte flag )
   {
      return missile.flag = flag;
   }

   static int setMarker(
      Missile missile,
      int marker )
   {
      return missile.marker = marker;
   }

   static int setOuterCount(
      Missile missile,
      int outerCount )
   {
      return missile.outerCount = outerCount;
   }

   static int setExtra(
      Missile missile,
      int extra )
   {
      return missile.extra = extra;
   }

   static int getLength( Missile missile )
   {
      return missile.length;
   }

   /**
    * The long amount is narrowed after subtracting, so the result wraps to 32 bits; e.g. position
    * 0 minus 2^32+1 stores -1.
    */
   static int subtractPosition(
      Missile missile,
      long amount )
   {
      return missile.position -= amount;
   }

   static int addPosition(
      Missile missile,
      long amount )
   {
      return missile.position += amount;
   }

   static byte getKind( Missile missile )
   {
      return missile.kind;
   }

   static int getPosition( Missile missile )
   {
      return missile.position;
   }

   /**
    * Casting the amount first gives the same 32-bit wrap as narrowing the sum afterwards.
    */
   static int addMarker(
      Missile missile,
      long amount )
   {
      return missile.marker += (int) amount;
   }

   static byte getMode( Missile missile )
   {
      return missile.mode;
   }

   static Actor getStream( Missile missile )
   {
      return missile.stream;
   }

   static int getMarker( Missile missile )
   {
      return missile.marker;
   }

   /**
    * Returns the value before incrementing; the byte wraps from 127 to -128.
    */
   static byte takeFlag( Missile missile )
   {
      return missile.flag++;
   }

   static byte getFlag( Missile missile )
   {
      return missile.flag;
   }

   static int getStart( Missile missile )
   {
      return missile.start;
   }

   /**
    * Unlike takeFlag, returns the incremented value.
    */
   static byte incrementFlag( Missile missile )
   {
      return ++missile.flag;
   }

   static int incrementOuterCount( Missile missile )
   {
      return ++missile.outerCount;
   }

   static int getOuterCount( Missile missile )
   {
      return missile.outerCount;
   }

   static int addExtra(
      Missile missile,
      long amount )
   {
      return missile.extra += (int) amount;
   }

   static int getExtra( Missile missile )
   {
      return missile.extra;
   }

   static int subtractLength(
      Missile missile,
      long amount )
   {
      return missile.length -= amount;
   }

   static int addOuterCount(
      Missile missile,
      long amount )
   {
      return missile.outerCount += (int) amount;
   }

   /**
    * Takes an int, unlike subtractLength, so long amounts need an explicit cast here.
    */
   static int addLength(
      Missile missile,
      int amount )
   {
      return missile.length += amount;
   }
}

/* vim: set sw=3 tw=80 : */
