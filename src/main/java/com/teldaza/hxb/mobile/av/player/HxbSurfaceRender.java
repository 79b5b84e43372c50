/*
 * Composites several video sources into one GLSurfaceView by keeping a fixed pool of sub-renderers
 * and assigning them to screens. setScreenSettings compares the renderers already assigned with
 * the new screen list: it frees the ones no longer needed, stopping their decoders, and takes idle
 * ones for new screens, starting decoders and naming them. onSurfaceCreated gives each
 * sub-renderer's SurfaceTexture to the camera or a decoder on a background thread. onDrawFrame
 * then draws the assigned renderers under the same lock as setScreenSettings. decodeAVPacket sends
 * incoming stream bytes to the decoder whose name matches the sender id, and redraw requests from
 * sub-renderers go out through RequestRenderInvoke.
 */
package com.teldaza.hxb.mobile.av.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.teldaza.hxb.mobile.av.screen.DecoderScreen;
import com.teldaza.hxb.mobile.av.screen.PreviewScreen;
import com.teldaza.hxb.mobile.av.screen.Screen;
import com.teldaza.hxb.mobile.av.screen.ScreenSettings;
import com.teldaza.hxb.mobile.repository.RoomClientRepository;
import com.teldaza.hxb.mobile.util.Camera.CameraHandle;
import com.teldaza.hxb.mobile.util.Log.FileLog;
import com.teldaza.hxb.mobile.util.Log.MyLog;
import com.teldaza.hxb3288a.av.player.DecoderOnSurfaceCreatedHandler;
import com.teldaza.hxb3288a.av.player.OnSurfaceCreatedHandler;
import com.teldaza.hxb3288a.av.player.PreviewOnSurfaceCreatedHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the sub-renderer assigned to each screen of the current {@link ScreenSettings}.
 * One camera preview renderer and five decoder renderers are created up front and
 * moved between the idle and working sets as screens change.
 */
public class HxbSurfaceRender implements GLSurfaceView.Renderer {
	private static final FileLog logger = FileLog.getLogger(HxbSurfaceRender.class);
	private static final String TAG = "HxbSurfaceRender";
	private Context context;


	/**
	 * Screen to renderer map for the current layout; a renderer here is not also in
	 * idleSubRenderers. It is a synchronized wrapper because decodeAVPacket reads it without
	 * holding this object's lock.
	 */
	private Map<Screen, AbsSubRenderer> workingSubRenderers = Collections.synchronizedMap(new LinkedHashMap<>());
	/**
	 * Pool of unassigned renderers; setScreenSettings takes the first one of the needed handler
	 * type from here.
	 */
	private final Set<AbsSubRenderer> idleSubRenderers = Collections.synchronizedSet(new HashSet<>());
	/**
	 * The six renderers built by initSubRenderers, never changed afterwards; GL lifecycle
	 * callbacks and release go to all of them, assigned or not.
	 */
	private final Set<AbsSubRenderer> allSubRenderers = Collections.synchronizedSet(new HashSet<>());


	public HxbSurfaceRender(Context context) {
		this.context = context;

		initSubRenderers();// 初始化
	}

	private ScreenSettings screenSettings;

	public synchronized void setScreenSettings(ScreenSettings screenSettings) {
		Log.e("ScreenViewModel", "setScreenSettings " + screenSettings);
		this.screenSettings = screenSettings;
		// A null layout resets everything: every decoder is unnamed and stopped, its texture
		// cleared, and all six renderers go back to idle.
		if (screenSettings == null) {
			workingSubRenderers.clear();
			idleSubRenderers.clear();

			allSubRenderers.forEach(renderer -> {
				if (renderer != null) {
					if (renderer.getOnSurfaceCreatedHandler() instanceof DecoderHandler) {
						DecoderHandler decoderHandler = (DecoderHandler) renderer.getOnSurfaceCreatedHandler();
						decoderHandler.setName(null);
						decoderHandler.stopDecoder();
						renderer.clearSurfaceTexture();
					}
				}
			});
			idleSubRenderers.addAll(allSubRenderers);
			return;
		}

		Screen[] allScreens = screenSettings.getAllScreens();
		// Starts as the full new list; the filter below removes each screen that already has a
		// renderer, so what remains are the screens needing one.
		ArrayList<Screen> newlyScreens = new ArrayList<>(Arrays.asList(allScreens));

		// 移除多余的
		List<Screen> unusedScreens = workingSubRenderers.keySet().stream()
				.filter(screen -> {
					// The filter has a side effect: it removes the first equal screen from
					// newlyScreens. Example: working {A, B}, new [B, C] gives unused [A] and
					// newlyScreens [C].
					Screen curScreen = null;
					for (Screen it : newlyScreens) {
						if (it != null) {
							if (it.equals(screen)) {
								curScreen = it;
								break;
							}
						}
					}
					if (curScreen != null) {
						newlyScreens.remove(curScreen);
					}
					return curScreen == null;
				})
				.collect(Collectors.toList());
		// Clearing the decoder name stops decodeAVPacket from routing packets here; the camera
		// renderer returns to idle without the camera being touched.
		unusedScreens.forEach(screen -> {
			AbsSubRenderer renderer = workingSubRenderers.remove(screen);
			if (renderer != null) {
				if (renderer.getOnSurfaceCreatedHandler() instanceof DecoderHandler) {
					DecoderHandler decoderHandler = (DecoderHandler) renderer.getOnSurfaceCreatedHandler();
					decoderHandler.setName(null);
					decoderHandler.stopDecoder();
				}
			}
			idleSubRenderers.add(renderer);
		});


		MyLog.logTime(TAG + ":setScreenSettings: screenSettings " + screenSettings);
		MyLog.logTime(TAG + ":setScreenSettings: unusedScreens " + unusedScreens);
		MyLog.logTime(TAG + ":setScreenSettings: newlyScreens " + newlyScreens);

		// 批量添加
		for (Screen newlyScreen : newlyScreens) {
			MyLog.logTime(TAG + ":setScreenSettings: newlyScreen " + newlyScreen);
			if (newlyScreen instanceof PreviewScreen) {
				PreviewScreen previewScreen = (PreviewScreen) newlyScreen;
				List<AbsSubRenderer> subRenderers = null;
				// Only FrontCamera previews get a renderer; any other preview type stays
				// unassigned and is skipped at draw time.
				if (previewScreen.type == PreviewScreen.Type.FrontCamera) {
					subRenderers = idleSubRenderers.stream()
							.filter(subRenderer -> subRenderer.getOnSurfaceCreatedHandler() instanceof CameraHandle)
							.collect(Collectors.toList());
				}
				// With a single camera renderer, a second front-camera screen finds none idle and
				// gets no renderer.
				if (subRenderers != null && subRenderers.size() > 0) {
					AbsSubRenderer renderer = subRenderers.get(0);
					if (renderer != null) {
						idleSubRenderers.remove(renderer);
						workingSubRenderers.put(newlyScreen, renderer);
					}
				}
			} else if (newlyScreen instanceof DecoderScreen) {
				DecoderScreen decoderScreen = (DecoderScreen) newlyScreen;
				String decoderName = decoderScreen.decoderName;
				List<AbsSubRenderer> subRenderers = idleSubRenderers.stream()
						.filter(subRenderer -> subRenderer.getOnSurfaceCreatedHandler() instanceof DecoderHandler)
						.collect(Collectors.toList());
				MyLog.logTime(TAG + ":setScreenSettings: DecoderScreen " + subRenderers);
				// Once all five decoder renderers are working, further decoder screens get none.
				if (subRenderers != null && subRenderers.size() > 0) {
					AbsSubRenderer renderer = subRenderers.get(0);
					idleSubRenderers.remove(renderer);
					if (renderer.getOnSurfaceCreatedHandler() instanceof DecoderHandler) {
						DecoderHandler decoderHandler = (DecoderHandler) renderer.getOnSurfaceCreatedHandler();
						// The name set here is what decodeAVPacket compares against the incoming
						// remoteId.
						decoderHandler.initDecoder(decoderScreen.getDecoderMimeType(), decoderScreen.getDecodeWidth(), decoderScreen.getDecodeHeight());
						decoderHandler.setName(decoderName);
					}
					workingSubRenderers.put(newlyScreen, renderer);
				}
			}
		}

		MyLog.logTime(TAG + ":setScreenSettings: Thread.currentThread() " + Thread.currentThread());
		MyLog.logTime(TAG + ":setScreenSettings: workingSubRenderers " + workingSubRenderers);
		MyLog.logTime(TAG + ":setScreenSettings: requestRenderInvoke " + requestRenderInvoke);
		MyLog.logTime(TAG + ":setScreenSettings: CameraHandle.getInstance().isCameraOpen " + CameraHandle.getInstance().isCameraOpen());
	}

	/**
	 * initial and putting
	 */
	private void initSubRenderers() {
		createRender(CameraHandle.getInstance());
		int i = 0;
		// Five decoder renderers cap how many decoder screens can be shown at once.
		while (i < 5) {
			createRender(new DecoderHandler());// 最大支持5个
			i++;
		}
	}

	// 生成
	private void createRender(OnSurfaceCreatedHandler handler) {
		AbsSubRenderer subRenderer = new SubRenderer(context);
		subRenderer.setOnSurfaceCreatedHandler(handler);
		// The field is read once into a local so a release that clears it between the check and
		// the call cannot cause a null dereference.
		subRenderer.setOnRenderListener(() -> {
			RequestRenderInvoke requestRenderInvoke = this.requestRenderInvoke;
			if (requestRenderInvoke != null) {
				requestRenderInvoke.invokeRequestRender();
			}
		});
		idleSubRenderers.add(subRenderer);
		allSubRenderers.add(subRenderer);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		MyLog.logTime(TAG + ":onSurfaceCreated: ");

		// Idle renderers get a texture too, so one assigned later already has its surface.
		for (AbsSubRenderer subRenderer : allSubRenderers) {
			subRenderer.onSurfaceCreated(gl, config);

			OnSurfaceCreatedHandler createdHandler = subRenderer.getOnSurfaceCreatedHandler();
			SurfaceTexture surfaceTexture = subRenderer.getSurfaceTexture();

			if (createdHandler instanceof PreviewOnSurfaceCreatedHandler) {
				final PreviewOnSurfaceCreatedHandler previewSurfaceCreatedHandler = (PreviewOnSurfaceCreatedHandler) createdHandler;
				// The camera is opened off the GL thread; if opening fails, the failure is logged
				// and the current call is hung up.
				new Thread(() -> {
					Log.e(TAG, "Thread.currentThread(): " + Thread.currentThread());

					if (previewSurfaceCreatedHandler instanceof CameraHandle) {
						boolean cameraOpenState = CameraHandle.getInstance().openCamera();
						Log.e(TAG, "cameraOpenState: " + cameraOpenState + ", surfaceTexture " + surfaceTexture);

						if (cameraOpenState) {
							CameraHandle.getInstance().setPreviewTexture(surfaceTexture);
						} else {
							logger.info(new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA).format(new Date()) + " Camera open failed hangup");
							RoomClientRepository.INSTANCE.hangup();
						}
					}
				}).start();
			} else if (createdHandler instanceof DecoderOnSurfaceCreatedHandler) {
				// Any exception while handing the texture to the decoder is printed and swallowed,
				// leaving that decoder without a surface.
				new Thread(() -> {
					if (createdHandler instanceof DecoderHandler) {
						try {
							((DecoderHandler) createdHandler).setSurfaceTexture(surfaceTexture);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

		}

	}

	/**
	 * Surface size from the last onSurfaceChanged, used to build each screen's matrix at draw
	 * time.
	 */
	private int width;
	private int height;

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		MyLog.logTime(TAG + ":onSurfaceChanged: " + width + ", " + height);
		this.width = width;
		this.height = height;

		for (AbsSubRenderer subRenderer : allSubRenderers) {
			subRenderer.onSurfaceChanged(gl, width, height);
		}
	}

	/**
	 * Synchronized with setScreenSettings so the screen-to-renderer mapping does not change while drawing.
	 */
	private synchronized void mOnDrawFrame(GL10 gl) {
		if (screenSettings == null) {
			return;
		}
		// Screens are drawn in this list's order; a screen with no assigned renderer is logged and
		// skipped.
		List<Screen> screensZOrder = screenSettings.zOrderScreens();
		for (int i = 0; i < screensZOrder.size(); i++) {
			Screen zOrderScreen = screensZOrder.get(i);
			if (zOrderScreen == null) {
				continue;
			}
			AbsSubRenderer renderer = workingSubRenderers.get(zOrderScreen);
			if (screenSettings != null && renderer != null) {
				// The matrix is recomputed every frame from the screen and current surface size,
				// so layout and resize changes take effect on the next draw.
				float[] matrix = screenSettings.getMatrixByScreen(zOrderScreen, width, height);
				renderer.setMatrix(matrix);
				renderer.onDrawFrame(gl);
			} else {
				Log.e(TAG, "onDrawFrame null renderer " + Thread.currentThread());
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mOnDrawFrame(gl);
	}


	/**
	 * Drops the redraw callback and context, releases every sub-renderer, and also releases the
	 * codec of each decoder one.
	 */
	public void release() {
		if (requestRenderInvoke != null) {
			requestRenderInvoke = null;
		}
		if (context != null) {
			context = null;
		}

		for (AbsSubRenderer subRenderer : allSubRenderers) {
			if (subRenderer == null) {
				continue;
			}
			subRenderer.release();
			OnSurfaceCreatedHandler surfaceCreatedHandler = subRenderer.getOnSurfaceCreatedHandler();
			if (!(surfaceCreatedHandler instanceof DecoderOnSurfaceCreatedHandler)) {
				continue;
			}
			if (!(surfaceCreatedHandler instanceof DecoderHandler)) {
				continue;
			}
			((DecoderHandler) surfaceCreatedHandler).releaseDecoder();
		}
	}

	public interface RequestRenderInvoke {
		void invokeRequestRender();
	}

	private RequestRenderInvoke requestRenderInvoke;

	public void setRequestRenderInvoke(RequestRenderInvoke requestRenderInvoke) {
		this.requestRenderInvoke = requestRenderInvoke;
	}

	public void decodeAVPacket(int initType, byte[] streamBytes, String remoteId) {
		// The early return needs both a negative initType and null bytes; null bytes with a
		// non-negative initType still reach putData.
		if (initType < 0 && streamBytes == null) {
			return;
		}
		// Iterates a copy of the keys so setScreenSettings can change the map meanwhile; each
		// renderer is looked up again and skipped if removed.
		List<Screen> screens = new ArrayList<>(workingSubRenderers.keySet());
		for (Screen screen : screens) {

			AbsSubRenderer renderer = workingSubRenderers.get(screen);
			if (renderer == null) {
				continue;
			}
			OnSurfaceCreatedHandler createdHandler = renderer.getOnSurfaceCreatedHandler();
			if (createdHandler instanceof DecoderHandler) {
				DecoderHandler decoderHandler = (DecoderHandler) createdHandler;
				String cachedDecoderName = decoderHandler.getName();

				// remoteId must be non-null here. Idle decoders have a null name and never match,
				// and the codec is started lazily on the first matching packet.
				if (remoteId.equals(cachedDecoderName)) {
					if (!decoderHandler.isMediaCodecStart()) {
						decoderHandler.startDecoder();
					}
					decoderHandler.putData(streamBytes);
				}
			}
		}
	}

}
