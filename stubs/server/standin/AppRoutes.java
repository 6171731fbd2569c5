/*
 * Registers four routes whose handlers read rows kept in State and answer through Reply. The
 * version route looks up a row of the "versions" list by platform, and the download route looks
 * one up by its apk name. The download and image routes build their bytes in memory: a one-entry
 * zip, and a PNG of 96 by 64 pixels, written by hand and deflated, whose two colours come from the
 * hash of the requested name.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** App-wide calls: version check and its download, the start-up ad, and the images every list shows. */
final class AppRoutes {

    static final String FILES = "https://cdn.example";

    private AppRoutes() {
    }

    static void register(Router r) {
        r.post("/upgrade/{platform}", AppRoutes::version);
        r.get("/apk/{file}", AppRoutes::apk);
        r.post("/user/advertising", AppRoutes::advertising);
        r.get("/img/{file}", AppRoutes::image);
    }

    /** The version published for the platform in the path; code and flag are integer strings. */
    private static Reply version(Request req, State state) {
        JsonObject v = state.find("versions", "platform", req.path("platform"));
        if (v == null) {
            return Reply.error(404, "没有该平台的版本");
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", v.get("name").getAsString());
        data.addProperty("info", v.get("info").getAsString());
        data.addProperty("code", v.get("code").getAsString());
        data.addProperty("apkurl", FILES + "/apk/" + v.get("apk").getAsString());
        data.addProperty("flag", v.get("flag").getAsString());
        return Reply.ok(data);
    }

    /** A zip that names the version: it is no Android package, so the app's signature check refuses it. */
    private static Reply apk(Request req, State state) throws IOException {
        JsonObject v = state.find("versions", "apk", req.path("file"));
        if (v == null) {
            return Reply.error(404, "文件不存在");
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("stand-in download of " + v.get("name").getAsString() + " version " + v.get("code").getAsString()
                    + "; not an Android package\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return Reply.bytes("application/vnd.android.package-archive", buf.toByteArray());
    }

    /** The active start-up ads; the app shows the first. */
    private static Reply advertising(Request req, State state) {
        JsonArray data = new JsonArray();
        for (JsonObject ad : state.rows("ads")) {
            if (ad.get("active").getAsInt() == 1) {
                JsonObject c = new JsonObject();
                c.addProperty("imgurl", ad.get("imgurl").getAsString());
                c.addProperty("url", ad.get("url").getAsString());
                data.add(c);
            }
        }
        return Reply.ok(data);
    }

    /** Any *.png under /img/: a small two-tone picture whose colours come from its name. */
    private static Reply image(Request req, State state) throws IOException {
        String name = req.path("file");
        if (!name.endsWith(".png")) {
            return Reply.error(404, "图片不存在");
        }
        return Reply.bytes("image/png", png(name.hashCode(), 96, 64));
    }

    static byte[] png(int seed, int width, int height) throws IOException {
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        int light = rgb | 0x808080;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int c = (x + y) / 16 % 2 == 0 ? rgb : light;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
