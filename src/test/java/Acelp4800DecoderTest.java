/*
 * Drives the decoder with hand-packed and random frames. put packs values most significant bit
 * first, as readBits expects, and frame builds a frame field by field. The tests check the pitch
 * of a voiced frame, silence after zero gains, and the LSF and output bounds over random input.
 * JUnit gives each test a fresh decoder, whose state carries across the frames that test decodes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class Acelp4800DecoderTest {
    Acelp4800Decoder decoder = new Acelp4800Decoder();
    short[] samples = new short[240];
    int bitPosition;

    void put(byte[] frame, int value, int width) {
        for (int bit = width - 1; bit >= 0; bit--, bitPosition++) {
            if ((value >> bit & 1) != 0) {
                frame[bitPosition >> 3] |= 128 >> (bitPosition & 7);
            }
        }
    }

    // A frame of mode 0 and LSF levels 3 and 4 whose subframes have the lag L (subframes 1
    // and 3 as "the lag before"), the pitch gain index, and pulses at 0, 1 and 2; only the
    // first subframe has the code gain index.
    byte[] frame(int lag, int pitchGain, int codeGain) {
        byte[] frame = new byte[18];
        bitPosition = 0;
        put(frame, 0, 2);
        for (int k = 0; k < 5; k++) {
            // Index 0b011100 gives levels 3 and 4, half a step below and half a step above the
            // prediction.
            put(frame, 0b011100, 6);
        }
        for (int s = 0; s < 4; s++) {
            // 64 in the odd subframes keeps the lag before; zero pulse bits place plus pulses at
            // 0, 1 and 2.
            put(frame, s % 2 == 0 ? lag - 20 : 64, 7);
            put(frame, pitchGain, 3);
            put(frame, 0, 15);
            put(frame, s == 0 ? codeGain : 0, 3);
        }
        assertEquals(144, bitPosition);
        return frame;
    }

    @Test
    void voicedFramesBuzzAtTheirPitchLag() {
        int lag = 50;
        decoder.decode(frame(lag, 7, 7), samples);
        double[] correlation = new double[148];
        for (int f = 0; f < 4; f++) {
            short[] previous = samples.clone();
            // Code gain 0 after the first frame leaves the pitch loop, at gain 1, alone to carry
            // the sound.
            decoder.decode(frame(lag, 7, 0), samples);
            for (int k = 20; k <= 147; k++) {
                for (int n = 0; n < 240; n++) {
                    // For n < k the lagged sample comes from the frame before, so the correlation
                    // crosses the frame edge.
                    correlation[k] += samples[n] * (double) (n >= k ? samples[n - k] : previous[240 + n - k]);
                }
            }
        }
        int strongest = 20;
        for (int k = 20; k <= 147; k++) {
            if (correlation[k] > correlation[strongest]) {
                strongest = k;
            }
        }
        assertEquals(lag, strongest);
        assertTrue(decoder.stat.energy > 10000, "the buzz goes on: " + decoder.stat.energy);
    }

    @Test
    void lowestGainsDecodeToSilence() {
        Random random = new Random(1);
        byte[] frame = new byte[18];
        for (int f = 0; f < 50; f++) {
            random.nextBytes(frame);
            decoder.decode(frame, samples);
        }
        for (int f = 0; f < 3; f++) {
            // The first of these frames still ramps the code gain down from the random frames'
            // last one, and the filter memory decays over the rest; samples holds only the last
            // frame.
            decoder.decode(frame(20 + random.nextInt(128), 0, 0), samples);
        }
        for (short sample : samples) {
            assertTrue(Math.abs(sample) <= 1, "sample " + sample);
        }
    }

    @Test
    void randomFramesKeepTheLsfsOrderedAndTheOutputBounded() {
        Random random = new Random(2);
        byte[] frame = new byte[18];
        int clipped = 0;
        for (int f = 0; f < 2000; f++) {
            random.nextBytes(frame);
            decoder.decode(frame, samples);
            short[] lsf = decoder.line.scratch;
            assertTrue(lsf[0] >= Acelp4800Decoder.MIN_GAP && lsf[9] <= 32767 - Acelp4800Decoder.MIN_GAP);
            for (int i = 1; i < 10; i++) {
                assertTrue(lsf[i] - lsf[i - 1] >= Acelp4800Decoder.MIN_GAP, "LSFs " + java.util.Arrays.toString(lsf));
            }
            for (short sample : samples) {
                clipped += sample == 32767 || sample == -32768 ? 1 : 0;
            }
        }
        assertTrue(Float.isFinite(decoder.stat.energy));
        // Fewer than 1% of the 480000 samples may reach the 16-bit limits.
        assertTrue(clipped < 2000 * 240 / 100, clipped + " samples clipped");
    }
}
