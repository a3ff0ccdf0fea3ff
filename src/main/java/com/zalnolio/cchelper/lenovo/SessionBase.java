package com.zalnolio.cchelper.lenovo;

import android.content.Context;

import com.zalnolio.cchelper.lenovo.audio.ByteSink;

/**
 * A connection manager that also hands received voice to a sink.
 */
public abstract class SessionBase extends ComponentBase {
	protected ByteSink sink;

	public abstract void init(Context context);

	public abstract void release();

	protected abstract void startReceiveThread();

	public void setSink(ByteSink sink) {
		this.sink = sink;
	}
}
