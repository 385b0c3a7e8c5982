package com.norvelin.smarteye.model;

/**
 * What the device is doing, as reported in the status. On the wire it is the constant's name,
 * e.g. "IMAGE_STACK_RUNNING"; a name outside this list decodes to null.
 */
public enum DeviceState {
    INITIALIZING,
    IMAGE_STACK_RUNNING,
    IMAGE_STACK_PAUSED,
    CALIBRATING,
    DEMO_RUNNING,
    ASTRO_CAMERA_MODE,
    ASTROMETRY_SOLVING,
    ADJUSTING_CAMERA_TEMP,
    DISPLAY_UI_SHOWING
}
