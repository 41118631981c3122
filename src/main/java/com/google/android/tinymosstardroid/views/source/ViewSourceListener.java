/*
 * Contract for receiving lists of image, poly-line, point and text sources. Each list is delivered
 * together with an integer channel.
 */
package com.google.android.tinymosstardroid.views.source;

import com.google.android.tinymosstardroid.source.ImageSource;
import com.google.android.tinymosstardroid.source.LineSource;
import com.google.android.tinymosstardroid.source.PointSource;
import com.google.android.tinymosstardroid.source.TextSource;

import java.util.List;

public interface ViewSourceListener {
    void setImageSources(int channel, List<ImageSource> sources);
    void setPolyLineSources(int channel, List<LineSource> sources);
    void setPointSources(int channel, List<PointSource> sources);
    void setTextSources(int channel, List<TextSource> sources);
}
