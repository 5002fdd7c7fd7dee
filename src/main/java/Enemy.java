/**
 * State holder built only through the AccessTag constructor; every static setter or adder returns
 * the value it stored.
 */
class Enemy
{
   private byte mode;
   private int total;
   private int position;
   private int count;
   private int index;
   private int limit;
   private byte kind;
   private boolean active;
   private boolean done;

   private Enemy()
   {

   }

   Enemy(
      AccessTag tag )
   {
      this();
   }

   static byte setMode(
      Enemy enemy,
      byte mode )
   {
      return enemy.mode = mode;
   }

   static int setTotal(
      Enemy enemy,
      int total )
   {
      return enemy.total = total;
   }

   static int setPosition(
      Enemy enemy,
      int position )
   {
      return enemy.position = position;
   }

   static int setLimit(
      Enemy enemy,
      int limit )
   {
      return enemy.limit = limit;
   }

   static int setCount(
      Enemy enemy,
      int count )
   {
      return enemy.count = count;
   }

   static byte setKind(
      Enemy enemy,
      byte kind )
   {
      return enemy.kind = kind;
   }

   static boolean setActive(
      Enemy enemy,
      boolean active )
   {
      return enemy.active = active;
   }

   static boolean setDone(
      Enemy enemy,
      boolean done )
   {
      return enemy.done = done;
   }

   static byte getMode( Enemy enemy )
   {
      return enemy.mode;
   }

   static int setIndex(
      Enemy enemy,
      int index )
   {
      return enemy.index = index;
   }

   /**
    * Only the low 32 bits of amount are added, e.g. amount 2^32 + 3 adds 3.
    */
   static int addTotal(
      Enemy enemy,
      long amount )
   {
      return enemy.total += (int) amount;
   }

   static int getTotal( Enemy enemy )
   {
      return enemy.total;
   }

   static boolean isActive( Enemy enemy )
   {
      return enemy.active;
   }

   static int addCount(
      Enemy enemy,
      int amount )
   {
      return enemy.count += amount;
   }

   static int getCount( Enemy enemy )
   {
      return enemy.count;
   }

   static byte getKind( Enemy enemy )
   {
      return enemy.kind;
   }

   static int addPosition(
      Enemy enemy,
      int amount )
   {
      return enemy.position += amount;
   }

   static int getIndex( Enemy enemy )
   {
      return enemy.index;
   }

   /**
    * Plain int arithmetic: position wraps from Integer.MIN_VALUE to Integer.MAX_VALUE on
    * underflow.
    */
   static int subtractPosition(
      Enemy enemy,
      int amount )
   {
      return enemy.position -= amount;
   }

   /**
    * Adds to limit, which starts at zero since no initializer sets it.
    */
   static int addLimit(
      Enemy enemy,
      int amount )
   {
      return enemy.limit += amount;
   }

   /**
    * Both booleans start false; setActive and setDone are the only writers.
    */
   static boolean isDone( Enemy enemy )
   {
      return enemy.done;
   }

   static int getLimit( Enemy enemy )
   {
      return enemy.limit;
   }

   static int getPosition( Enemy enemy )
   {
      return enemy.position;
   }
}

/* vim: set sw=3 tw=80 : */
