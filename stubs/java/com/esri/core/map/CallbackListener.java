// Plain stand-in for CallbackListener of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only: the result of an asynchronous operation.
package com.esri.core.map;

public interface CallbackListener<T> {
	void onCallback(T result);

	void onError(Throwable e);
}
