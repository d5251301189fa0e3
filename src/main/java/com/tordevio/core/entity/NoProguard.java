package com.tordevio.core.entity;

/**
 * 被继承的类中,所有属性都不能被混淆
 */
public interface NoProguard {
}
