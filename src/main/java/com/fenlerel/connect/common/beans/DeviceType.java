package com.fenlerel.connect.common.beans;

/**
 * Kind of device an account uses; subscriptions count devices per kind.
 */
public enum DeviceType {
    mobile,
    desktop
}
