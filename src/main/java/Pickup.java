class Pickup
{
   private byte status;
   private byte sequence;
   private int first;
   private int second;
   private int third;
   private int fourth;

   private Pickup()
   {

   }

   Pickup(
      AccessTag tag )
   {
      this();
   }

   static byte setStatus(
      Pickup pickup,
      byte status )
   {
      return pickup.status = status;
   }

   static byte setSequence(
      Pickup pickup,
      byte sequence )
   {
      return pickup.sequence = sequence;
   }

   static int setFirst(
      Pickup pickup,
      int first )
   {
      return pickup.first = first;
   }

   static int setThird(
      Pickup pickup,
      int third )
   {
      return pickup.third = third;
   }

   static int setFourth(
      Pickup pickup,
      int fourth )
   {
      return pickup.fourth = fourth;
   }

   static int setSecond(
      Pickup pickup,
      int second )
   {
      return pickup.second = second;
   }

   static byte getStatus( Pickup pickup )
   {
      return pickup.status;
   }

   /**
    * The difference is computed in long and narrowed to int, e.g. second Integer.MIN_VALUE minus 1
    * stores Integer.MAX_VALUE.
    */
   static int subtractSecond(
      Pickup pickup,
      long amount )
   {
      return pickup.second -= amount;
   }

   static int getSecond( Pickup pickup )
   {
      return pickup.second;
   }

   /**
    * Casts the amount first; only its low 32 bits reach first.
    */
   static int addFirst(
      Pickup pickup,
      long amount )
   {
      return pickup.first += (int) amount;
   }

   static int getFirst( Pickup pickup )
   {
      return pickup.first;
   }

   /**
    * Pre-increment on a byte: returns the new value and wraps 127 to -128.
    */
   static byte incrementSequence( Pickup pickup )
   {
      return ++pickup.sequence;
   }

   static int getThird( Pickup pickup )
   {
      return pickup.third;
   }

   static int getFourth( Pickup pickup )
   {
      return pickup.fourth;
   }

   static byte getSequence( Pickup pickup )
   {
      return pickup.sequence;
   }
}

/* vim: set sw=3 tw=80 : */
