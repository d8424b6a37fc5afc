/*
 * Declares a runtime-kept method annotation that lists the permission names a method needs before
 * it may run, so the names can be read by reflection when the method is called.
 */
package com.cydero.m95xiu.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that runs only once the listed permissions are granted (PermissionUtils asks for
 * them first through ShadowPermissionActivity).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NeedPermission {
    /**
     * Each entry is one Android permission name; an empty array means nothing has to be asked for.
     */
    String[] value();
}
