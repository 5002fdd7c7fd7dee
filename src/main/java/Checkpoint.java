class Checkpoint
{
   int state;
   int timer;
   int x;
   int y;
   int dx;
   int dy;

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
