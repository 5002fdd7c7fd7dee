class Hazard
{
   public int state;
   public int timer;
   public int y;
   public int x;

   private Hazard()
   {

   }

   /**
    * Fields are public and start at zero; the tag is never read.
    */
   Hazard(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
