// Stand-in for the SVGAPlayer library: only the members this app calls.
package com.opensource.svgaplayer.proto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animation file in its binary (protobuf) form. Only the movie parameters are read: frame
 * rate, frame count and view box; sprites and images are not decoded.
 */
public class MovieEntity {
    /**
     * In SVGAPlayer, ADAPTER is a Wire ProtoAdapter for MovieEntity, which also encodes. This stub
     * offers only the two decode overloads, as a plain nested class.
     */
    public static final Adapter ADAPTER = new Adapter();

    /**
     * In SVGAPlayer these four values sit in a nested MovieParams message, the params field
     * numbered 2, as boxed fields that are null when absent. This stub puts them directly on
     * MovieEntity as primitives, so an absent value reads as 0.
     */
    public int fps;
    public int frames;
    public float viewBoxWidth;
    public float viewBoxHeight;

    /** Reads MovieEntity messages. */
    public static final class Adapter {
        private Adapter() {
        }

        public MovieEntity decode(InputStream input) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return decode(out.toByteArray());
        }

        public MovieEntity decode(byte[] bytes) throws IOException {
            MovieEntity movie = new MovieEntity();
            Reader top = new Reader(bytes, 0, bytes.length);
            while (top.hasMore()) {
                long key = top.varint();
                int field = (int) (key >>> 3);
                int type = (int) (key & 7);
                if (field == 2 && type == 2) {
                    int length = (int) top.varint();
                    readParams(new Reader(bytes, top.pos, top.pos + length), movie);
                    top.pos += length;
                } else {
                    top.skip(type);
                }
            }
            return movie;
        }

        private static void readParams(Reader reader, MovieEntity movie) throws IOException {
            while (reader.hasMore()) {
                long key = reader.varint();
                int field = (int) (key >>> 3);
                int type = (int) (key & 7);
                if (field == 1 && type == 5) {
                    movie.viewBoxWidth = Float.intBitsToFloat(reader.fixed32());
                } else if (field == 2 && type == 5) {
                    movie.viewBoxHeight = Float.intBitsToFloat(reader.fixed32());
                } else if (field == 3 && type == 0) {
                    movie.fps = (int) reader.varint();
                } else if (field == 4 && type == 0) {
                    movie.frames = (int) reader.varint();
                } else {
                    reader.skip(type);
                }
            }
        }
    }

    private static final class Reader {
        private final byte[] bytes;
        private final int end;
        int pos;

        Reader(byte[] bytes, int start, int end) throws IOException {
            if (end > bytes.length || start > end) {
                throw new IOException("truncated message");
            }
            this.bytes = bytes;
            this.pos = start;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        long varint() throws IOException {
            long value = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = bytes[pos++];
                value |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            throw new IOException("malformed varint");
        }

        int fixed32() throws IOException {
            if (pos + 4 > end) {
                throw new IOException("truncated fixed32");
            }
            int value = (bytes[pos] & 0xff) | (bytes[pos + 1] & 0xff) << 8
                    | (bytes[pos + 2] & 0xff) << 16 | (bytes[pos + 3] & 0xff) << 24;
            pos += 4;
            return value;
        }

        void skip(int type) throws IOException {
            switch (type) {
                case 0:
                    varint();
                    break;
                case 1:
                    pos += 8;
                    break;
                case 2:
                    pos += (int) varint();
                    break;
                case 5:
                    pos += 4;
                    break;
                default:
                    throw new IOException("unsupported wire type " + type);
            }
            if (pos > end) {
                throw new IOException("truncated message");
            }
        }
    }
}
