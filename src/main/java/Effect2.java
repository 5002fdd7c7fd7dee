/**
 * Nine public int fields read and written directly, with no methods beyond the constructors.
 */
class Effect2
{
   public int vy;
   public int age;
   public int speed;
   public int y;
   public int tick;
   public int x;
   public int dir;
   public int state;
   public int frame;

   private Effect2()
   {

   }

   Effect2(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
