/**
 * Seven public int fields and no methods beyond the two constructors.
 */
class Effect
{
   public int x;
   public int tick;
   public int frame;
   public int y;
   public int vx;
   public int vy;
   public int state;

   private Effect()
   {

   }

   Effect(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
