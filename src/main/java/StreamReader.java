/*
 * Runs a thread, started by its own constructor, that copies an AudioStreamer input stream into a
 * SampleBuffer.
 */
import java.io.InputStream;

class StreamReader extends Thread {
   AudioStreamer owner;
   SampleBuffer buffer;
   InputStream input;

   public StreamReader(String name, AudioStreamer owner, InputStream input, SampleBuffer buffer) {
      super(name);
      this.owner = owner;
      this.input = input;
      this.buffer = buffer;
      this.start();
   }

   // Copies the input into the buffer in 180-byte chunks, then marks the buffer's end.
   public void run() {
      // Runs one priority step above the priority it started with and yields after each chunk. A
      // read of zero or the end of the stream ends the loop, and the finally calls setEOF even if
      // reading throws, so the buffer's consumer still sees the end.
      int flag = Acelp4800Decoder.flag;
      int chunkSize = 180;
      byte[] chunk = new byte[chunkSize];
      Thread current = Thread.currentThread();
      current.setPriority(current.getPriority() + 1);

      try {
         int read = this.input.read(chunk, 0, chunkSize);
         boolean checkRead = flag == 0;

         while(true) {
            if (checkRead) {
               if (read > 0) {
                  checkRead = false;
                  continue;
               }

               if (flag == 0) {
                  break;
               }
            } else {
               this.buffer.write(chunk, read);
               read = this.input.read(chunk, 0, chunkSize);
            }

            Thread.yield();
            checkRead = true;
         }
      } catch (Exception ex) {
      } finally {
         this.buffer.setEOF();
      }

   }
}
