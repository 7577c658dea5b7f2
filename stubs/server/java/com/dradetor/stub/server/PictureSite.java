/*
 * Stand-in (not the real servers): the pictures on the storage hosts, the floor guide's
 * https://storage.example/team/clinic/doctor/<file>, the traffic pictures'
 * https://blob-storage.example/team/clinic/doctor/<file> and the doctors' photos
 * https://storage.example/team/hospital/doctor/<pictureID>.jpg. Each is a small solid-colour PNG in
 * stubs/server/data/pictures (a photo <id>.jpg is the file <id>.png); a name without a file gets 404.
 */
package com.dradetor.stub.server;

import java.io.File;
import java.nio.file.Files;

public class PictureSite implements StubServer.Handler {
    @Override
    public void handle(Call call) throws Exception {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (name.endsWith(".jpg")) {
            name = name.substring(0, name.length() - 4) + ".png";
        }
        File file = Data.file("pictures/" + name);
        if (!name.isEmpty() && !name.startsWith(".") && file.isFile()) {
            call.send(200, Files.readAllBytes(file.toPath()), "image/png");
        }
    }
}
