/**
 * Holds an enemy's kind, age, position, speed, vertical velocity, direction and two flags behind
 * static accessors that each return the stored value. Position and velocityY change in place by
 * int amounts, and age by a long amount narrowed to int. speed and direction are only set and
 * read, and no method here moves the enemy by its speed or velocity.
 */
class Enemy
{
   private byte kind;
   private int age;
   private int x;
   private int y;
   private int speed;
   private int velocityY;
   private byte direction;
   /**
    * active and collidable are independent flags; setting one never changes the other.
    */
   private boolean active;
   private boolean collidable;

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

   static int setAge(
      Enemy enemy,
      int age )
   {
      return enemy.age = age;
   }

   static int setX(
      Enemy enemy,
      int x )
   {
      return enemy.x = x;
   }

   static int setVelocityY(
      Enemy enemy,
      int velocityY )
   {
      return enemy.velocityY = velocityY;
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

   static boolean setCollidable(
      Enemy enemy,
      boolean collidable )
   {
      return enemy.collidable = collidable;
   }

   static byte getKind( Enemy enemy )
   {
      return enemy.kind;
   }

   /**
    * Stored as given; nothing in this class adds speed to x.
    */
   static int setSpeed(
      Enemy enemy,
      int speed )
   {
      return enemy.speed = speed;
   }

   /**
    * Narrows amount to int before adding; e.g. an amount of 2^32 + 1 adds 1.
    */
   static int addAge(
      Enemy enemy,
      long amount )
   {
      return enemy.age += (int) amount;
   }

   static int getAge( Enemy enemy )
   {
      return enemy.age;
   }

   static boolean isActive( Enemy enemy )
   {
      return enemy.active;
   }

   /**
    * Plain int sum that wraps on overflow, as subtractX does.
    */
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
    * Adds to velocityY, which starts at zero since no initializer sets it.
    */
   static int addVelocityY(
      Enemy enemy,
      int amount )
   {
      return enemy.velocityY += amount;
   }

   /**
    * Both booleans start false; setActive and setCollidable are the only writers.
    */
   static boolean isCollidable( Enemy enemy )
   {
      return enemy.collidable;
   }

   static int getVelocityY( Enemy enemy )
   {
      return enemy.velocityY;
   }

   static int getX( Enemy enemy )
   {
      return enemy.x;
   }
}

/* vim: set sw=3 tw=80 : */
