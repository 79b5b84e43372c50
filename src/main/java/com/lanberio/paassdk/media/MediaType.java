/*
 * Pairs frame formats and buffer kinds with the int codes the frame-injection methods take;
 * compare against each constant's type field, not its ordinal, since BYTE_BUFFER has ordinal 0 but
 * type 1.
 */
package com.lanberio.paassdk.media;

public class MediaType {
    public enum  DBMediaFrameType {
        I420(0),NV21(1),H264(2);
        public final int type;

        DBMediaFrameType(int type) {
            this.type = type;
        }
    }
    public enum  DBMediaBufferType {
        BYTE_BUFFER(1),BYTE_ARRAY(2);
        public final int type;

        DBMediaBufferType(int type) {
            this.type = type;
        }
    }
}
