/*
 * Stand-in for the ad SDK's bundled image loader's listener interface (a shortened name, kept as
 * the vendored BannerImageListener uses it). Ads are not rebuilt.
 */
package com.rentanix.adlib.auil.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.rentanix.adlib.auil.core.assist.b;

public interface a {

    void a();

    void a(String imageUri, View view, Bitmap bitmap);

    void a(String imageUri);

    void a(String imageUri, b failReason);
}
