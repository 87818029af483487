package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/**
 * Implements Serializable directly instead of extending BaseBean, so every field must stay
 * serializable.
 */
public class TaskResultBean implements Serializable{
    public int id;
    public String name;
    public double plan;
}
