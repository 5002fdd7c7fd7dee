class Particle
{
   public int first;
   public int second;
   public int third;
   public int fourth;
   public int fifth;

   private Particle()
   {

   }

   /**
    * Fields are public and start at zero; the tag is never read.
    */
   Particle(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
