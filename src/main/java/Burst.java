/**
 * Holds one burst's kind, position, velocity, age, frame and an owning Actor behind static methods
 * that take the Burst first and return the stored value. Position changes only through addX and
 * addY, with amounts the caller supplies. The velocity fields are stored and read back but not
 * applied by any method here.
 */
class Burst
{
   private byte kind;
   private int x;
   private int y;
   private int velocityX;
   private int velocityY;
   /**
    * Reference to an Actor shared with the caller; setOwner stores it as passed, null included.
    */
   private Actor owner;
   private byte frame;
   private int age;

   private Burst()
   {

   }

   Burst(
      AccessTag tag )
   {
      this();
   }

   static byte setKind(
      Burst burst,
      byte kind )
   {
      return burst.kind = kind;
   }

   static int setX(
      Burst burst,
      int x )
   {
      return burst.x = x;
   }

   static int setY(
      Burst burst,
      int y )
   {
      return burst.y = y;
   }

   static int setVelocityX(
      Burst burst,
      int velocityX )
   {
      return burst.velocityX = velocityX;
   }

   static int setVelocityY(
      Burst burst,
      int velocityY )
   {
      return burst.velocityY = velocityY;
   }

   static Actor setOwner(
      Burst burst,
      Actor owner )
   {
      return burst.owner = owner;
   }

   static byte setFrame(
      Burst burst,
      byte frame )
   {
      return burst.frame = frame;
   }

   static int setAge(
      Burst burst,
      int age )
   {
      return burst.age = age;
   }

   static byte getKind( Burst burst )
   {
      return burst.kind;
   }

   static int getAge( Burst burst )
   {
      return burst.age;
   }

   static int getX( Burst burst )
   {
      return burst.x;
   }

   static int getY( Burst burst )
   {
      return burst.y;
   }

   /**
    * Casts amount to int first, so age wraps like any int sum.
    */
   static int addAge(
      Burst burst,
      long amount )
   {
      return burst.age += (int) amount;
   }

   static Actor getOwner( Burst burst )
   {
      return burst.owner;
   }

   /**
    * Post-increment: returns the old frame, then the byte field wraps past 127 to -128.
    */
   static byte takeFrame( Burst burst )
   {
      return burst.frame++;
   }

   static byte getFrame( Burst burst )
   {
      return burst.frame;
   }

   static int getVelocityX( Burst burst )
   {
      return burst.velocityX;
   }

   /**
    * There are two addX overloads: a long argument selects this one, which narrows it first, while
    * an int argument selects the int form.
    */
   static int addX(
      Burst burst,
      long amount )
   {
      return burst.x += (int) amount;
   }

   static int getVelocityY( Burst burst )
   {
      return burst.velocityY;
   }

   /**
    * Only a long-parameter addY exists, so int arguments widen to long and come back unchanged
    * after the cast.
    */
   static int addY(
      Burst burst,
      long amount )
   {
      return burst.y += (int) amount;
   }

   /**
    * The int sum is narrowed to byte, e.g. frame 100 plus 50 stores -106.
    */
   static byte addFrame(
      Burst burst,
      int amount )
   {
      return burst.frame += amount;
   }

   static int addX(
      Burst burst,
      int amount )
   {
      return burst.x += amount;
   }
}

/* vim: set sw=3 tw=80 : */
