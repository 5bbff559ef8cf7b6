package com.garbenor.gocom.parampool;

/**
 * im状态对象
 */

public class IMStatus {

    //是否处于登录状态
    public boolean mIsLogined;
}
