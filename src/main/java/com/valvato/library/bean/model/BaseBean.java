package com.valvato.library.bean.model;

/**
 * 类描述：基类bean<br>
 */
public class BaseBean {
}
