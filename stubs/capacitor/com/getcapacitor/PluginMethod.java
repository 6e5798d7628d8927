// Stand-in for Capacitor's PluginMethod: marks a method that the web layer may call.
package com.getcapacitor;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface PluginMethod {}
