package com.ralvator.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;

/**
 * The backend stand-in's image upload: url_uploadImg_base64 stores the picture under
 * target/server-files/files/ and answers its path, which the app prefixes with url (served at /files/...).
 */
class FileApi {

    static void register(BackendServer s) {
        // img: the JPEG as Android's Base64.DEFAULT text (with line breaks)
        s.on("uploadImg_base64", r -> {
            byte[] img = Base64.getMimeDecoder().decode(r.need("img", "请选择图片"));
            String name = "files/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            Path file = s.root().resolve("target/server-files").resolve(name);
            Files.createDirectories(file.getParent());
            Files.write(file, img);
            return BackendServer.ok("url", name);
        });
    }
}
