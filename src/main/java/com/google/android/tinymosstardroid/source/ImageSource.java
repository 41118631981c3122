/*
 * An empty interface that declares no methods, so implementing it adds no behaviour.
 */
package com.google.android.tinymosstardroid.source;

public interface ImageSource {
}
