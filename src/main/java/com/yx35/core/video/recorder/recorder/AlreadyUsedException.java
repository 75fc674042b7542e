package com.yx35.core.video.recorder.recorder;

/**
 * 已被使用
 */
public class AlreadyUsedException extends Exception {
    //Parameterless Constructor
    public AlreadyUsedException() {
    }
    
}
