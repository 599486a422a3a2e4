public class Acelp4800Decoder$DecoderStatistic {
   int frameCount;
   short lastIndex;
   float[] lsfHistory;
   float gain;
   float energy;
   short bitRate;
   float[] lsfMeans;
   float[] lsfVariances;
   float prevGain;
   private final Acelp4800Decoder owner;

   Acelp4800Decoder$DecoderStatistic(Acelp4800Decoder owner) {
      this.owner = owner;
      this.lsfHistory = new float[Acelp4800Decoder.HISTORY_SIZE];
      this.lsfMeans = new float[Acelp4800Decoder.MEAN_SIZE];
      this.lsfVariances = new float[Acelp4800Decoder.HISTORY_SIZE];
   }
}
