package com.renvozo.meipaimv.web.jsbridge.command.common;

import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.webview.mtscript.h;

class LocalStorageGetCommand$1 extends h.a_2<LocalStorageGetCommand.Model> {
	final LocalStorageGetCommand command;

	LocalStorageGetCommand$1(LocalStorageGetCommand command, Class cls) {
		command.super(cls);
		this.command = command;
	}

	@Override
	protected void a(LocalStorageGetCommand.Model model) {
		// The cache file is read off the main thread; the answer goes back to the page from there.
		TaskExecutor.submit(new LocalStorageGetCommand$1$1(this, LocalStorageGetCommand.TAG, model));
	}
}
