// Stand-in for the IMA SDK's AdsRenderingSettings: the app only creates it.
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    AdsRenderingSettings() {
    }
}
