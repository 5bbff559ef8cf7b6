package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's external camera description, handed to
 * IGNetTangVideoSession.updateCameraInfo.
 */
public class CameraInfo {
}
