// Stand-in for the IMA SDK's ImaSdkSettings: the app only creates it.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    ImaSdkSettings() {
    }
}
