/**
 * Six byte fields and two int fields, each reached through a static setter that returns the stored
 * value and a getter.
 */
class Block
{
   private byte alpha;
   private byte beta;
   private byte gamma;
   private byte delta;
   private byte epsilon;
   private byte zeta;
   private int eta;
   private int theta;

   private Block()
   {

   }

   Block(
      AccessTag tag )
   {
      this();
   }

   /**
    * The parameter is a byte, so wider values must be cast by the caller before they reach this
    * setter.
    */
   static byte setAlpha(
      Block block,
      byte alpha )
   {
      return block.alpha = alpha;
   }

   static byte setBeta(
      Block block,
      byte beta )
   {
      return block.beta = beta;
   }

   static byte setGamma(
      Block block,
      byte gamma )
   {
      return block.gamma = gamma;
   }

   static byte setDelta(
      Block block,
      byte delta )
   {
      return block.delta = delta;
   }

   static byte setEpsilon(
      Block block,
      byte epsilon )
   {
      return block.epsilon = epsilon;
   }

   static byte setZeta(
      Block block,
      byte zeta )
   {
      return block.zeta = zeta;
   }

   static int setEta(
      Block block,
      int eta )
   {
      return block.eta = eta;
   }

   static int setTheta(
      Block block,
      int theta )
   {
      return block.theta = theta;
   }

   static byte getAlpha( Block block )
   {
      return block.alpha;
   }

   static int getEta( Block block )
   {
      return block.eta;
   }

   static int getTheta( Block block )
   {
      return block.theta;
   }

   static byte getEpsilon( Block block )
   {
      return block.epsilon;
   }

   static byte getZeta( Block block )
   {
      return block.zeta;
   }

   static byte getBeta( Block block )
   {
      return block.beta;
   }

   static byte getGamma( Block block )
   {
      return block.gamma;
   }

   static byte getDelta( Block block )
   {
      return block.delta;
   }
}

/* vim: set sw=3 tw=80 : */
