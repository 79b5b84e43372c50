/*
 * Integer status codes, compared by value in StateCodeManage. The connection states use 10, 11,
 * 12, 14 and 15. Audio and video encode and decode errors use 2001 to 2004. Channel configuration
 * mismatches sit in the 9900s. The nested Playback class holds replay codes in the 8800s and from
 * 100001 upward.
 */
package com.lanberio.paassdk.utils;

/**
 * Every member is a compile-time constant, so each use is inlined at compile time. After changing
 * a value, every class that uses it must be recompiled.
 */
public class StatusCode {
    /**
     * 连接失败状态码
     */
    public static final int CPP_APPS_CONNECT_FAIL = 15;
    /**
     * 等待重新连接的状态码
     */
    public static final int CPP_APPS_CONNECT_RECONNECT = 12;
    /**
     * 连接正常的状态码
     */
    public static final int CPP_APPS_CONNECT_SUCCESS = 10;
    /**
     * 连接错误状态码
     */
    public static final int CPP_APPS_CONNECT_ERROR = 11;
    /**
     * 连接断开状态码
     * */
    public static final int CPP_APPS_CONNECT_DISCONNECT = 14;
    /**
     * 音频编码错误提示
     */
    public static final int CPP_AUDIO_ENCODE_ERROR = 2001;
    /**
     * 音频解码错误提示
     */
    public static final int CPP_AUDIO_DECODE_ERROR = 2002;
    /**
     * 视频编码错误提示
     */
    public static final int CPP_VIDEO_ENCODE_ERROR = 2003;
    /**
     * 视频解码错误提示
     */
    public static final int CPP_VIDEO_DECODE_ERROR = 2004;

    /**
     * Has no description. Its value sits apart from the other groups.
     */
    public static final int CPP_IS_RUNING = 10009;

    /**
     * First of the 9900s group, next to the channel mismatch codes. 9903 is unused.
     */
    public static final int GENERATE_URL_ERROR = 9900;

    /**
     * 通道返回结果与参数不匹配，配置错误
     */
    public static final int CHANNEL_ID_NOT_MATCH = 9901;
    /**
     * 通道返回结果与参数不匹配，配置错误
     */
    public static final int CHANNEL_UID_NOT_MATCH = 9902;
    /**
     * 通道返回结果与参数不匹配，配置错误
     */
    public static final int CHANNEL_NICKNAME_NOT_MATCH = 9904;

    /* 回放相关状态码 */
    public class Playback {
        /** download配置文件failed */
        public static final int DOWN_DAT_FAIL = 8801;

        /**
         * Auth认证失败
         */
        public static final int AuthInfo_Fail =  8802;
        /**
         * record id not found
         */
        public static final int RECORD_ID_NOT_FOUND = 8800;
        /**
         * 默认
         */
        public static final int RECORD_DEFAULT = 8803;
        /**
         * 进行中
         */
        public static final int RECORD_PROCESS = 8804;
        /**
         * 成功
         */
        public static final int RECORD_SUCCESS = 8805;
        /**
         * 失败
         */
        public static final int RECORD_FAILED = 8806;
        /**
         * 空记录
         */
        public static final int RECORD_EMPTY = 8807;
        /**
         * http请求错误
         */
        public static final int PB_HTTP_ERR = 100001;
        /**
         * localPath empty or illegal
         */
        public static final int PB_LOCALPATH_ERR = 100002;
        /**
         * http res json err
         */
        public static final int PB_JSON_ERR = 100003;
        /**
         * flv文件错误
         */
        public static final int PB_FLVFILE_ERR = 100008;
        /**
         * 文件读取失败，或无录制文件
         */
        public static final int PB_READFILE_ERR = 100009;
        /**
         * 正在加载第n文件
         */
        public static final int PB_LOADING_FILE = 100010;
        /**
         * 第n文件加载完毕
         */
        public static final int PB_LOADING_FILE_OK = 100011;
        /**
         * 已经登录
         */
        public static final int PB_DUPLICATE_LOGIN = 100012;
        /**
         * 当重新回放时发生异常
         */
        public static final int PB_RESTART_ERROR = 100013;
        /**
         * 跳转失败
         */
        public static final int PB_SEEK_ERROR = 100014;
        /**
         * 读取超时
         */
        public static final int PB_READ_TIMEOUT = 100015;
        /**
         * 到 达 末 尾
         */
        public static final int PB_READ_END = 100016;
        /**
         * 打开数据流失败
         */
        public static final int PLAYBACK_DATA_OPEN_FAIL = 100017;
        /**
         * 获取的流内容为空
         */
        public static final int PLAYBACK_DATA_EMPTY_CONTENT = 100019;

        /**
         * Has the same value, 100019, as PLAYBACK_DATA_EMPTY_CONTENT, so a code comparison cannot
         * tell the two apart.
         */
        public static final int PLAYBACK_HTTP_FILE_GETSIZE_ERROR = 100019;
        /**
         * Continues the sequence after 100019.
         */
        public static final int PLAYBACK_HTTP_FILE_DOWNLOAD_ERROR = 100020;
        /**
         * Highest playback code shown.
         */
        public static final int PLAYBACK_HTTP_FILE_DOWNLOAD_SIZE_ERROR = 100021;
    }
}
