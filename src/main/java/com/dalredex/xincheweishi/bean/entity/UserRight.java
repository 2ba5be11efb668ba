/*
 * Empty serializable type with no fields or methods of its own.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class UserRight implements Serializable {

}
