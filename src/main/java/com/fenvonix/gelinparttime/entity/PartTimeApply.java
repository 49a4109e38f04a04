/*
 * Serializable record of one applicant: ID, image, name and a Sex that is a String here.
 */
package com.fenvonix.gelinparttime.entity;

import java.io.Serializable;

/**
 * 类：PartTimeApply
 */
public class PartTimeApply implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ID;
    public String Image;
    public String Name;
    public String Sex;
}
