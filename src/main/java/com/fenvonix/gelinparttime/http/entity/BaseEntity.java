/*
 * An empty Serializable base with a fixed serialVersionUID, which entity classes such as
 * DataEntity extend.
 */
package com.fenvonix.gelinparttime.http.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
