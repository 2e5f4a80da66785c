package com.renvozo.meipaimv.web.jsbridge.command.common;

import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.webview.mtscript.h;

class LocalStorageSetCommand$1 extends h.a_2<LocalStorageSetCommand.Model> {
	final LocalStorageSetCommand command;

	LocalStorageSetCommand$1(LocalStorageSetCommand command, Class cls) {
		command.super(cls);
		this.command = command;
	}

	@Override
	protected void a(LocalStorageSetCommand.Model model) {
		// The cache file is written off the main thread.
		TaskExecutor.submit(new LocalStorageSetCommand$1$1(this, LocalStorageSetCommand.TAG, model));
	}
}
