package com.teltetro.common;

/**
 * API callback interface
 */
public interface IServiceCallback {

}
