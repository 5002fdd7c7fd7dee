/**
 * Holds six byte values and an x, y position for one block in private fields. Static methods take
 * the Block first and return what they stored or read. Instances are built through the AccessTag
 * constructor, and the setters store each byte as given, with no range or cross-field check.
 */
class Block
{
   private byte jumpChance;
   private byte jumpRightChance;
   private byte jumpLeftChance;
   private byte walkLeftChance;
   private byte jumpUpChance;
   private byte walkRightChance;
   private int x;
   private int y;

   /**
    * Private, so code outside the class builds a Block through the AccessTag constructor.
    */
   private Block()
   {

   }

   /**
    * Delegates to the private constructor; the tag is not stored, and every field starts at zero.
    */
   Block(
      AccessTag tag )
   {
      this();
   }

   /**
    * Stores the byte as given; negative values are accepted, since nothing checks the range.
    */
   static byte setJumpChance(
      Block block,
      byte jumpChance )
   {
      return block.jumpChance = jumpChance;
   }

   static byte setJumpRightChance(
      Block block,
      byte jumpRightChance )
   {
      return block.jumpRightChance = jumpRightChance;
   }

   static byte setJumpLeftChance(
      Block block,
      byte jumpLeftChance )
   {
      return block.jumpLeftChance = jumpLeftChance;
   }

   static byte setWalkLeftChance(
      Block block,
      byte walkLeftChance )
   {
      return block.walkLeftChance = walkLeftChance;
   }

   static byte setJumpUpChance(
      Block block,
      byte jumpUpChance )
   {
      return block.jumpUpChance = jumpUpChance;
   }

   static byte setWalkRightChance(
      Block block,
      byte walkRightChance )
   {
      return block.walkRightChance = walkRightChance;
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

   static byte getJumpChance( Block block )
   {
      return block.jumpChance;
   }

   static int getX( Block block )
   {
      return block.x;
   }

   static int getY( Block block )
   {
      return block.y;
   }

   static byte getJumpUpChance( Block block )
   {
      return block.jumpUpChance;
   }

   static byte getWalkRightChance( Block block )
   {
      return block.walkRightChance;
   }

   static byte getJumpRightChance( Block block )
   {
      return block.jumpRightChance;
   }

   static byte getJumpLeftChance( Block block )
   {
      return block.jumpLeftChance;
   }

   static byte getWalkLeftChance( Block block )
   {
      return block.walkLeftChance;
   }
}

/* vim: set sw=3 tw=80 : */
