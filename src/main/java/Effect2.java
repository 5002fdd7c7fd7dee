class Effect2
{
   public int alpha;
   public int beta;
   public int gamma;
   public int delta;
   public int epsilon;
   public int zeta;
   public int eta;
   public int theta;
   public int iota;

   private Effect2()
   {

   }

   /**
    * Fields are public and start at zero; the tag is never read.
    */
   Effect2(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
