public class Acelp4800Decoder$LINEDEF {
   short[] weights;
   int length;
   short[] deltas;
   short order;
   short[] coefficients;
   short[] indexes;
   short[] scratch;
   short[] prevValues;
   private final Acelp4800Decoder owner;

   Acelp4800Decoder$LINEDEF(Acelp4800Decoder owner) {
      this.owner = owner;
      this.indexes = new short[Acelp4800Decoder.VECTOR_SIZE / 2];
      this.coefficients = new short[Acelp4800Decoder.VECTOR_SIZE];
      this.weights = new short[Acelp4800Decoder.VECTOR_SIZE];
      this.deltas = new short[Acelp4800Decoder.VECTOR_SIZE];
      this.prevValues = new short[Acelp4800Decoder.VECTOR_SIZE];
      this.scratch = new short[Acelp4800Decoder.VECTOR_SIZE];
   }
}
