package com.callarix.event;

/**
 * 定位权限被拒绝
 */
public class LocationPermissionErrorEvent {
}
