package com.teldaza.hxb.mobile.av.screen;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.teldaza.hxb.mobile.util.widget.opengl.util.MatrixUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The layout of the call view: one main screen filling the view, and SIDE_SLOTS thumbnails of a
 * quarter of its width and height stacked up the right edge, slot 0 at the bottom (where
 * CameraTouchControl's slot 1 is). Empty slots are null.
 */
public class ScreenSettings {
    private static final int SIDE_SLOTS = 4;

    /** Inner margin of the thumbnails, 2dp as in CameraTouchControl. */
    private final float margin;
    private Screen mainScreen;
    private final Screen[] sideScreens = new Screen[SIDE_SLOTS];

    public ScreenSettings(Context context) {
        margin = 2 * context.getResources().getDisplayMetrics().density;
    }

    public Screen getMainScreen() {
        return mainScreen;
    }

    public void setMainScreen(Screen mainScreen) {
        this.mainScreen = mainScreen;
    }

    /** A fixed-size view of the slots; put screens in with setSideScreens. */
    public List<Screen> getSideScreens() {
        return Arrays.asList(sideScreens);
    }

    public void setSideScreens(Screen screen, int index) {
        sideScreens[index] = screen;
    }

    /** The main screen, then every slot; entries may be null. */
    public Screen[] getAllScreens() {
        Screen[] all = new Screen[SIDE_SLOTS + 1];
        all[0] = mainScreen;
        System.arraycopy(sideScreens, 0, all, 1, SIDE_SLOTS);
        return all;
    }

    /** The screens in drawing order: the main screen first, the thumbnails over it. */
    public List<Screen> zOrderScreens() {
        List<Screen> screens = new ArrayList<>();
        for (Screen screen : getAllScreens()) {
            if (screen != null) {
                screens.add(screen);
            }
        }
        return screens;
    }

    /**
     * The 4x4 matrix that maps the full-view quad onto where this screen is drawn in a view of
     * the given size: identity for the main screen, the slot's place for a thumbnail.
     */
    public float[] getMatrixByScreen(Screen screen, int viewWidth, int viewHeight) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        int slot = getSideScreens().indexOf(screen);
        if (screen != null && !screen.equals(mainScreen) && slot >= 0) {
            float thumbWidth = viewWidth / 4f;
            RectF thumbnail = new RectF(viewWidth - thumbWidth - margin, 0, viewWidth - margin, viewHeight / 4f);
            MatrixUtil.calculateMatrix(matrix, thumbnail, viewWidth, viewHeight, slot + 1);
        }
        return matrix;
    }

    @Override
    public String toString() {
        return "ScreenSettings{main=" + mainScreen + ", side=" + Arrays.toString(sideScreens) + '}';
    }
}
