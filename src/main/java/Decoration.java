/**
 * Plain holder of seven public int fields, built via the AccessTag constructor.
 */
class Decoration
{
   public int x;
   public int y;
   public int animTimer;
   public int frame;
   public int facing;
   public int state;
   public int timer;

   private Decoration()
   {

   }

   Decoration(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
