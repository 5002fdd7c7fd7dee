class Checkpoint
{
   int count;
   int offset;
   int limit;
   int size;
   int flags;
   int base;

   private Checkpoint()
   {

   }

   /**
    * The tag is never read; passing null also constructs an instance.
    */
   Checkpoint(
      AccessTag tag )
   {
      this();
   }
}

/* vim: set sw=3 tw=80 : */
