/*
 * Common serializable base type with a fixed serialVersionUID; DataEntity extends it.
 */
package com.fenvonix.gelinparttime.entity;

import java.io.Serializable;

/**
 * @description：基类
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
