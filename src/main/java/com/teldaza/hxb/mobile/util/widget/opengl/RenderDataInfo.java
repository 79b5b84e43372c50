/*
 * Holds the state of one video render slot: its indexes, its show and start flags, the queue of
 * VideoBean frames, the RenderInterface that draws them, and the MediaCodec decoder with its
 * MediaFormat and output Surface. The class has only plain getters and setters and no logic. Any
 * rule about which values go together, or when they may change, is kept by the callers that share
 * an instance.
 */
package com.teldaza.hxb.mobile.util.widget.opengl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.teldaza.hxb.mobile.util.widget.opengl.render.RenderInterface;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 渲染器数据结构类
 *
 */
public class RenderDataInfo {
    /** 渲染器索引 */
    private int renderIndex;
    /** 当前渲染器是否显示 */
    private boolean isShow;
    /** 当前渲染器是否启动 */
    private boolean isStart = false;
    /** 视频数据队列 */
    private ArrayBlockingQueue<VideoBean> videoQueue;
    /** 窗口显示渲染位置 */
    private int windowPosition;
    /** 渲染接口 */
    private RenderInterface renderInterface;
    /** 本地视频(窗口)是否显示 */
    private boolean localVideoIsShow;
    /** HDMI(窗口)是否显示 */
    private boolean hdmiIsShow;
    /** 渲染的流类型  <br>远程摄像头画面：0   远程HDMI画面：1   本地摄像头画面：2   本地HDMI画面：3 */
    public static int REMOTE_CAMERA = 0;
    public static int REMOTE_HDMI = 1;
    public static int LOCAL_CAMERA = 2;
    public static int LOCAL_HDMI = 3;

    /**
     * Holds one of the four stream-type codes above. setSrcType does no range check and stores any
     * int as given, so an instance whose type is never set reads 0, which is REMOTE_CAMERA.
     */
    private int srcType;

    private String userName;// 当前用户

    private MediaFormat mediaFormat;// format

    private Surface surface;

    private int decodeIndex;// 解码器index

    private MediaCodec decode;
    private boolean imageIsShow; //图片是否展示
    private String streamName;//显示设备名称（或流名称）

    public int getRenderIndex() {
        return renderIndex;
    }

    public void setRenderIndex(int renderIndex) {
        this.renderIndex = renderIndex;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    /**
     * Returns the held queue itself, not a copy, so frames that callers poll or offer change this
     * instance's queue directly. It stays null until setVideoQueue is called, and the queue's
     * fixed capacity is set by whoever constructs it.
     */
    public ArrayBlockingQueue<VideoBean> getVideoQueue() {
        return videoQueue;
    }

    public void setVideoQueue(ArrayBlockingQueue<VideoBean> videoQueue) {
        this.videoQueue = videoQueue;
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }

    public RenderInterface getRenderInterface() {
        return renderInterface;
    }

    public void setRenderInterface(RenderInterface renderInterface) {
        this.renderInterface = renderInterface;
    }

    public boolean isLocalVideoIsShow() {
        return localVideoIsShow;
    }

    public void setLocalVideoIsShow(boolean localVideoIsShow) {
        this.localVideoIsShow = localVideoIsShow;
    }

    public boolean isHdmiIsShow() {
        return hdmiIsShow;
    }

    public void setHdmiIsShow(boolean hdmiIsShow) {
        this.hdmiIsShow = hdmiIsShow;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public MediaFormat getMediaFormat() {
        return mediaFormat;
    }

    public void setMediaFormat(MediaFormat mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * The Surface, MediaFormat and decoder are separate fields, so setting one does not configure,
     * start or replace the others.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public int getDecodeIndex() {
        return decodeIndex;
    }

    public void setDecodeIndex(int decodeIndex) {
        this.decodeIndex = decodeIndex;
    }

    public boolean isImageShow() {
        return imageIsShow;
    }

    public void setImageShow(boolean imageIsShow) {
        this.imageIsShow = imageIsShow;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }


    public MediaCodec getDecode() {
        return decode;
    }

    public void setDecode(MediaCodec decode) {
        this.decode = decode;
    }

    /**
     * A public field with no accessors that callers read and write directly; it starts at 0.
     */
    public int streamUpdate;
}
