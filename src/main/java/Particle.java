/**
 * Five public int fields and no methods besides the two constructors.
 */
class Particle
{
   public int group;
   public int x;
   public int y;
   public int refX;
   public int refY;

   private Particle()
   {

   }

   Particle(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
