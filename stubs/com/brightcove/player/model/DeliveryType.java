// Stand-in for the Brightcove SDK's DeliveryType: only HLS is used.
package com.brightcove.player.model;

public enum DeliveryType {
    /**
     * Only HLS exists in this stub, whereas the SDK's enum also has other delivery types such as
     * MP4 and DASH.
     */
    HLS
}
