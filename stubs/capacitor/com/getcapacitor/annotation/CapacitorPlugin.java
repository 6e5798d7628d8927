// Stand-in for Capacitor's CapacitorPlugin: the name the web layer calls a plugin by.
package com.getcapacitor.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
  String name();
}
