// The 4.8 kbit/s ACELP speech decoder. Each frame is 18 bytes, 144 bits read from the
// first byte's top bit on, and decodes to 30 ms of 8 kHz speech: 240 samples in four
// subframes of 60.
//
//   frame:    mode 2 | 5 LSF pair indexes, 6 each | 4 subframes, 28 each
//   subframe: pitch lag 7 | pitch gain 3 | 3 pulses, sign 1 and position 4 each | code gain 3
//
// The LSFs (Q15, 32768 = pi) are evenly spaced means plus a prediction from the deltas of
// the two frames before, weighted by mode / 4, plus this frame's deltas. Each pair index
// holds two 3-bit levels, the lower LSF's first, of -3.5 to +3.5 steps; the steps follow
// the LSFs' running variances. Lags are 20 to 147 in subframes 0 and 2, the lag before
// -64 to +63 in subframes 1 and 3. Pulse k lies on track k: its 4 bits p put it at sample
// (k + 3p) * 5 / 4, and its sign bit, when set, makes it negative. Pitch gains are 0 to 1
// in sevenths; code gains 0, then 64 doubling up to 4096.
public class Acelp4800Decoder {
   static int flag;
   static final int VECTOR_SIZE = 10;
   static final int HISTORY_SIZE = VECTOR_SIZE;
   static final int MEAN_SIZE = VECTOR_SIZE;
   static final int SUBFRAME_SIZE = 60;
   static final int MIN_LAG = 20;
   static final int MAX_LAG = 147;
   /**
    * Least Q15 distance between neighbouring LSFs, and of the end LSFs from 0 and 32767.
    */
   static final int MIN_GAP = 400;

   /**
    * These carry state across subframes and frames, so one decoder must get one stream's frames in
    * order.
    */
   BitAlloc alloc = new BitAlloc(this);
   LINEDEF line = new LINEDEF(this);
   DecoderStatistic stat = new DecoderStatistic(this);
   // the past excitation, then the subframe's own
   private final float[] excitation = new float[MAX_LAG + SUBFRAME_SIZE];
   // the synthesis filter's past output, newest first
   private final float[] memory = new float[VECTOR_SIZE];
   private int bitPosition;

   public Acelp4800Decoder() {
      line.order = VECTOR_SIZE;
      line.length = VECTOR_SIZE / 2;
      stat.bitRate = 4800;
      stat.lastIndex = MIN_LAG;
      // The means lie 32768/11 apart, about 2979 to 29789, and prevValues start at them, so the
      // first frame interpolates from the means.
      for (int i = 0; i < VECTOR_SIZE; i++) {
         stat.lsfMeans[i] = (i + 1) * 32768f / (VECTOR_SIZE + 1);
         stat.lsfVariances[i] = 1400f * 1400f;
         line.prevValues[i] = (short) stat.lsfMeans[i];
      }
   }

   // Decodes one 18-byte frame into 240 samples.
   public void decode(byte[] frame, short[] samples) {
      bitPosition = 0;
      alloc.mode = (short) readBits(frame, 2);
      for (int k = 0; k < line.length; k++) {
         line.indexes[k] = (short) readBits(frame, 6);
      }
      for (int s = 0; s < 4; s++) {
         alloc.bits[s] = readBits(frame, 28);
      }
      decodeLsf();

      double[] lsf = new double[VECTOR_SIZE];
      float energy = 0;
      for (int s = 0; s < 4; s++) {
         for (int i = 0; i < VECTOR_SIZE; i++) {
            // Subframe s goes (s + 1) quarters of the way from the old LSFs to the new: old 3000
            // and new 3400 give 3100, 3200, 3300 and 3400.
            lsf[i] = (line.prevValues[i] + (line.scratch[i] - line.prevValues[i]) * (s + 1) / 4.0) * Math.PI / 32768;
         }
         lsfToLpc(lsf);
         buildExcitation(s, alloc.bits[s]);
         for (int n = 0; n < SUBFRAME_SIZE; n++) {
            float y = excitation[MAX_LAG + n];
            // Filtering by 1/A(z) needs memory[0] to be the last output, so the shift must follow
            // this sum and come before y is stored.
            for (int k = 0; k < line.order; k++) {
               y -= line.coefficients[k] / 4096f * memory[k];
            }
            System.arraycopy(memory, 0, memory, 1, VECTOR_SIZE - 1);
            memory[0] = y;
            samples[s * SUBFRAME_SIZE + n] = (short) Math.max(-32768, Math.min(32767, Math.round(y)));
            energy += y * y;
         }
      }
      // The old LSFs may be replaced only after every subframe has interpolated from them.
      System.arraycopy(line.scratch, 0, line.prevValues, 0, VECTOR_SIZE);
      stat.energy = energy / (4 * SUBFRAME_SIZE);
      stat.frameCount++;
   }

   private int readBits(byte[] frame, int count) {
      int value = 0;
      for (int i = 0; i < count; i++, bitPosition++) {
         // Bits come most significant first; masking after a shift of at most 7 keeps a negative
         // byte's sign extension out of the value.
         value = value << 1 | frame[bitPosition >> 3] >> (7 - (bitPosition & 7)) & 1;
      }
      return value;
   }

   // Rebuilds this frame's LSFs into line.scratch, ordered and apart, and updates their running variances.
   private void decodeLsf() {
      for (int i = 0; i < VECTOR_SIZE; i++) {
         line.weights[i] = (short) Math.max(150, Math.min(1200, Math.sqrt(stat.lsfVariances[i]) / 2));
         // Even LSFs take the index's high three bits and odd ones the low three, so index 28
         // gives levels 3 and 4.
         int level = line.indexes[i / 2] >> (i % 2 == 0 ? 3 : 0) & 7;
         // line.deltas still holds the last frame's steps and lsfHistory those of the frame
         // before, so the history must shift before the deltas are overwritten; mode 0 predicts
         // the mean alone.
         float predicted = stat.lsfMeans[i] + alloc.mode / 4f * (line.deltas[i] + stat.lsfHistory[i]) / 2;
         stat.lsfHistory[i] = line.deltas[i];
         // Level 3 at weight 700 gives -700 / 2 = -350, and level 4 gives +350.
         line.deltas[i] = (short) ((2 * level - 7) * line.weights[i] / 2);
         line.scratch[i] = (short) Math.max((i + 1) * MIN_GAP, Math.min(32767 - (VECTOR_SIZE - i) * MIN_GAP, predicted + line.deltas[i]));
      }
      for (int i = 1; i < VECTOR_SIZE; i++) {
         // The bounds above leave room for this push: LSF i - 1 is at most 32767 - (11 - i) * 400,
         // so LSF i stays within its own bound and the last LSF ends at most at 32367.
         line.scratch[i] = (short) Math.max(line.scratch[i], line.scratch[i - 1] + MIN_GAP);
      }
      for (int i = 0; i < VECTOR_SIZE; i++) {
         float deviation = line.scratch[i] - stat.lsfMeans[i];
         // Moves 1/64 of the way toward the squared deviation from the fixed mean, which sets the
         // next frame's weights.
         stat.lsfVariances[i] += (deviation * deviation - stat.lsfVariances[i]) / 64;
      }
   }

   // Turns LSFs in radians into the coefficients a1..a10 of A(z), Q12, in line.coefficients.
   private void lsfToLpc(double[] lsf) {
      double[] sum = halfPolynomial(lsf, 0);
      double[] difference = halfPolynomial(lsf, 1);
      for (int i = 1; i <= VECTOR_SIZE / 2; i++) {
         // These lines multiply sum by (1 + z^-1) and difference by (1 - z^-1), and A(z) is half
         // their total. The first product is symmetric and the second antisymmetric, so
         // coefficients i and 11 - i come from one pair; 2048 is that half times the Q12 scale of
         // 4096.
         double f1 = sum[i] + sum[i - 1];
         double f2 = difference[i] - difference[i - 1];
         line.coefficients[i - 1] = (short) Math.max(-32768, Math.min(32767, Math.round((f1 + f2) * 2048)));
         line.coefficients[VECTOR_SIZE - i] = (short) Math.max(-32768, Math.min(32767, Math.round((f1 - f2) * 2048)));
      }
   }

   // The first half of the product of (1 - 2 cos(w) z^-1 + z^-2) over every second LSF from start on.
   private static double[] halfPolynomial(double[] lsf, int start) {
      double[] f = new double[VECTOR_SIZE / 2 + 1];
      f[0] = 1;
      for (int k = start; k < VECTOR_SIZE; k += 2) {
         double c = -2 * Math.cos(lsf[k]);
         // j runs downward so that f[j - 1] and f[j - 2] still hold the product before this
         // factor; only terms 0..5 are kept, because the degree-10 product is symmetric.
         for (int j = VECTOR_SIZE / 2; j >= 1; j--) {
            f[j] += c * f[j - 1] + (j >= 2 ? f[j - 2] : 0);
         }
      }
      return f;
   }

   // The subframe's excitation: the past excitation at the pitch lag times the pitch gain,
   // plus the signed pulses times the code gain, which moves on from the previous subframe's.
   private void buildExcitation(int subframe, int bits) {
      int code = bits >>> 21;
      // Odd subframes move the last lag by code - 64 and clamp it: code 64 keeps the lag, and last
      // 140 with code 127 gives 203, held to 147.
      int lag = subframe % 2 == 0 ? MIN_LAG + code : Math.max(MIN_LAG, Math.min(MAX_LAG, stat.lastIndex + code - 64));
      stat.lastIndex = (short) lag;
      float pitchGain = (bits >> 18 & 7) / 7f;
      int gainIndex = bits & 7;
      stat.prevGain = stat.gain;
      stat.gain = gainIndex == 0 ? 0 : 32 << gainIndex;

      // Drops the oldest 60 samples so that the newest 147 end just before MAX_LAG; this must come
      // before the loop below.
      System.arraycopy(excitation, SUBFRAME_SIZE, excitation, 0, MAX_LAG);
      float[] pulses = new float[SUBFRAME_SIZE];
      for (int k = 0; k < 3; k++) {
         int pulse = bits >> (13 - 5 * k) & 31;
         // Positions run from 0 to 58 (k 2, p 15: 47 * 5 / 4). Since k + 3p differs for every
         // pulse and 5/4 of distinct integers never floors to the same value, no two pulses share
         // a sample.
         pulses[(k + 3 * (pulse & 15)) * 5 / 4] = (pulse & 16) != 0 ? -1 : 1;
      }
      for (int n = 0; n < SUBFRAME_SIZE; n++) {
         // Going from 64 to 4096, sample 0 gets 64 + 4032 / 60 = 131.2 and sample 59 gets 4096.
         float codeGain = stat.prevGain + (stat.gain - stat.prevGain) * (n + 1) / SUBFRAME_SIZE;
         // A lag under 60 reads samples written earlier in this same loop: lag 20 at n = 25 reads
         // n = 5.
         excitation[MAX_LAG + n] = pitchGain * excitation[MAX_LAG + n - lag] + codeGain * pulses[n];
      }
   }

   public static class BitAlloc {
      short mode;
      int[] bits;
      private final Acelp4800Decoder owner;

      BitAlloc(Acelp4800Decoder owner) {
         this.owner = owner;
         this.bits = new int[4];
      }
   }

   public static class DecoderStatistic {
      int frameCount;
      /**
       * The previous subframe's lag, the base for odd subframes.
       */
      short lastIndex;
      float[] lsfHistory;
      float gain;
      float energy;
      short bitRate;
      float[] lsfMeans;
      float[] lsfVariances;
      float prevGain;
      private final Acelp4800Decoder owner;

      DecoderStatistic(Acelp4800Decoder owner) {
         this.owner = owner;
         this.lsfHistory = new float[Acelp4800Decoder.HISTORY_SIZE];
         this.lsfMeans = new float[Acelp4800Decoder.MEAN_SIZE];
         this.lsfVariances = new float[Acelp4800Decoder.HISTORY_SIZE];
      }
   }

   public static class LINEDEF {
      short[] weights;
      int length;
      /**
       * The last frame's steps, until decodeLsf replaces them.
       */
      short[] deltas;
      short order;
      short[] coefficients;
      short[] indexes;
      short[] scratch;
      short[] prevValues;
      private final Acelp4800Decoder owner;

      LINEDEF(Acelp4800Decoder owner) {
         this.owner = owner;
         this.indexes = new short[Acelp4800Decoder.VECTOR_SIZE / 2];
         this.coefficients = new short[Acelp4800Decoder.VECTOR_SIZE];
         this.weights = new short[Acelp4800Decoder.VECTOR_SIZE];
         this.deltas = new short[Acelp4800Decoder.VECTOR_SIZE];
         this.prevValues = new short[Acelp4800Decoder.VECTOR_SIZE];
         this.scratch = new short[Acelp4800Decoder.VECTOR_SIZE];
      }
   }
}
