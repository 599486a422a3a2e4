/*
 * Streams audio from a URL into playback on a worker thread that the constructor starts. The
 * worker polls every 10 ms, calls startPlay once and calls stopPlay when stopRequested is set.
 * startPlay opens the connection, derives duration and seek values on the VPlayer and skips to the
 * start offset. It then builds a pipeline: a StreamReader fills largeBuffer from the input, a
 * StreamWriter moves data from largeBuffer to smallBuffer, and AudioPlayer plays smallBuffer.
 * fail, onStatus, setPause and cancelPause act on the same fields that this pipeline uses.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import sun.audio.AudioPlayer;

class AudioStreamer implements Runnable {
   /**
    * Polled by the worker loop; setting it true makes run call stopPlay once and then clear it.
    */
   boolean stopRequested;
   boolean active = false;
   /**
    * Bytes myskip actually consumed for the start offset; this can be less than requested if the
    * stream ends first.
    */
   long skipped;
   long seekFrame;
   public final int bufferMode = 1;
   Thread worker;
   String errorMessage = decode("");
   private StreamReader reader;
   private StreamWriter writer;
   private URL url;
   private URLConnection connection;
   InputStream input;
   private String address;
   SampleBuffer smallBuffer;
   SampleBuffer largeBuffer;
   private final int version = 1;
   private final int largeBufferSize = 40000;
   private final int smallBufferSize = 8000;
   private int startOffset;
   /**
    * Set by fail on the first error; while true, stopPlay skips stopping AudioPlayer and fail
    * ignores further calls.
    */
   boolean failed;
   /**
    * run checks this on each pass and returns once it is false.
    */
   boolean running;
   /**
    * Makes startPlay run only once per streamer; stopPlay does not clear it, so the loop never
    * restarts playback.
    */
   boolean started;
   private static final int CHUNK_SIZE = 2048;
   /**
    * Scratch space for myskip, shared by all instances and allocated on first use; its contents
    * are discarded.
    */
   private static byte[] chunkBuffer;
   VPlayer player;

   /**
    * Stores the arguments and then starts the worker; the fields are assigned before start(), so
    * run sees them.
    */
   public AudioStreamer(VPlayer player, int startOffset, String address) {
      this.player = player;
      this.startOffset = startOffset;
      this.address = address;
      this.running = true;
      this.reader = null;
      this.writer = null;
      this.largeBuffer = null;
      this.smallBuffer = null;
      this.url = null;
      this.connection = null;
      this.input = null;
      this.worker = new Thread(this);
      this.worker.start();
   }

   /**
    * With Acelp4800Decoder.flag at zero, each pass checks running, sleeps 10 ms, starts playback
    * on the first pass and handles one pending stop request; after a stop it keeps looping until
    * running is false.
    */
   public void run() {
      int flag = Acelp4800Decoder.flag;
      boolean checkRunning = flag == 0;

      while(true) {
         if (checkRunning) {
            if (this.running) {
               checkRunning = false;
               continue;
            }

            if (flag == 0) {
               return;
            }
         } else {
            try {
               Thread.sleep(10L);
            } catch (Exception ex) {
            }
         }

         boolean pending = this.started;
         if (flag == 0) {
            if (!pending) {
               this.started = true;
               this.startPlay();
            }

            pending = this.stopRequested;
         }

         if (pending) {
            this.stopRequested = false;
            if (flag == 0) {
               this.stopPlay();
               checkRunning = true;
               continue;
            }

            checkRunning = false;
            continue;
         }

         checkRunning = true;
      }
   }

   /**
    * Buffers are created before the reader and writer threads that use them. A bad URL or a failed
    * connection reports errorMessage, ends the seek and stops the player, returning before any
    * thread is made.
    */
   public synchronized void startPlay() {
      this.largeBuffer = null;
      this.smallBuffer = null;
      this.largeBuffer = new SampleBuffer(this, 1, this.largeBufferSize);
      this.smallBuffer = new SampleBuffer(this, 0, this.smallBufferSize);
      this.largeBuffer.reset();
      this.smallBuffer.reset();

      try {
         this.player.setStatus(this.player.sPlaying);
         this.url = new URL(this.address);
         System.out.println(this.url);
      } catch (MalformedURLException ex) {
         this.player.report(this.errorMessage);
         System.out.println(decode(""));
         this.player.endSeek();
         this.player.STOP();
         return;
      }

      try {
         this.connection = this.url.openConnection();
         this.input = this.connection.getInputStream();
         this.player.endSeek();
         this.connection.getContentType();
         this.player.contentLength = this.connection.getContentLength();
         // Treats each 18 bytes as one unit of duration, capped at 990 units; 5940 bytes gives
         // 330.
         this.player.duration = this.player.contentLength / 18;
         if (this.player.duration > 990) {
            this.player.duration = 990;
         }

         // The factor is 1/33, so 33 units count as one second: 330 units give 10 seconds and the
         // 990 cap gives 30 seconds, split into minutes and seconds below.
         double totalSeconds = 0.030303030303030304D * this.player.duration;
         this.player.totalSeconds = (int)totalSeconds % 60;
         this.player.totalMinutes = (int)(totalSeconds / 60.0D) % 60;
         this.player.pixelsPerFrame = (double)(this.player.seekWidth - 4) / this.player.duration;
         // Maps the knob offset in pixels over the track width minus 4 to a unit index, then skips
         // 18 bytes per unit: with seekWidth 204, startOffset 100 and duration 330, seekFrame is
         // 165 and 2970 bytes are skipped.
         this.seekFrame = this.startOffset * this.player.duration / (this.player.seekWidth - 4);
         this.skipped = this.myskip(18L * this.seekFrame);
      } catch (IOException ex) {
         // Closes the input if it was opened before the failure, ignoring any error from closing.
         try {
            if (this.input != null) {
               this.input.close();
            }
         } catch (IOException closeEx) {
         }

         this.player.report(this.errorMessage);
         System.out.println(decode(""));
         this.player.endSeek();
         this.player.STOP();
         return;
      }

      // The reader fills largeBuffer from the already skipped input while the writer moves data
      // from largeBuffer to smallBuffer; AudioPlayer starts on smallBuffer only after both threads
      // exist.
      try {
         this.failed = false;
         this.reader = new StreamReader(decode(""), this, this.input, this.largeBuffer);
         this.writer = new StreamWriter(decode(""), this, this.largeBuffer, this.smallBuffer);

         try {
            System.gc();
            System.out.println(decode(""));
            AudioPlayer.player.start(this.smallBuffer);
         } catch (Exception ex) {
         }
      } catch (Exception ex) {
      }

   }

   // Skips up to length bytes of the input, stopping early at end of stream.
   public long myskip(long length) throws IOException {
      // Returns the bytes consumed, reading at most 2048 per call into the shared chunkBuffer; a
      // length of zero or less returns 0 at once. For 5000 bytes it requests 2048, 2048 and then
      // 904, if each read fills its request.
      int flag = Acelp4800Decoder.flag;
      long remaining = length;
      byte[] buffer = chunkBuffer;
      if (flag == 0) {
         if (buffer == null) {
            chunkBuffer = new byte[CHUNK_SIZE];
         }

         buffer = chunkBuffer;
      }

      int sign = remaining < 0L ? -1 : (remaining == 0L ? 0 : 1);
      boolean reading;
      if (flag == 0) {
         if (sign <= 0) {
            return 0L;
         }

         reading = false;
      } else {
         reading = true;
      }

      while(true) {
         if (reading) {
            if (sign > 0) {
               int read = this.input.read(buffer, 0, (int)Math.min(CHUNK_SIZE, remaining));
               if (read >= 0 || flag != 0) {
                  remaining -= read;
                  reading = false;
                  continue;
               }
            }

            return length - remaining;
         }

         sign = remaining < 0L ? -1 : (remaining == 0L ? 0 : 1);
         reading = true;
      }
   }

   /**
    * Stops the audio device unless fail has already run, then closes the reader's input and the
    * writer's output, ignoring close errors. It drops the references to both threads and both
    * buffers; started stays true.
    */
   public void stopPlay() {
      System.out.println(decode(""));
      if (!this.failed) {
         AudioPlayer.player.stop(this.smallBuffer);
      }

      if (this.reader != null) {
         try {
            if (this.reader.input != null) {
               this.reader.input.close();
               this.reader.input = null;
            }
         } catch (Exception ex) {
         }

         this.reader = null;
      }

      if (this.writer != null) {
         try {
            if (this.writer.output != null) {
               this.writer.output.close();
               this.writer.output = null;
            }
         } catch (Exception ex) {
         }

         this.writer = null;
      }

      if (this.largeBuffer != null) {
         this.largeBuffer = null;
      }

      if (this.smallBuffer != null) {
         this.smallBuffer = null;
      }

   }

   /**
    * Acts only on the first call: it prints the message, marks the streamer failed and stops the
    * player, so a later stopPlay leaves AudioPlayer alone.
    */
   void fail(String message) {
      if (!this.failed) {
         System.out.println(message);
         this.failed = true;
         this.player.STOP();
         this.player.stopPlaying();
      }
   }

   /**
    * With the flag at zero, only kind 0 with code 1 has an effect: it prints the message and drops
    * the reader and writer references. Kind 1 and any other kind return without action.
    */
   void onStatus(int kind, int code, String message) {
      int flag = Acelp4800Decoder.flag;
      int selector = kind;
      done: {
         if (flag == 0) {
            switch(selector) {
            case 0:
               selector = code;
               break;
            case 1:
               break done;
            default:
               return;
            }
         }

         switch(selector) {
         case 1:
            System.out.println(message);
            System.out.println(decode(""));
            this.reader = null;
            this.writer = null;
            if (flag != 0) {
               break;
            }

            return;
         default:
            break;
         }

         if (flag == 0) {
            return;
         }
      }

      switch(code) {
      default:
      }
   }

   /**
    * Sets the pause flag on both buffers; largeBuffer is only touched while a reader exists.
    */
   public void setPause() {
      if (this.reader != null) {
         this.largeBuffer.paused = true;
      }

      this.smallBuffer.paused = true;
   }

   /**
    * Clears the flags that setPause set, under the same reader check.
    */
   public void cancelPause() {
      if (this.reader != null) {
         this.largeBuffer.paused = false;
      }

      this.smallBuffer.paused = false;
   }

   // Decodes an obfuscated string literal.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;
      int index = 0;
      boolean checkEnd = length != 1;

      while(true) {
         if (checkEnd) {
            if (index >= length) {
               return new String(chars);
            }

            checkEnd = false;
            continue;
         }

         char[] target = chars;
         int position = index;

         while(true) {
            char ch = target[position];
            int key;
            switch(index % 5) {
            case 0:
               key = 35;
               break;
            case 1:
               key = 47;
               break;
            case 2:
               key = 47;
               break;
            case 3:
               key = 58;
               break;
            default:
               key = 24;
            }

            target[position] = (char)(ch ^ key);
            ++index;
            if (length != 0) {
               checkEnd = true;
               break;
            }

            target = chars;
            position = length;
         }
      }
   }
}
