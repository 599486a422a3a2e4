/*
 * Runs as a thread, started by its own constructor, that reads 18-byte frames from input. It
 * decodes each frame with a single Acelp4800Decoder into 240 u-law bytes and writes them to
 * output. Whatever makes it stop, it closes input and marks the end of output, so its reader
 * drains the rest and finishes.
 */
import java.io.IOException;

class StreamWriter extends Thread {
   AudioStreamer owner;
   SampleBuffer input;
   SampleBuffer output;

   public StreamWriter(String name, AudioStreamer owner, SampleBuffer input, SampleBuffer output) {
      super(name);
      this.owner = owner;
      this.input = input;
      this.output = output;
      this.start();
   }

   // Decodes the coded frames into u-law audio until the stream ends or the player's frame count is reached.
   public void run() {
      SampleBuffer output = this.output;
      Acelp4800Decoder decoder = new Acelp4800Decoder();
      byte[] frame = new byte[18];
      short[] samples = new short[240];
      byte[] audio = new byte[240];
      long frameNumber = this.owner.seekFrame;

      try {
         // A short read at the end ends the loop and drops any partial frame.
         while (frameNumber < this.owner.player.duration && this.input.readNBytes(frame, 0, 18) == 18) {
            decoder.decode(frame, samples);
            for (int i = 0; i < 240; i++) {
               audio[i] = toULaw(samples[i]);
            }

            output.write(audio, 240);
            ++frameNumber;
         }
      } catch (IOException | InterruptedException ex) {
         // the output is closed: the player stopped
      } catch (RuntimeException ex) {
         this.owner.fail(ex.toString());
      } finally {
         this.input.close();
         output.setEOF();
      }

      this.owner.onStatus(0, 1, this.getName() + ": " + frameNumber + " frames");
   }

   // G.711 u-law of a 16-bit sample.
   static byte toULaw(short sample) {
      int sign = sample < 0 ? 128 : 0;
      int magnitude = Math.min(Math.abs(sample), 32635) + 132;
      int exponent = 7;
      while (exponent > 0 && (magnitude & (0x4000 >> (7 - exponent))) == 0) {
         --exponent;
      }

      // Sample 0 gives magnitude 132, exponent 0 and mantissa (132 >> 3) & 15 = 0, so its
      // complement is 0xFF.
      return (byte)(~(sign | exponent << 4 | (magnitude >> (exponent + 3)) & 15));
   }
}
