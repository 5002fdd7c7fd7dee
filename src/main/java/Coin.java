class Coin
{
   private byte tag;
   private int span;
   private int low;
   private int high;

   private Coin()
   {

   }

   Coin(
      AccessTag tag )
   {
      this();
   }

   static byte setTag(
      Coin coin,
      byte tag )
   {
      return coin.tag = tag;
   }

   static int setSpan(
      Coin coin,
      int span )
   {
      return coin.span = span;
   }

   static int setLow(
      Coin coin,
      int low )
   {
      return coin.low = low;
   }

   static int setHigh(
      Coin coin,
      int high )
   {
      return coin.high = high;
   }

   static byte getTag( Coin coin )
   {
      return coin.tag;
   }

   /**
    * Amount is cast to int before adding, keeping only its low 32 bits.
    */
   static int addHigh(
      Coin coin,
      long amount )
   {
      return coin.high += (int) amount;
   }

   static int getHigh( Coin coin )
   {
      return coin.high;
   }

   /**
    * Subtracts in long, then narrows to int, wrapping the same way addHigh does.
    */
   static int subtractLow(
      Coin coin,
      long amount )
   {
      return coin.low -= amount;
   }

   static int getSpan( Coin coin )
   {
      return coin.span;
   }

   static int getLow( Coin coin )
   {
      return coin.low;
   }
}

/* vim: set sw=3 tw=80 : */
