/*
 * Identifies a local camera preview by its Type alone. equals and hashCode use only type, so two
 * PreviewScreens of the same camera type are equal.
 */
package com.teldaza.hxb.mobile.av.screen;

/**
 * The preview of a local camera.
 */
public class PreviewScreen implements Screen {

    public enum Type {
        FrontCamera, HDMICamera, WIFICamera
    }

    public final Type type;

    public PreviewScreen(Type type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PreviewScreen && ((PreviewScreen) o).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return "PreviewScreen{" + type + '}';
    }
}
