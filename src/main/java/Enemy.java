/**
 * State holder built only through the AccessTag constructor; every static setter or adder returns
 * the value it stored.
 */
class Enemy
{
   private byte kind;
   private int phase;
   private int x;
   private int y;
   private int speed;
   private int velocity;
   private byte direction;
   private boolean active;
   private boolean visible;

   private Enemy()
   {

   }

   Enemy(
      AccessTag tag )
   {
      this();
   }

   static byte setKind(
      Enemy enemy,
      byte kind )
   {
      return enemy.kind = kind;
   }

   static int setPhase(
      Enemy enemy,
      int phase )
   {
      return enemy.phase = phase;
   }

   static int setX(
      Enemy enemy,
      int x )
   {
      return enemy.x = x;
   }

   static int setVelocity(
      Enemy enemy,
      int velocity )
   {
      return enemy.velocity = velocity;
   }

   static int setY(
      Enemy enemy,
      int y )
   {
      return enemy.y = y;
   }

   static byte setDirection(
      Enemy enemy,
      byte direction )
   {
      return enemy.direction = direction;
   }

   static boolean setActive(
      Enemy enemy,
      boolean active )
   {
      return enemy.active = active;
   }

   static boolean setVisible(
      Enemy enemy,
      boolean visible )
   {
      return enemy.visible = visible;
   }

   static byte getKind( Enemy enemy )
   {
      return enemy.kind;
   }

   static int setSpeed(
      Enemy enemy,
      int speed )
   {
      return enemy.speed = speed;
   }

   /**
    * Only the low 32 bits of amount are added, e.g. amount 2^32 + 3 adds 3.
    */
   static int addPhase(
      Enemy enemy,
      long amount )
   {
      return enemy.phase += (int) amount;
   }

   static int getPhase( Enemy enemy )
   {
      return enemy.phase;
   }

   static boolean isActive( Enemy enemy )
   {
      return enemy.active;
   }

   static int addY(
      Enemy enemy,
      int amount )
   {
      return enemy.y += amount;
   }

   static int getY( Enemy enemy )
   {
      return enemy.y;
   }

   static byte getDirection( Enemy enemy )
   {
      return enemy.direction;
   }

   static int addX(
      Enemy enemy,
      int amount )
   {
      return enemy.x += amount;
   }

   static int getSpeed( Enemy enemy )
   {
      return enemy.speed;
   }

   /**
    * Plain int arithmetic: x wraps from Integer.MIN_VALUE to Integer.MAX_VALUE on
    * underflow.
    */
   static int subtractX(
      Enemy enemy,
      int amount )
   {
      return enemy.x -= amount;
   }

   /**
    * Adds to velocity, which starts at zero since no initializer sets it.
    */
   static int addVelocity(
      Enemy enemy,
      int amount )
   {
      return enemy.velocity += amount;
   }

   /**
    * Both booleans start false; setActive and setVisible are the only writers.
    */
   static boolean isVisible( Enemy enemy )
   {
      return enemy.visible;
   }

   static int getVelocity( Enemy enemy )
   {
      return enemy.velocity;
   }

   static int getX( Enemy enemy )
   {
      return enemy.x;
   }
}

/* vim: set sw=3 tw=80 : */
