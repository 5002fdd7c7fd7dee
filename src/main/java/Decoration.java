class Decoration
{
   public int hitCount;
   public int misses;
   public int evictions;
   public int loads;
   public int sizeBytes;
   public int reads;
   public int writes;

   private Decoration()
   {

   }

   /**
    * Counters start at zero; the tag argument is never read.
    */
   Decoration(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
