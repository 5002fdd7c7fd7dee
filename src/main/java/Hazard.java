class Hazard
{
   public int first;
   public int second;
   public int third;
   public int fourth;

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
