/*
 * Part of the stand-in for the app's REST backend (see BackendServer): the files the backend's
 * data points at (place, category, tour and card pictures, audio guides). They are made in code,
 * so the image loader and the downloads work offline: each picture is a small PNG whose colours
 * follow from its path, each audio guide a short mono WAV tone. Only paths registered from the
 * data are served.
 */
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class MediaFiles {

    private static final int SAMPLE_RATE = 8000;

    /** What to make for one path: a picture of width x height, or a tone of some seconds. */
    private static final class Spec {
        final boolean audio;
        final int width;
        final int height;
        final int seconds;
        final double frequency;

        Spec(boolean audio, int width, int height, int seconds, double frequency) {
            this.audio = audio;
            this.width = width;
            this.height = height;
            this.seconds = seconds;
            this.frequency = frequency;
        }
    }

    private final Map<String, Spec> specs = new HashMap<>();
    private final Map<String, byte[]> made = new HashMap<>();

    /** Registers a PNG under a path like "images/locations/loc_1_a.png"; the size follows its folder. */
    synchronized void addImage(String path) {
        int width = 400;
        int height = 250;
        if (path.startsWith("images/icons/") || path.startsWith("images/users/")) {
            width = 96;
            height = 96;
        } else if (path.startsWith("images/cards/")) {
            width = 340;
            height = 214;
        } else if (path.startsWith("images/posters/")) {
            width = 480;
            height = 270;
        }
        specs.put(path, new Spec(false, width, height, 0, 0));
    }

    /** Registers a WAV tone of the given length (at least one second). */
    synchronized void addAudio(String path, int seconds, double frequency) {
        specs.put(path, new Spec(true, 0, 0, Math.max(1, seconds), frequency));
    }

    synchronized boolean has(String path) {
        return specs.containsKey(path);
    }

    /** The file's bytes, made on first use; null for a path that was not registered. */
    synchronized byte[] get(String path) {
        byte[] bytes = made.get(path);
        if (bytes != null) {
            return bytes;
        }
        Spec spec = specs.get(path);
        if (spec == null) {
            return null;
        }
        bytes = spec.audio ? wav(spec.seconds, spec.frequency) : png(spec.width, spec.height, path.hashCode());
        made.put(path, bytes);
        return bytes;
    }

    /** Size in bytes of a registered file, 0 for an unknown path. */
    long size(String path) {
        byte[] bytes = get(path);
        return bytes == null ? 0 : bytes.length;
    }

    static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- PNG

    /**
     * An RGB PNG: a vertical gradient of a colour taken from the seed, light diagonal stripes and
     * a dark frame, so that different pictures look different.
     */
    static byte[] png(int width, int height, int seed) {
        float hue = ((seed & 0x7fffffff) % 360) / 360f;
        int[] top = hsvToRgb(hue, 0.55f, 0.95f);
        int[] bottom = hsvToRgb(hue, 0.75f, 0.55f);
        int stride = 1 + width * 3;
        byte[] raw = new byte[stride * height];
        int stripe = Math.max(8, width / 8);
        int frame = Math.max(2, Math.min(width, height) / 32);
        for (int y = 0; y < height; y++) {
            int row = y * stride;
            raw[row] = 0; // filter: none
            float t = height == 1 ? 0f : (float) y / (height - 1);
            for (int x = 0; x < width; x++) {
                int r = Math.round(top[0] + (bottom[0] - top[0]) * t);
                int g = Math.round(top[1] + (bottom[1] - top[1]) * t);
                int b = Math.round(top[2] + (bottom[2] - top[2]) * t);
                if (x < frame || y < frame || x >= width - frame || y >= height - frame) {
                    r = r / 3;
                    g = g / 3;
                    b = b / 3;
                } else if (((x + y) / stripe) % 4 == 0) {
                    r = r + (255 - r) / 3;
                    g = g + (255 - g) / 3;
                    b = b + (255 - b) / 3;
                }
                int i = row + 1 + x * 3;
                raw[i] = (byte) r;
                raw[i + 1] = (byte) g;
                raw[i + 2] = (byte) b;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write('\r');
        out.write('\n');
        out.write(0x1a);
        out.write('\n');

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeIntBE(header, width);
        writeIntBE(header, height);
        header.write(8); // bit depth
        header.write(2); // colour type: RGB
        header.write(0); // compression
        header.write(0); // filter
        header.write(0); // interlace
        writeChunk(out, "IHDR", header.toByteArray());
        writeChunk(out, "IDAT", deflate(raw));
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            out.write(buffer, 0, n);
        }
        deflater.end();
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeIntBE(out, data.length);
        out.write(typeBytes, 0, typeBytes.length);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeIntBE(out, (int) crc.getValue());
    }

    private static void writeIntBE(ByteArrayOutputStream out, int value) {
        out.write((value >>> 24) & 0xff);
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write(value & 0xff);
    }

    private static int[] hsvToRgb(float h, float s, float v) {
        float c = v * s;
        float hh = h * 6f;
        float x = c * (1f - Math.abs(hh % 2f - 1f));
        float r;
        float g;
        float b;
        if (hh < 1f) {
            r = c; g = x; b = 0f;
        } else if (hh < 2f) {
            r = x; g = c; b = 0f;
        } else if (hh < 3f) {
            r = 0f; g = c; b = x;
        } else if (hh < 4f) {
            r = 0f; g = x; b = c;
        } else if (hh < 5f) {
            r = x; g = 0f; b = c;
        } else {
            r = c; g = 0f; b = x;
        }
        float m = v - c;
        return new int[]{Math.round((r + m) * 255f), Math.round((g + m) * 255f), Math.round((b + m) * 255f)};
    }

    // ---------------------------------------------------------------- WAV

    /** 8 kHz, 8-bit unsigned mono PCM: a sine tone with a short fade in and out. */
    static byte[] wav(int seconds, double frequency) {
        int samples = SAMPLE_RATE * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        writeAscii(out, "RIFF");
        writeIntLE(out, 36 + samples);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeIntLE(out, 16);           // fmt chunk size
        writeShortLE(out, 1);          // PCM
        writeShortLE(out, 1);          // mono
        writeIntLE(out, SAMPLE_RATE);  // sample rate
        writeIntLE(out, SAMPLE_RATE);  // byte rate = rate * channels * bytes per sample
        writeShortLE(out, 1);          // block align
        writeShortLE(out, 8);          // bits per sample
        writeAscii(out, "data");
        writeIntLE(out, samples);
        int fade = SAMPLE_RATE / 20;
        for (int i = 0; i < samples; i++) {
            double envelope = 1.0;
            if (i < fade) {
                envelope = (double) i / fade;
            } else if (i > samples - fade) {
                envelope = (double) (samples - i) / fade;
            }
            double value = Math.sin(2.0 * Math.PI * frequency * i / SAMPLE_RATE) * 90.0 * envelope;
            out.write(128 + (int) Math.round(value));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeIntLE(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 24) & 0xff);
    }

    private static void writeShortLE(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
