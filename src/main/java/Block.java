/**
 * Six byte fields and two int fields, each reached through a static setter that returns the stored
 * value and a getter.
 */
class Block
{
   private byte chanceA;
   private byte chanceB;
   private byte chanceC;
   private byte chanceD;
   private byte chanceE;
   private byte chanceF;
   private int x;
   private int y;

   private Block()
   {

   }

   Block(
      AccessTag tag )
   {
      this();
   }

   /**
    * The parameter is a byte, so wider values must be cast by the caller before they reach this
    * setter.
    */
   static byte setChanceA(
      Block block,
      byte chanceA )
   {
      return block.chanceA = chanceA;
   }

   static byte setChanceB(
      Block block,
      byte chanceB )
   {
      return block.chanceB = chanceB;
   }

   static byte setChanceC(
      Block block,
      byte chanceC )
   {
      return block.chanceC = chanceC;
   }

   static byte setChanceD(
      Block block,
      byte chanceD )
   {
      return block.chanceD = chanceD;
   }

   static byte setChanceE(
      Block block,
      byte chanceE )
   {
      return block.chanceE = chanceE;
   }

   static byte setChanceF(
      Block block,
      byte chanceF )
   {
      return block.chanceF = chanceF;
   }

   static int setX(
      Block block,
      int x )
   {
      return block.x = x;
   }

   static int setY(
      Block block,
      int y )
   {
      return block.y = y;
   }

   static byte getChanceA( Block block )
   {
      return block.chanceA;
   }

   static int getX( Block block )
   {
      return block.x;
   }

   static int getY( Block block )
   {
      return block.y;
   }

   static byte getChanceE( Block block )
   {
      return block.chanceE;
   }

   static byte getChanceF( Block block )
   {
      return block.chanceF;
   }

   static byte getChanceB( Block block )
   {
      return block.chanceB;
   }

   static byte getChanceC( Block block )
   {
      return block.chanceC;
   }

   static byte getChanceD( Block block )
   {
      return block.chanceD;
   }
}

/* vim: set sw=3 tw=80 : */
