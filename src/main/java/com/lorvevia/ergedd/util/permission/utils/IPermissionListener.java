/*
 * Callbacks that PermissionManager2 calls once a permission request settles.
 */
package com.lorvevia.ergedd.util.permission.utils;

/**
 * 权限请求结果
 */
public interface IPermissionListener {

    void requestOtherPerSuccess();

    void requestOtherPerFailure();
}
