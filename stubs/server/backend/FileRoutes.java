// Part of the backend stand-in for the app's unavailable server: uploads, image serving and the agreement page.
// Seed images are solid 200x200 pictures made on first use, or bytes from a file.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Stores uploaded images under new random paths and serves any stored path, making a solid seed
 * image and caching it in the store on first request; it also serves the agreement page.
 */
final class FileRoutes {
    private FileRoutes() {}

    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议与隐私政策</title></head>"
            + "<body><h2>用户协议与隐私政策</h2><p>我们仅为提供社区服务使用您的手机号、姓名和上传的图片。</p></body></html>";

    static void register(Router r, Store s) {
        r.post("/app/upload/uploadImage", q -> {
            Req.Part p = q.part("file");
            if (p == null || p.data == null) return Reply.fail("没有文件");
            String ext = "jpg";
            if (p.filename != null && p.filename.lastIndexOf('.') >= 0) {
                String e = p.filename.substring(p.filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                if (e.matches("[a-z0-9]{1,5}")) ext = e;
            }
            String path = "/imageRepository/" + UUID.randomUUID() + "." + ext;
            s.putImage(path, p.data);
            return Reply.ok("data", path);
        });

        r.get("/backend/agreement.html", q -> {
            // The agreement page is a short fixed text unless the seed data supplies
            // agreementHtml.
            Object html = s.seedValue("agreementHtml");
            return Reply.bytes("text/html; charset=utf-8", (html == null ? AGREEMENT : html.toString()).getBytes(StandardCharsets.UTF_8));
        }).open();

        // any stored image path, on any host, without auth
        r.fallback(q -> {
            byte[] b = s.image(q.path);
            if (b == null) {
                Map<String, Object> seed = s.first("images", "path", q.path);
                if (seed == null) return null;
                b = seedImage(seed);
                s.putImage(q.path, b);
            }
            return Reply.bytes(contentType(q.path), b);
        });
    }

    static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /** {path, file}: bytes of stubs/server/<file>; {path, color}: a solid 200x200 JPEG or PNG (by extension). */
    private static byte[] seedImage(Map<String, Object> seed) throws IOException {
        if (seed.get("file") != null) return Files.readAllBytes(Path.of("stubs/server", seed.get("file").toString()));
        String path = seed.get("path").toString();
        int rgb;
        try { rgb = Integer.decode(String.valueOf(seed.get("color"))); } catch (NumberFormatException e) { rgb = 0x888888; }
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[200 * 200];
        java.util.Arrays.fill(px, rgb);
        img.setRGB(0, 0, 200, 200, px, 0, 200);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.toLowerCase(Locale.ROOT).endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
