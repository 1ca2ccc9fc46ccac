// Part of the stand-in server: reads the data files of stubs/data and the bodies of requests,
// and draws the images the image hosts answer with.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Data {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Data() {
    }

    /** A data file as a list of objects. */
    static List<Map<String, Object>> list(String file) {
        return GSON.fromJson(read(file), new TypeToken<List<Map<String, Object>>>() { }.getType());
    }

    /** A data file as one object. */
    static Map<String, Object> map(String file) {
        return GSON.fromJson(read(file), new TypeToken<Map<String, Object>>() { }.getType());
    }

    private static String read(String file) {
        try {
            Path dir = Paths.get(System.getProperty("standin.data", "stubs/data"));
            return new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Map<String, Object> bodyFields(StandInServer.Request request) {
        Map<String, Object> fields = new LinkedHashMap<>();
        String body = request.body.trim();
        if (body.startsWith("{")) {
            JsonElement json = JsonParser.parseString(body);
            return GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        }
        if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    /** Copies of the rows with the given key left out. */
    static List<Map<String, Object>> without(List<Map<String, Object>> rows, String key) {
        List<Map<String, Object>> copies = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            copy.remove(key);
            copies.add(copy);
        }
        return copies;
    }

    /** Whole-number JSON values come back from Gson as doubles: this reads them as ints. */
    static int integer(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    /**
     * A 64x64 PNG: a filled circle on a dark background, its colour taken from the path, so each
     * image differs and shows.
     */
    static byte[] png(String path) {
        int w = 64;
        int h = 64;
        int hash = path.hashCode();
        byte[] fg = {(byte) (96 + (hash & 0x7f)), (byte) (96 + (hash >> 8 & 0x7f)), (byte) (96 + (hash >> 16 & 0x7f)), (byte) 255};
        byte[] bg = {(byte) 32, (byte) 40, (byte) 56, (byte) 255};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                double dx = x - (w - 1) / 2.0;
                double dy = y - (h - 1) / 2.0;
                raw.write(dx * dx + dy * dy <= (w / 2.0 - 4) * (w / 2.0 - 4) ? fg : bg, 0, 4);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 6, 0, 0, 0});
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** The same image as an SVG document. */
    static byte[] svg(String path) {
        int hash = path.hashCode();
        String colour = String.format("#%02x%02x%02x", 96 + (hash & 0x7f), 96 + (hash >> 8 & 0x7f), 96 + (hash >> 16 & 0x7f));
        return ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\" viewBox=\"0 0 64 64\">"
                + "<circle cx=\"32\" cy=\"32\" r=\"28\" fill=\"" + colour + "\"/></svg>").getBytes(StandardCharsets.UTF_8);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
