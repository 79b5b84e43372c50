/*
 * Keeps one audio player and, per stream id, a GL renderer and its surface view, then routes
 * incoming PCM to the audio player and incoming YUV planes to the renderer stored under that id.
 * The two maps are ConcurrentHashMaps that share keys: setRemoteVideo fills both, and
 * removeRemoteVideoPlayer and releasePlayer empty them. Audio calls do nothing until initAudioPcm
 * has created the player. Video frames for an id are dropped until setRemoteVideo has registered
 * that id and its renderer reports a successful init.
 */
package com.lanberio.paassdk.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.lanberio.paassdk.audio.AudioPlayer;
import com.lanberio.paassdk.opengles.GLFrameRenderer;
import com.lanberio.paassdk.opengles.GLFrameSurfaceView;
import com.lanberio.paassdk.opengles.VideoDraw;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AVPlayerManager {

    /**
     * Null until initAudioPcm runs, and set back to null by releasePlayer, so a later initAudioPcm
     * builds and starts a new player.
     */
    private AudioPlayer mAudioPlayer;
    private Context mContext;

    /**
     * Shares keys with videoSurplayerMap; playVideoData looks a renderer up here by stream id.
     */
    private  volatile Map<String, GLFrameRenderer> videoplayerMap =
            new ConcurrentHashMap<String, GLFrameRenderer>();
    /**
     * Holds the view for the same key, used to pass size changes on and, in releasePlayer, to
     * release the view.
     */
    private  volatile Map<String, GLFrameSurfaceView> videoSurplayerMap =
            new ConcurrentHashMap<String, GLFrameSurfaceView>();

    public AVPlayerManager(Context context) {
        mContext = context;
    }

    public void initAudioPcm() {
        Log.e("initAudioPcm","initAudioPcm ");
        // Only the first call creates and starts a player; later calls do nothing until
        // releasePlayer clears it.
        if (mAudioPlayer == null) {
            if (mContext == null) {
                return;
            }
            mAudioPlayer = new AudioPlayer(mContext);
            mAudioPlayer.startPlayer();
        }
    }

    public void setAudioRoute(boolean isSpeakerphone) {
        if (mAudioPlayer != null) {
            Log.e("AudioPlayer", "setAudioRoute: ");
            mAudioPlayer.setDefaultAudioRoutetoSpeakerphone(isSpeakerphone);
        }
    }

    /**
     * Returns whatever addAudioData returns, or 0 when no audio player exists yet.
     */
    public int playPcmData(byte[] pcm, int len) {
        int ret = 0;
        if (mAudioPlayer != null) {
            ret = mAudioPlayer.addAudioData(pcm);
        }
        return ret;
    }

    /**
     * Replaces any earlier registration for the same uid: the old entries leave both maps without
     * being released, and then the new renderer and view are stored. The surface view must be a
     * GLFrameSurfaceView, or the cast throws ClassCastException. Always returns 0.
     */
    public int setRemoteVideo(VideoDraw videoDraw) {
        //释放上一个
        videoSurplayerMap.remove(videoDraw.getUid());
        videoplayerMap.remove(videoDraw.getUid());
        GLFrameSurfaceView openGLView = (GLFrameSurfaceView) videoDraw.getSurfaceView();
        // With RENDERMODE_WHEN_DIRTY the GLSurfaceView draws only when a render is requested, not
        // in a continuous loop.
        openGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        videoplayerMap.put(videoDraw.getUid(), openGLView.getOpenGLRender());
        videoSurplayerMap.put(videoDraw.getUid(),openGLView);
        return 0;
    }

    public void playVideoData(String virtualId, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                              int width, int linesize, int height) {
        if (videoplayerMap == null) {
            return;
        }

        GLFrameRenderer re = videoplayerMap.get(virtualId);
        if (re == null)
            return;

        // Frames that arrive before the renderer is ready are discarded, not queued.
        if (!re.isInitSuccess())
            return;

        // The renderer is sized by the line size, not the visible width
        if (re.getWidth() != linesize || re.getHeight() != height) {
            // Example: a frame 636 wide with linesize 640 and height 360 resizes the renderer and
            // view to 640x360. Later frames with the same linesize and height skip this block.
            re.setWidth_Height(linesize, height);
            re.update(linesize,height);
            GLFrameSurfaceView openGLView = videoSurplayerMap.get(virtualId);
            if (openGLView != null) {
                openGLView.updateVideoSize(linesize, height);
            }
        }
        re.update(y, u, v,null);
    }

    public void closeVideoById(String virtualId) {
        if (videoplayerMap == null) {
            return;
        }

        // The registration stays in place; zeroing the stored size makes the next frame for this
        // id go through the resize branch again.
        GLFrameRenderer re = videoplayerMap.get(virtualId);
        if (re != null) {
            re.setWidth_Height(0, 0);
            re.setStatisticsFPS(0);
        }

    }

    /**
     * The renderer's releaseFinal runs before its entry is removed. The view entry is only removed
     * here; the view's release is called only from releasePlayer.
     */
    public void removeRemoteVideoPlayer(String id) {
        if (videoplayerMap != null) {
            GLFrameRenderer re = videoplayerMap.get(id);
            if (re != null) {
                re.releaseFinal();
                videoplayerMap.remove(id);
            }
        }
        if (videoSurplayerMap != null) {
            videoSurplayerMap.remove(id);
        }
    }

    public void releasePlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlayer();
            mAudioPlayer = null;
        }

        if (videoplayerMap != null) {
            // ConcurrentHashMap key-set iterators allow removal during iteration, so removing
            // inside this loop does not throw ConcurrentModificationException.
            for (String id : videoplayerMap.keySet()) {
                GLFrameRenderer re = videoplayerMap.get(id);
                if (re != null) {
                    re.releaseFinal();
                    videoplayerMap.remove(id);
                }
            }
        }
        if (videoSurplayerMap != null) {
            for (String id : videoSurplayerMap.keySet()) {
                GLFrameSurfaceView re = videoSurplayerMap.get(id);
                if (re != null) {
                    re.release();
                    videoSurplayerMap.remove(id);
                }
            }
        }
    }

    public void clearAudioQueue() {
        if (mAudioPlayer != null) {
            mAudioPlayer.clearAudioqueue();
        }
    }
}
