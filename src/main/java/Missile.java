/**
 * Holds a missile's position, starting x, state, direction, frame, timer, cycle, float time and a
 * held Actor behind static accessors that return the stored value. x and y move by long amounts
 * computed in long and narrowed to int, except addY, which takes an int. timer, cycle and
 * floatTime grow by long amounts cast to int first. frame can advance by takeFrame, which returns
 * the old value, or by incrementFrame, which returns the new one.
 */
class Missile
{
   private int x;
   private int y;
   private int startX;
   private byte state;
   private byte direction;
   /**
    * Actor reference shared with whoever set it; the missile neither copies nor clears it by
    * itself.
    */
   private Actor heldActor;
   private byte frame;
   private int timer;
   private int cycle;
   private int floatTime;

   private Missile()
   {

   }

   Missile(
      AccessTag tag )
   {
      this();
   }

   static int setX(
      Missile missile,
      int x )
   {
      return missile.x = x;
   }

   static int setY(
      Missile missile,
      int y )
   {
      return missile.y = y;
   }

   static int setStartX(
      Missile missile,
      int startX )
   {
      return missile.startX = startX;
   }

   static byte setState(
      Missile missile,
      byte state )
   {
      return missile.state = state;
   }

   static byte setDirection(
      Missile missile,
      byte direction )
   {
      return missile.direction = direction;
   }

   static Actor setHeldActor(
      Missile missile,
      Actor heldActor )
   {
      return missile.heldActor = heldActor;
   }

   static byte setFrame(
      Missile missile,
      byte frame )
   {
      return missile.frame = frame;
   }

   static int setTimer(
      Missile missile,
      int timer )
   {
      return missile.timer = timer;
   }

   static int setCycle(
      Missile missile,
      int cycle )
   {
      return missile.cycle = cycle;
   }

   static int setFloatTime(
      Missile missile,
      int floatTime )
   {
      return missile.floatTime = floatTime;
   }

   static int getY( Missile missile )
   {
      return missile.y;
   }

   /**
    * The long amount is narrowed after subtracting, so the result wraps to 32 bits; e.g. x 0
    * minus 2^32+1 stores -1.
    */
   static int subtractX(
      Missile missile,
      long amount )
   {
      return missile.x -= amount;
   }

   static int addX(
      Missile missile,
      long amount )
   {
      // The sum is done in long and narrowed; e.g. x 0 plus 2^32 + 1 stores 1.
      return missile.x += amount;
   }

   static byte getState( Missile missile )
   {
      return missile.state;
   }

   static int getX( Missile missile )
   {
      return missile.x;
   }

   static int addTimer(
      Missile missile,
      long amount )
   {
      return missile.timer += (int) amount;
   }

   static byte getDirection( Missile missile )
   {
      return missile.direction;
   }

   static Actor getHeldActor( Missile missile )
   {
      return missile.heldActor;
   }

   static int getTimer( Missile missile )
   {
      return missile.timer;
   }

   /**
    * Returns the old frame; e.g. frame 127 returns 127 and leaves -128 stored.
    */
   static byte takeFrame( Missile missile )
   {
      return missile.frame++;
   }

   static byte getFrame( Missile missile )
   {
      return missile.frame;
   }

   static int getStartX( Missile missile )
   {
      return missile.startX;
   }

   /**
    * Unlike takeFrame, returns the incremented value.
    */
   static byte incrementFrame( Missile missile )
   {
      return ++missile.frame;
   }

   /**
    * Returns the new cycle; addCycle does the same for any long step, cast to int first.
    */
   static int incrementCycle( Missile missile )
   {
      return ++missile.cycle;
   }

   static int getCycle( Missile missile )
   {
      return missile.cycle;
   }

   static int addFloatTime(
      Missile missile,
      long amount )
   {
      return missile.floatTime += (int) amount;
   }

   static int getFloatTime( Missile missile )
   {
      return missile.floatTime;
   }

   /**
    * The difference is computed in long and narrowed, matching subtractX.
    */
   static int subtractY(
      Missile missile,
      long amount )
   {
      return missile.y -= amount;
   }

   static int addCycle(
      Missile missile,
      long amount )
   {
      return missile.cycle += (int) amount;
   }

   /**
    * Takes an int, unlike subtractY, so long amounts need an explicit cast here.
    */
   static int addY(
      Missile missile,
      int amount )
   {
      return missile.y += amount;
   }
}

/* vim: set sw=3 tw=80 : */
