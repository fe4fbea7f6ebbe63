/*
 * Part of the device stand-in (stubs/device): the phone's media decoder. Robolectric's MediaPlayer and
 * MediaMetadataRetriever know no media (setDataSource throws "Don't know what to do with dataSource", the duration
 * is null); on this phone a file plays for its real duration, read from its header: the movie header (mvhd) of an
 * MPEG-4 file (.mp4, .m4a, .3gp), or what javax.sound reads (WAV, AIFF, AU). Other files stay unknown, as before.
 */
package com.synomex.device;

import android.content.ContentResolver;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/** Robolectric's MediaMetadataRetriever that knows a media file's duration; install() does so for MediaPlayer. */
@Implements(MediaMetadataRetriever.class)
public class DeviceMedia extends ShadowMediaMetadataRetriever {
    @Override
    public void setDataSource(DataSource source) {
        long duration = duration(source);
        if (duration >= 0) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        }
        super.setDataSource(source);
    }

    /** MediaPlayer plays a file it can read for its duration, and tells the run what it plays. */
    static void install(Consumer<String> notes) {
        // a file descriptor stands for the file it has open (Robolectric would name the descriptor object only)
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                int n = ReflectionHelpers.getField(fd, "fd");
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + n)).toString();
            } catch (Exception e) {
                return fd + "@" + offset;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long duration = duration(source);
            notes.accept("the media player " + (duration < 0 ? "cannot play " : "loads ") + name(source)
                    + (duration < 0 ? "" : String.format(" (%d:%02d)", duration / 60000, duration / 1000 % 60)));
            return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) duration, 0);
        });
    }

    private static String name(DataSource source) {
        return ReflectionHelpers.getField(source, "dataSource");
    }

    /** The source's duration in milliseconds, -1 when it cannot be read. */
    private static long duration(DataSource source) {
        String name = name(source);
        byte[] bytes;
        try (InputStream in = name.startsWith(ContentResolver.SCHEME_CONTENT + ":")
                ? RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(name))
                : name.matches("[a-z]+:.*") ? new URL(name).openStream() : Files.newInputStream(new File(name).toPath())) {
            bytes = in.readAllBytes();
        } catch (Exception e) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(bytes);
        boolean mp4 = bytes.length >= 8 && new String(bytes, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
        // MPEG-4: boxes of size and type; the movie header inside moov holds the time scale and the duration
        for (int at = 0; mp4 && at + 40 <= bytes.length && b.getInt(at) >= 8; ) {
            String type = new String(bytes, at + 4, 4, StandardCharsets.ISO_8859_1);
            if (type.equals("mvhd")) {
                boolean v1 = bytes[at + 8] == 1;
                int p = at + 12 + (v1 ? 16 : 8);
                long scale = b.getInt(p) & 0xffffffffL;
                long units = v1 ? b.getLong(p + 4) : b.getInt(p + 4) & 0xffffffffL;
                return scale == 0 ? -1 : units * 1000 / scale;
            }
            at += type.equals("moov") ? 8 : b.getInt(at);
        }
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(bytes));
            return format.getFrameLength() < 0 ? -1 : (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return -1;
        }
    }
}
