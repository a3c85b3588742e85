package com.callalin.nexonanalyticssdk;

/**
 * NxStateManager 클래스는 NexonAnalyticsSDK 의 정보를 담는 클래스이다.
 * <p>
 * NexonAnalyticsSDK의 초기화 후에 singleton 으로서 반드시 단 1개의 객체(Object)로 사용된다.
 */
enum NxStateManager {
    INSTANCE;

    /**
     * States are ordered. isValidModule uses <, so STATE_COMPLETED_TIMESYNC counts as initialized.
     * New states must keep this ordering.
     */
    public static final int STATE_STOP = 0x00;
    public static final int STATE_PROCESSING_INITIALIZE = 0x01;
    public static final int STATE_INITIALIZED = 0x02;
    public static final int STATE_COMPLETED_TIMESYNC = 0x03;

    public static final String VALUE_FOREGROUND = "foreground";
    public static final String VALUE_BACKGROUND = "background";

    // current State, init STATE_STOP (NexonAnalyticsSDK is not Initialized)
    private int currentState = STATE_STOP;
    // activityVisible flag ( true : foreground, false : background)
    private boolean activityVisible = true;

    // private constructor
    NxStateManager() {
    }

    public static NxStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * getActivityVisibleString
     *
     * @return background or foreground
     */
    public String getActivityVisibleString() {
        // Defaults to background; only a true flag gives foreground.
        String value = VALUE_BACKGROUND;
        if (activityVisible) {
            value = VALUE_FOREGROUND;
        }
        return value;
    }


    /**
     * getCurrentState
     *
     * @return State of current SDK
     */
    public int getCurrentState() {
        return currentState;
    }


    /**
     * 현재 Activity 의 foreground 여부.
     *
     * @return boolean
     */
    public boolean isActivityVisible() {
        // Logs on every call.
        NxLogcat.i("Activity Visible : " + activityVisible);
        return activityVisible;
    }

    /**
     * 현재 상태가 STATE_STOP 상태인지 체크
     *
     * @return boolean
     */
    public boolean isCurrentStateStop() {
        return (currentState == STATE_STOP);
    }

    /**
     * is valid module
     *
     * @return boolean
     */
    public boolean isValidModule() {
        // Initialized and time-synced both pass; stopped and initializing fail and log an error.
        if (getCurrentState() < STATE_INITIALIZED) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialized!");
            return false;
        }

        return true;
    }

    /**
     * @param value true : foreground, false : background
     */
    public void setActivityVisible(boolean value) {
        activityVisible = value;
    }

    /**
     * Set CurrentState
     *
     * @param state new SDK state
     */
    public void setCurrentState(int state) {
        // No range check: any int is stored, and values below STATE_INITIALIZED make isValidModule
        // fail.
        currentState = state;
    }


}
