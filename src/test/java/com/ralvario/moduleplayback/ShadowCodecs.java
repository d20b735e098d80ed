package com.ralvario.moduleplayback;

import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Robolectric has no codecs: this registers decoders (Robolectric's ShadowMediaCodec) for the
 * lesson's AAC audio (mono: silence of each frame's length) and H.264 video (pass-through), so ExoPlayer prepares, renders
 * and its position advances. Call once per test (Robolectric resets them between tests).
 */
public final class ShadowCodecs {
    private ShadowCodecs() {
    }

    public static void install() {
        decoder("shadow.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC);
        decoder("shadow.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    /**
     * Robolectric's AudioTrack counts everything written as played at once, so ExoPlayer would
     * race through the lesson; this one plays at real time while playing (at most what was
     * written). Use with {@code @Config(shadows = ShadowCodecs.RealTimeAudioTrack.class)}.
     */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private double played;
        private long written;
        private long lastNanos = -1;

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = System.nanoTime();
            long total = super.getPlaybackHeadPosition();
            if (total < written) {
                played = 0;
            }
            written = total;
            if (lastNanos >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                played += (now - lastNanos) * track.getSampleRate() / 1e9;
            }
            lastNanos = now;
            played = Math.min(played, written);
            return (int) played;
        }
    }

    private static void decoder(String name, String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format);
        if (mime.startsWith("video/")) {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel62;
            capabilities.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                    .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> {
            if (mime.startsWith("audio/")) {
                // one AAC frame = 1024 samples: that much 16-bit mono silence keeps the audio
                // clock in step with the frames' timestamps
                in.position(in.limit());
                out.put(new byte[in.limit() > 0 ? 2048 : 0]);
            } else {
                out.put(in);
            }
        }));
    }
}
