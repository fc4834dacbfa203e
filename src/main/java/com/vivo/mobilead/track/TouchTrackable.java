package com.vivo.mobilead.track;

import com.vivo.mobilead.model.ClickInfo;

/**
 * A view that records the touches it receives for click tracking.
 */
public interface TouchTrackable {
    /**
     * The touch data of the latest touch sequence on this view.
     */
    ClickInfo getClickInfo();
}
