/**
 * Holds age, x, y and animTime; the setters store values as given, so x and y are not checked
 * against each other.
 */
class Block2
{
   private byte frame;
   private int age;
   private int x;
   private int y;
   private int animTime;

   private Block2()
   {

   }

   Block2(
      AccessTag tag )
   {
      this();
   }

   static byte setFrame(
      Block2 block,
      byte frame )
   {
      return block.frame = frame;
   }

   static int setX(
      Block2 block,
      int x )
   {
      return block.x = x;
   }

   static int setY(
      Block2 block,
      int y )
   {
      return block.y = y;
   }

   static int setAge(
      Block2 block,
      int age )
   {
      return block.age = age;
   }

   static int setAnimTime(
      Block2 block,
      int animTime )
   {
      return block.animTime = animTime;
   }

   static byte getFrame( Block2 block )
   {
      return block.frame;
   }

   static int addAnimTime(
      Block2 block,
      long amount )
   {
      return block.animTime += (int) amount;
   }

   static int getAnimTime( Block2 block )
   {
      return block.animTime;
   }

   /**
    * Only the low 32 bits of amount are added; age wraps on int overflow.
    */
   static int addAge(
      Block2 block,
      long amount )
   {
      return block.age += (int) amount;
   }

   static int getAge( Block2 block )
   {
      return block.age;
   }

   static int getX( Block2 block )
   {
      return block.x;
   }

   static int getY( Block2 block )
   {
      return block.y;
   }
}

/* vim: set sw=3 tw=80 : */
