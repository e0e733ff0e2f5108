package com.privilin.hmcp.input.sender;

import com.privilin.hmcp.input.HMInputType;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

public interface IHMInputSenderFactory {
    /**
     * Builds the sender for one video view and input type.
     */
    IHMInputSender getInputSender(AbsIjkVideoView videoView, HMInputType inputType);
}
