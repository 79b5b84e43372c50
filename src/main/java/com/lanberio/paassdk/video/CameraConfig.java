/*
 * Holds the capture settings a camera reads: a video size and a frame rate, defaulting to 640x480
 * at FrameFps_15. The VideoSize presets and the FrameFps enum supply ready values. FrameFps stores
 * rates scaled by 1000, the unit of Camera preview fps ranges, and the constructor that takes a
 * FrameFps keeps only that scaled int.
 */
package com.lanberio.paassdk.video;

public class CameraConfig {
	
	/**
	 * width and height are public and not final, so the presets are shared mutable objects:
	 * changing one changes it for every holder.
	 */
	public static final VideoSize VD_160x120 = new VideoSize(160, 120);
	public static final VideoSize VD_320x240 = new VideoSize(320, 240);
	public static final VideoSize VD_640x480 = new VideoSize(640, 480);
	public static final VideoSize VD_480x360 = new VideoSize(480, 360);
	public static final VideoSize VD_256x144 = new VideoSize(256, 144);
	public static final VideoSize VD_320x180 = new VideoSize(320, 180);
	public static final VideoSize VD_640x360 = new VideoSize(640, 360);
	public static final VideoSize VD_960x720 = new VideoSize(960, 720);
	public static final VideoSize VD_1280x720 = new VideoSize(1280, 720);

	public enum FrameFps {
		/**
		 * Example: FrameFps_15 holds 15 * 1000 = 15000.
		 */
		FrameFps_7(7 * 1000),
		FrameFps_10(10 * 1000),
		FrameFps_15(15 * 1000),
		FrameFps_24(24 * 1000),
		FrameFps_30(30 * 1000);

		private int value;

		FrameFps(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		@Override
		public String toString() {
			return "FrameFps{" +
					"value=" + value +
					'}';
		}
	}

	public static class VideoSize {
		public int width;
		public int height;

		/**
		 * The no-argument size is 640x480, the same as the config default.
		 */
		public VideoSize() {
			width = 640;
			height = 480;
		}

		public VideoSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			return "VideoSize{" +
					"width=" + width +
					", height=" + height +
					'}';
		}
	}

	public VideoSize videosize = new VideoSize(640, 480); //default
	public int frameRate = FrameFps.FrameFps_15.getValue();  //default

	public CameraConfig() {
	}

	/**
	 * Stores the caller's VideoSize itself, so later edits to that object show up in this config.
	 */
	public CameraConfig(VideoSize videosize, FrameFps frameRate) {
		this.videosize = videosize;
		this.frameRate = frameRate.getValue();
	}

	@Override
	public String toString() {
		return "CameraConfig{" +
				"videosize=" + videosize +
				", frameRate=" + frameRate +
				'}';
	}
}
