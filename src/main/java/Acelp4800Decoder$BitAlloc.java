public class Acelp4800Decoder$BitAlloc {
   short mode;
   int[] bits;
   private final Acelp4800Decoder owner;

   Acelp4800Decoder$BitAlloc(Acelp4800Decoder owner) {
      this.owner = owner;
      this.bits = new int[4];
   }
}
