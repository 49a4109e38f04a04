/*
 * Generic wrapper for a reply: a ResultCode flag, a Message and a payload of type T. ResultCode is
 * a boxed Boolean, so it can be null, and unboxing a null throws.
 */
package com.fenvonix.gelinparttime.entity;

import java.io.Serializable;

/**
 * @description：应用中通用的Json解析的Entity
 */
public class CommonEntity<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 返回码
     */
    public Boolean ResultCode;
    /**
     * 提示信息
     */
    public String Message;

    /**
     * 对象
     */
    public T Data;


    /**
     * Missing parts print as "null", and Data prints through its own toString.
     */
    @Override
    public String toString() {
        return "CommonEntity [ResultCode=" + ResultCode + ", Message=" + Message + ", Data=" + Data + "]";
    }
}
