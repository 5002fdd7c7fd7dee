class Effect
{
   public int total;
   public int errors;
   public int retries;
   public int skipCount;
   public int passes;
   public int failures;
   public int attempts;

   private Effect()
   {

   }

   /**
    * All counters start at zero; the tag is ignored, even null.
    */
   Effect(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
