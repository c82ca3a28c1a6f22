// Robolectric shadow standing in for the device's media framework: answers MediaMetadataRetriever
// from Debian's ffprobe/ffmpeg, since Robolectric's own shadow only returns values registered in advance.
package com.briroto.videoeditor.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class ShadowFfmpegMediaMetadataRetriever {
    private String path;

    public ShadowFfmpegMediaMetadataRetriever() {
    }

    @Implementation
    protected void setDataSource(String path) {
        // Only keeps the path: unlike Android, which throws IllegalArgumentException for an
        // invalid path, a bad one shows up later as null.
        this.path = path;
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        try {
            if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) {
                String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                        "-of", "default=nw=1:nk=1", path).trim();
                return Long.toString(Math.round(Double.parseDouble(out) * 1000));
            }
            if (keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) {
                String out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                        "stream=codec_type:stream_tags=rotate:stream_side_data=rotation",
                        "-of", "default=nw=1", path);
                if (!out.contains("codec_type=video")) {
                    return null; // no video stream, as Android answers for audio-only files
                }
                double degrees = 0; // clockwise
                for (String line : out.split("\n")) {
                    line = line.trim();
                    if (line.startsWith("rotation=")) { // display matrix: counter-clockwise
                        degrees = -Double.parseDouble(line.substring(9));
                        break;
                    }
                    if (line.startsWith("TAG:rotate=")) { // tag: clockwise
                        degrees = Double.parseDouble(line.substring(11));
                    }
                }
                return Integer.toString(((int) Math.round(degrees) % 360 + 360) % 360);
            }
        } catch (Exception e) {
            // unreadable file or ffprobe failure: no answer, as on a device
        }
        // Any key but duration and rotation gives null here, where Android also answers width,
        // height, MIME type and more.
        return null;
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        File tmp = null;
        try {
            tmp = File.createTempFile("frame", ".png");
            // Takes the first frame, where Android may pick any representative frame.
            run("ffmpeg", "-y", "-v", "error", "-i", path, "-frames:v", "1", tmp.getPath());
            return tmp.length() > 0 ? BitmapFactory.decodeFile(tmp.getPath()) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    @Implementation
    protected void release() throws IOException {
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        p.waitFor();
        return new String(out, StandardCharsets.UTF_8);
    }
}
