package com.valnerio.helpdesk.widget.preview;

/**
 * 可缩放的大图
 */
public interface IntensifyImage {

    enum ScaleType {
        /** Whole image inside the view, centred. */
        FIT_CENTER,
        /** As FIT_CENTER, but an image taller than the view fills its width, from the top. */
        FIT_AUTO
    }

    void setImage(String path);

    void setScaleType(ScaleType scaleType);
}
