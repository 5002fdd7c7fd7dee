/**
 * Stores a coin's byte type, position and age through static accessors that return the value they
 * write. y is the only coordinate with an in-place change, through subtractY. age grows through
 * addAge, which narrows its long amount to int before adding.
 */
class Coin
{
   private byte type;
   private int x;
   private int y;
   private int age;

   private Coin()
   {

   }

   Coin(
      AccessTag tag )
   {
      this();
   }

   static byte setType(
      Coin coin,
      byte type )
   {
      return coin.type = type;
   }

   static int setX(
      Coin coin,
      int x )
   {
      return coin.x = x;
   }

   static int setY(
      Coin coin,
      int y )
   {
      return coin.y = y;
   }

   static int setAge(
      Coin coin,
      int age )
   {
      return coin.age = age;
   }

   static byte getType( Coin coin )
   {
      return coin.type;
   }

   static int addAge(
      Coin coin,
      long amount )
   {
      return coin.age += (int) amount;
   }

   static int getAge( Coin coin )
   {
      return coin.age;
   }

   /**
    * Subtracts in long, then narrows to int, wrapping the same way addAge does.
    */
   static int subtractY(
      Coin coin,
      long amount )
   {
      return coin.y -= amount;
   }

   static int getX( Coin coin )
   {
      return coin.x;
   }

   static int getY( Coin coin )
   {
      return coin.y;
   }
}

/* vim: set sw=3 tw=80 : */
