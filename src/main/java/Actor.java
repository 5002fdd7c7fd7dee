/**
 * Mutable state reached through static accessors; unlike the other holders it has a public
 * no-argument constructor, so no AccessTag is needed.
 */
class Actor
{
   /**
    * Fresh instances start with state -2, lastIndex, mark and limit at -1, and capacity 16384;
    * code comparing against zero must account for these.
    */
   private byte state = -2;
   private int pending = 0;
   private int readCount = 0;
   private int lastIndex = -1;
   private int rest = 0;
   private byte phase = 0;
   /**
    * Byte counter; takeCursor and subtractCursor wrap within -128..127.
    */
   private byte cursor;
   /**
    * Null until setBuffer runs; setBuffer and getBuffer pass the array reference itself, so
    * callers share it.
    */
   private byte[] buffer = null;
   private int depth = 0;
   private int totalLen = 0;
   private int dictSize = 0;
   private int gap = 0;
   private int outCount = 0;
   private int wrote = 0;
   private byte primaryFlag = 0;
   private byte secondaryFlag = 0;
   private byte tertiaryFlag = 0;
   private int capacity = 16384;
   private int counter = 0;
   private int checksum = 0;
   private byte tag = 0;
   private boolean done = false;
   private int runningTotal = 0;
   private int mark = -1;
   private int limit = -1;

   public Actor()
   {
   }

   static byte setState(
      Actor actor,
      byte state )
   {
      return actor.state = state;
   }

   static int setPending(
      Actor actor,
      int pending )
   {
      return actor.pending = pending;
   }

   static int setReadCount(
      Actor actor,
      int readCount )
   {
      return actor.readCount = readCount;
   }

   static int setLastIndex(
      Actor actor,
      int lastIndex )
   {
      return actor.lastIndex = lastIndex;
   }

   static int setRest(
      Actor actor,
      int rest )
   {
      return actor.rest = rest;
   }

   static byte setPhase(
      Actor actor,
      byte phase )
   {
      return actor.phase = phase;
   }

   static byte setCursor(
      Actor actor,
      byte cursor )
   {
      return actor.cursor = cursor;
   }

   static byte[] setBuffer(
      Actor actor,
      byte[] buffer )
   {
      return actor.buffer = buffer;
   }

   static int setDepth(
      Actor actor,
      int depth )
   {
      return actor.depth = depth;
   }

   static int setTotalLen(
      Actor actor,
      int totalLen )
   {
      return actor.totalLen = totalLen;
   }

   static int setDictSize(
      Actor actor,
      int dictSize )
   {
      return actor.dictSize = dictSize;
   }

   static int setGap(
      Actor actor,
      int gap )
   {
      return actor.gap = gap;
   }

   static int setOutCount(
      Actor actor,
      int outCount )
   {
      return actor.outCount = outCount;
   }

   static int setWrote(
      Actor actor,
      int wrote )
   {
      return actor.wrote = wrote;
   }

   static byte setPrimaryFlag(
      Actor actor,
      byte primaryFlag )
   {
      return actor.primaryFlag = primaryFlag;
   }

   static byte setSecondaryFlag(
      Actor actor,
      byte secondaryFlag )
   {
      return actor.secondaryFlag = secondaryFlag;
   }

   static byte setTertiaryFlag(
      Actor actor,
      byte tertiaryFlag )
   {
      return actor.tertiaryFlag = tertiaryFlag;
   }

   static int setCapacity(
      Actor actor,
      int capacity )
   {
      return actor.capacity = capacity;
   }

   static int setCounter(
      Actor actor,
      int counter )
   {
      return actor.counter = counter;
   }

   static int setChecksum(
      Actor actor,
      int checksum )
   {
      return actor.checksum = checksum;
   }

   static byte setTag(
      Actor actor,
      byte tag )
   {
      return actor.tag = tag;
   }

   static boolean setDone(
      Actor actor,
      boolean done )
   {
      return actor.done = done;
   }

   static int setRunningTotal(
      Actor actor,
      int runningTotal )
   {
      return actor.runningTotal = runningTotal;
   }

   static int setMark(
      Actor actor,
      int mark )
   {
      return actor.mark = mark;
   }

   static int setLimit(
      Actor actor,
      int limit )
   {
      return actor.limit = limit;
   }

   static int getPending( Actor actor )
   {
      return actor.pending;
   }

   static int addPending(
      Actor actor,
      int amount )
   {
      return actor.pending += amount;
   }

   static int getReadCount( Actor actor )
   {
      return actor.readCount;
   }

   static int addReadCount(
      Actor actor,
      int amount )
   {
      return actor.readCount += amount;
   }

   static byte getPrimaryFlag( Actor actor )
   {
      return actor.primaryFlag;
   }

   static int subtractReadCount(
      Actor actor,
      int amount )
   {
      return actor.readCount -= amount;
   }

   static byte getState( Actor actor )
   {
      return actor.state;
   }

   static byte getTertiaryFlag( Actor actor )
   {
      return actor.tertiaryFlag;
   }

   static int addTotalLen(
      Actor actor,
      long amount )
   {
      return actor.totalLen += (int) amount;
   }

   static int getTotalLen( Actor actor )
   {
      return actor.totalLen;
   }

   static int getLastIndex( Actor actor )
   {
      return actor.lastIndex;
   }

   /**
    * Returns the new depth; nothing stops decrementDepth from going below zero.
    */
   static int incrementDepth( Actor actor )
   {
      return ++actor.depth;
   }

   static int decrementDepth( Actor actor )
   {
      return --actor.depth;
   }

   static int addRest(
      Actor actor,
      long amount )
   {
      return actor.rest += (int) amount;
   }

   static int getRest( Actor actor )
   {
      return actor.rest;
   }

   static int getDictSize( Actor actor )
   {
      return actor.dictSize;
   }

   static int getGap( Actor actor )
   {
      return actor.gap;
   }

   /**
    * Adds only the low 32 bits of amount, so a long of 2^32 adds nothing.
    */
   static int addPendingLong(
      Actor actor,
      long amount )
   {
      return actor.pending += (int) amount;
   }

   static int addReadCountLong(
      Actor actor,
      long amount )
   {
      return actor.readCount += (int) amount;
   }

   static int addLastIndex(
      Actor actor,
      int amount )
   {
      return actor.lastIndex += amount;
   }

   static byte getPhase( Actor actor )
   {
      return actor.phase;
   }

   static int getMark( Actor actor )
   {
      return actor.mark;
   }

   static int addChecksum(
      Actor actor,
      long amount )
   {
      return actor.checksum += (int) amount;
   }

   static int getChecksum( Actor actor )
   {
      return actor.checksum;
   }

   static int getCounter( Actor actor )
   {
      return actor.counter;
   }

   /**
    * Adds to the 16384 starting capacity; the sum wraps past Integer.MAX_VALUE like any int.
    */
   static int addCapacity(
      Actor actor,
      int amount )
   {
      return actor.capacity += amount;
   }

   static int getCapacity( Actor actor )
   {
      return actor.capacity;
   }

   /**
    * Subtraction happens in long and is narrowed back, wrapping to 32 bits; e.g. pending
    * Integer.MIN_VALUE minus 1 stores Integer.MAX_VALUE.
    */
   static int subtractPendingLong(
      Actor actor,
      long amount )
   {
      return actor.pending -= amount;
   }

   static int getDepth( Actor actor )
   {
      return actor.depth;
   }

   static byte getSecondaryFlag( Actor actor )
   {
      return actor.secondaryFlag;
   }

   static byte[] getBuffer( Actor actor )
   {
      return actor.buffer;
   }

   /**
    * Returns the cursor before incrementing it.
    */
   static byte takeCursor( Actor actor )
   {
      return actor.cursor++;
   }

   /**
    * The int result is narrowed to byte, e.g. cursor -128 minus 1 stores 127.
    */
   static byte subtractCursor(
      Actor actor,
      int amount )
   {
      return actor.cursor -= amount;
   }

   static byte getCursor( Actor actor )
   {
      return actor.cursor;
   }

   static int getOutCount( Actor actor )
   {
      return actor.outCount;
   }

   static int getWrote( Actor actor )
   {
      return actor.wrote;
   }

   /**
    * Only setDone changes this flag; it starts false.
    */
   static boolean isDone( Actor actor )
   {
      return actor.done;
   }

   static int addRunningTotal(
      Actor actor,
      long amount )
   {
      return actor.runningTotal += (int) amount;
   }

   static int getRunningTotal( Actor actor )
   {
      return actor.runningTotal;
   }

   static int getLimit( Actor actor )
   {
      return actor.limit;
   }

   /**
    * Long counterpart of subtractReadCount; the difference is narrowed to int.
    */
   static int subtractReadCountLong(
      Actor actor,
      long amount )
   {
      return actor.readCount -= amount;
   }

   /**
    * Returns the old tag; the stored byte wraps from 127 to -128.
    */
   static byte takeTag( Actor actor )
   {
      return actor.tag++;
   }

   static byte getTag( Actor actor )
   {
      return actor.tag;
   }

   /**
    * Pre-increment: starting from the initial -1, the first call returns 0.
    */
   static int incrementLastIndex( Actor actor )
   {
      return ++actor.lastIndex;
   }

   static int subtractPending(
      Actor actor,
      int amount )
   {
      return actor.pending -= amount;
   }

   /**
    * The long sum is narrowed back to int, wrapping on overflow.
    */
   static int addLastIndexLong(
      Actor actor,
      long amount )
   {
      return actor.lastIndex += amount;
   }
}

/* vim: set sw=3 tw=80 : */
