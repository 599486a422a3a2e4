package sun.audio;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

// Stand-in for the JDK's sun.audio.AudioPlayer, which later JDKs removed: plays each
// stream it is given in the background as headerless 8 kHz, 8-bit, mono u-law,
// through javax.sound.sampled, until the stream ends or it is stopped.
public class AudioPlayer {
    /**
     * Unlike the JDK's AudioPlayer, which is itself a Thread mixing every started stream, this
     * class is not a thread: start opens a line and a reading thread for each stream.
     */
    public static final AudioPlayer player = new AudioPlayer();

    private final Map<InputStream, SourceDataLine> lines = new HashMap<>();

    public synchronized void start(InputStream in) {
        AudioFormat format = new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, false);
        try {
            SourceDataLine line = AudioSystem.getSourceDataLine(format);
            line.open(format);
            line.start();
            lines.put(in, line);
            new Thread(() -> play(in, line)).start();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public synchronized void stop(InputStream in) {
        SourceDataLine line = lines.remove(in);
        if (line != null) {
            line.stop();
            line.flush();
            line.close();
        }
    }

    private void play(InputStream in, SourceDataLine line) {
        byte[] chunk = new byte[400];
        try {
            int read;
            while (line.isOpen() && (read = in.read(chunk)) > 0) {
                line.write(chunk, 0, read);
            }
            line.drain();
        } catch (Exception e) {
        }
        synchronized (this) {
            if (lines.remove(in, line)) {
                line.close();
            }
        }
    }
}
