/**
 * Holds sum, max, min and last; the setters store values as given, so min and max are not checked
 * against each other.
 */
class Block2
{
   private byte flag;
   private int sum;
   private int max;
   private int min;
   private int last;

   private Block2()
   {

   }

   Block2(
      AccessTag tag )
   {
      this();
   }

   static byte setFlag(
      Block2 block,
      byte flag )
   {
      return block.flag = flag;
   }

   static int setMax(
      Block2 block,
      int max )
   {
      return block.max = max;
   }

   static int setMin(
      Block2 block,
      int min )
   {
      return block.min = min;
   }

   static int setSum(
      Block2 block,
      int sum )
   {
      return block.sum = sum;
   }

   static int setLast(
      Block2 block,
      int last )
   {
      return block.last = last;
   }

   static byte getFlag( Block2 block )
   {
      return block.flag;
   }

   static int addLast(
      Block2 block,
      long amount )
   {
      return block.last += (int) amount;
   }

   static int getLast( Block2 block )
   {
      return block.last;
   }

   /**
    * Only the low 32 bits of amount are added; sum wraps on int overflow.
    */
   static int addSum(
      Block2 block,
      long amount )
   {
      return block.sum += (int) amount;
   }

   static int getSum( Block2 block )
   {
      return block.sum;
   }

   static int getMax( Block2 block )
   {
      return block.max;
   }

   static int getMin( Block2 block )
   {
      return block.min;
   }
}

/* vim: set sw=3 tw=80 : */
