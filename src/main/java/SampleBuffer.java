/*
 * Acts as a ring buffer of data.length bytes: write waits while the buffer is full, read polls
 * every 10 ms while it is paused or empty, and each side's notifyAll wakes the other. After
 * setEOF, readers drain what is left and then get -1 with finished set. close makes any further
 * write fail and makes reads give -1 at once without setting finished. reset clears every counter
 * and flag so the buffer can be reused.
 */
import java.io.IOException;
import java.io.InputStream;

// A bounded byte buffer between a writing and a reading thread. Kind 1 holds the
// coded stream, kind 0 the u-law audio whose reading moves the player's knob.
class SampleBuffer extends InputStream {
   AudioStreamer owner;
   int kind;
   byte[] data;
   int head;
   int count;
   volatile long played;
   boolean eof;
   boolean closed;
   volatile boolean paused;
   volatile boolean finished;

   public SampleBuffer(AudioStreamer owner, int kind, int size) {
      this.owner = owner;
      this.kind = kind;
      this.data = new byte[size];
   }

   public synchronized void reset() {
      this.head = 0;
      this.count = 0;
      this.played = 0L;
      this.eof = false;
      this.closed = false;
      this.paused = false;
      this.finished = false;
   }

   // Copies length bytes in, waiting while the buffer is full; fails once the buffer is closed.
   public synchronized void write(byte[] bytes, int length) throws IOException, InterruptedException {
      for (int i = 0; i < length; ) {
         if (this.closed) {
            throw new IOException("closed");
         }

         if (this.count == this.data.length) {
            this.wait();
            // Loops back to check closed again, since close also wakes this wait.
            continue;
         }

         // head is the oldest byte, so the free slot lies count places on, wrapping at the end.
         this.data[(this.head + this.count) % this.data.length] = bytes[i++];
         ++this.count;
         this.notifyAll();
      }
   }

   public synchronized void setEOF() {
      this.eof = true;
      this.notifyAll();
   }

   public synchronized void close() {
      this.closed = true;
      this.notifyAll();
   }

   public int read() {
      byte[] one = new byte[1];
      // The mask gives 0..255, so a byte of 0xFF is not mistaken for the end.
      return this.read(one, 0, 1) == 1 ? one[0] & 255 : -1;
   }

   // Waits while paused or empty; gives -1 once the end is reached and all is read.
   public int read(byte[] bytes, int offset, int length) {
      int read = 0;
      synchronized (this) {
         try {
            while (!this.closed && (this.paused || this.count == 0 && !this.eof)) {
               this.wait(10L);
            }
         } catch (InterruptedException ex) {
            return -1;
         }

         if (this.closed || this.count == 0) {
            // finished marks only an end reached through EOF with nothing left, never a close.
            this.finished = !this.closed;
            return -1;
         }

         while (read < length && this.count > 0) {
            bytes[offset + read++] = this.data[this.head];
            this.head = (this.head + 1) % this.data.length;
            --this.count;
         }

         this.played += read;
         this.notifyAll();
      }

      if (this.kind == 0 && !this.owner.active) {
         VPlayer player = this.owner.player;
         // played / 240 is the number of u-law frames read since the seek: with seekFrame 0 and
         // 4800 bytes read, the knob goes to seekStartX + round(20 * pixelsPerFrame).
         int x = player.seekStartX + (int)Math.round((this.owner.seekFrame + this.played / 240) * player.pixelsPerFrame);
         player.knob.restorePos(x);
         player.onKnobMoved(x, 15);
         player.syncPosition();
      }

      return read;
   }
}
