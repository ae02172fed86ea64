/*
 * Receives an asynchronous result as a status code plus a typed response.
 */
package com.teltetro.common;

public interface IAsyncDataCallback<T> {
	void callback(int status, T response);
}
