package com.dordanix.yuerduo.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description: 是否不检测登录状态
 * 添加此注解可以让< 登录请求processor>不检测登录状态
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UnCheckLogin {

}
