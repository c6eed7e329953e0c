package com.daltavik.android.officeasy.network;

/**
 * <p>描述：由于要统一处理data中json对象 ，但是当没有body的时候不需要加data属性，所以创建
 * 这个类用于处理没有body的response封装</p>
 */
public class NoBodyEntity {
}
