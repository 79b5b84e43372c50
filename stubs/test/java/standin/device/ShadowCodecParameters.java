// Stand-in for what a device's MediaCodec does with the parameters set on a running codec, which Robolectric's
// ShadowMediaCodec (extended here, so codecs still work as configured through it) leaves out: it keeps the last value of
// each key given to MediaCodec.setParameters (e.g. "video-bitrate"), so a test sees what the encoder was told.
// A test class enables it with @Config(shadows = ShadowCodecParameters.class).
package standin.device;

import android.media.MediaCodec;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowCodecParameters extends ShadowMediaCodec {
    private static final Map<String, Object> PARAMETERS = new ConcurrentHashMap<>();

    @Implementation
    protected void setParameters(Bundle params) {
        for (String key : params.keySet()) {
            PARAMETERS.put(key, params.get(key));
        }
    }

    public static Object parameter(String key) {
        return PARAMETERS.get(key);
    }
}
